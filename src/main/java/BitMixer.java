/**
 * Mixing of bit fields.
 */
public class BitMixer {

    /**
     * Mixes the value according to the direction bits.
     */
    public static int mix(int direction, int value) {
        // value >> 2 is the shift count, and only the low three bits of value can flip. Direction
        // 1 with value 4 gives 6.
        int result = 0;
        result |= (direction >> (value >> 2)) & 0x01;
        result |= (direction << (value >> 2)) & 0x02;
        result |= (direction & 0x04);
        return value ^ result;
    }
}
