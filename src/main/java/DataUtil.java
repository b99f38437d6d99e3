import java.io.DataInputStream;
import java.io.IOException;

/**
 * A convenient class offering various static data-manipulation methods.
 */
public class DataUtil {

	/**
	 * Creates a new <tt>byte [] </tt> data array of a known size and reads in
	 * the data from the given <tt>input</tt> stream.
	 *
	 * @param input the <tt>DataInputStream</tt> data to be read in.
	 * @param length the size of the data to be read in.
	 *
	 * @return the <tt>byte [] </tt> data read.
	 *
	 * @throws IOException if an I/O error occurs while reading from the stream.
	 * @throws EOFException if this stream reaches the end before reading
	 *         <tt>length</tt> bytes
	 */
	public static byte [] readBytes(DataInputStream input, int length) throws IOException {

		// readFully blocks until length bytes arrive, or throws EOFException.
		final byte [] data = new byte[length];
		input.readFully(data);
		return data;
	}

	/**
	 * Provides convenient big-endian access to short values from a byte array.
	 */
	 public static short readShort(byte[] in, int offs) {
		// Masking the low byte stops sign extension. For example, {0x12, 0x34} gives 0x1234.
		return (short) (((in[offs    ] << 8) & 0xff00) | (in[offs + 1] & 0xff));
	 }

	/**
	 * Writes a short value into a byte array in big-endian order and returns it.
	 */
	 public static short writeShort(byte[] out, int offs, short val) {
		out[offs    ] = (byte) ((val >> 8) & 0xff);
		out[offs + 1] = (byte) ( val       & 0xff);
		return val;
	 }
}
