/**
 * Holds one constant int array field whose value is null.
 */
public interface ArrayHolder {
  final static int[] unusedInts = null;
}
