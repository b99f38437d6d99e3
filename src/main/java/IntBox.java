/**
 * Обёртка для int — позволяет передавать значение по ссылке.
 */
public class IntBox {
    /**
     * Callers in the same package read and write this field directly.
     */
    int value;
}
