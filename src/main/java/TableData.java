import java.io.DataInputStream;
import java.io.IOException;

public class TableData {
	public static short[] parents;
	public static short[] values;
	public static short[] xs;
	public static short[] ys;
	public static short[] zs;
	public static short[] groups;
	public static short[] groupValues;
	public static short[] extras;

	public static final int getParentCount() {
		return parents.length;
	}

	public static final int getXCount() {
		return xs.length;
	}

	public static final int getYCount() {
		return ys.length;
	}

	public static final int getGroupCount() {
		return groups.length;
	}

	public static final int getValueAt(int i) {
		return values[i];
	}

	public static final int getXAt(int i) {
		return xs[i];
	}

	public static final int getYAt(int i) {
		return ys[i];
	}

	public static final int getZAt(int i) {
		return zs[i];
	}

	public static final int getGroupAt(int i) {
		return groups[i];
	}

	/**
	 * Header is five shorts (parent, x, y, group and extra counts) followed by the sections in
	 * that same order; reordering either side misreads the stream. An IOException is only printed,
	 * leaving earlier arrays replaced and later ones from the previous load. A negative count
	 * throws NegativeArraySizeException, which is not caught.
	 */
	public static void load(DataInputStream stream) {
		try {
			short parentCount = stream.readShort();
			short xCount = stream.readShort();
			short yCount = stream.readShort();
			short groupCount = stream.readShort();
			short extraCount = stream.readShort();
			parents = new short[parentCount];
			values = new short[parentCount];

			for (int i = 0; i < parentCount; i++) {
				parents[i] = stream.readShort();
				values[i] = stream.readShort();
			}

			xs = new short[xCount];
			for (int i = 0; i < xCount; i++) {
				xs[i] = stream.readShort();
			}

			ys = new short[yCount];
			zs = new short[yCount];
			for (int i = 0; i < yCount; i++) {
				ys[i] = stream.readShort();
				zs[i] = stream.readShort();
			}

			groups = new short[groupCount];
			groupValues = new short[groupCount];
			for (int i = 0; i < groupCount; i++) {
				groups[i] = stream.readShort();
				groupValues[i] = stream.readShort();
			}

			extras = new short[extraCount];
			for (int i = 0; i < extraCount; i++) {
				extras[i] = stream.readShort();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A node counts as its own ancestor. Parent chains must end in -1 without cycles, otherwise
	 * this loop never returns; node must be a valid index.
	 */
	public static boolean isAncestor(int node, int ancestor) {
		if (node == ancestor) {
			return true;
		}
		while (true) {
			short parent = parents[node];
			if (parent == ancestor) {
				return true;
			}
			if (parent == -1) {
				return false;
			}
			node = parent;
		}
	}

	/**
	 * -1 passes through unchanged, so repeated calls stop at the root instead of indexing with -1.
	 */
	public static int getParent(int index) {
		if (index != -1) {
			index = parents[index];
		}
		return index;
	}
}
