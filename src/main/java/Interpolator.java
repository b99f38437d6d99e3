/**
 * Interpolation in 10-bit fixed point: a factor of 1024 is the whole way from a to b.
 */
final class Interpolator {

    /**
     * a + (b - a) * factor / 1024, rounded down by the shift.
     */
    public static final int lerp(int a, int b, int factor) {
        return a + ((b - a) * factor >> 10);
    }

    public static final int interpolate(int a, int b, int factor) {
        return lerp(a, b, factor);
    }

    /**
     * The factor for n out of d, e.g. 50 of 200 gives 256. d must not be 0.
     */
    public static final int ratio(int n, int d) {
        return (n << 10) / d;
    }

    /**
     * Shifts a whole value into 10-bit fixed point: 3 gives 3072.
     */
    public static final int toFixed(int value) {
        return value << 10;
    }

    /**
     * Drops the 10 fraction bits: 3584 gives 3.
     */
    public static final int toPixels(int value) {
        return value >> 10;
    }
}
