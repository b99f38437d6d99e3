/**
 * Holder for an int, so a value can be passed by reference.
 */
public class IntBox {
    /**
     * Callers in the same package read and write this field directly.
     */
    int value;
}
