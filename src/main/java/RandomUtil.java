/*
 * Static helpers: a time-seeded shared Random, an inclusive range pick, a masked binary search,
 * and a sleep that ignores interruption.
 */
import java.util.Random;

public class RandomUtil {
    public static Random random = new Random(System.currentTimeMillis());

    public static int randomInRange(int min, int max) {
        // Splits the absolute draw into max-min+1 buckets. For 0..10 the divisor is 195225787, so
        // a draw of 1000000000 gives 5.
        return min + Math.abs(random.nextInt()) / (Integer.MAX_VALUE / (max - min + 1) + 1);
    }

    /**
     * The array must be sorted by masked value. Any negative mask compares whole values, and a
     * negative high searches the whole array.
     */
    public static int binarySearch(int[] array, int key, int mask, int high) {
        if (mask < 0) {
            mask = -1;
        }

        if (high < 0) {
            high = array.length - 1;
        }

        int low = 0;
        int maskedKey = key & mask;

        while (low <= high) {
            int mid = low + high >> 1;
            int midVal = array[mid] & mask;
            if (maskedKey < midVal) {
                high = mid - 1;
            } else {
                if (maskedKey <= midVal) {
                    return mid;
                }

                low = mid + 1;
            }
        }

        return -1;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }

    }
}
