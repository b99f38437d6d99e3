/*
 * Bit sets packed in a byte array: a 4-byte header holds the capacity in bits as a short at offset
 * 0 and the count of set bits at offset 2, then bit n sits in byte 4 + n/8 at position n % 8.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class BitSetUtil {

    public static byte[] createBitSet(int size) {
        byte[] set = new byte[4 + (size + 7) / 8];
        DataUtil.writeShort(set, 0, (short) size);
        return set;
    }

    public static byte[] readBitSet(DataInputStream in) throws IOException {
        int size = in.readUnsignedShort();
        byte[] set = new byte[4 + size];
        DataUtil.writeShort(set, 0, (short) size);
        // The stream supplies the count and then the bit bytes, read in from offset 2.
        in.readFully(set, 2, 2 + (size + 7) / 8);
        return set;
    }

    /**
     * The count changes only when the bit really flips, so setting a bit twice counts it once;
     * e.g. bit 10 lives in byte 5 under mask 4.
     */
    public static void setBit(byte[] set, int bit, boolean value) {
        int changed = 0;
        int byteIndex = 4 + bit / 8;
        byte currentByte = set[byteIndex];

        if (value) {
            if (!getBit(set, bit)) {
                set[byteIndex] = (byte) (currentByte | (1 << (bit % 8)));
                changed = 1;
            }
        } else {
            if (getBit(set, bit)) {
                set[byteIndex] = (byte) (currentByte & ~(1 << (bit % 8)));
                changed = -1;
            }
        }

        DataUtil.writeShort(set, 2, (short) (getBitCount(set) + changed));
    }

    public static boolean getBit(byte[] set, int bit) {
        return (set[4 + bit / 8] & (1 << (bit % 8))) != 0;
    }

    public static int getBitCount(byte[] set) {
        return 0xffff & DataUtil.readShort(set, 2);
    }
}
