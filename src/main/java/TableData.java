/*
 * Holds tables read from one stream as parallel short arrays: a parent tree with a handler per
 * node, handler start offsets, actions each paired with a group start, groups each paired with a
 * value, and a flat argument list. load fills them, and the getters, isAncestor and getParent only
 * read them, so load must run first. Entries in each pair share an index, which is why each pair
 * is allocated with one count.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class TableData {
	/**
	 * Parent index of each node, where -1 marks a root; isAncestor and getParent climb through it.
	 */
	public static short[] parents;
	public static short[] typeHandlers;
	public static short[] handlerStarts;
	public static short[] handlerActions;
	public static short[] groupStarts;
	public static short[] groups;
	public static short[] groupValues;
	public static short[] args;

	public static final int getParentCount() {
		return parents.length;
	}

	public static final int getHandlerCount() {
		return handlerStarts.length;
	}

	public static final int getActionCount() {
		return handlerActions.length;
	}

	public static final int getGroupCount() {
		return groups.length;
	}

	public static final int getTypeHandler(int i) {
		return typeHandlers[i];
	}

	public static final int getHandlerStart(int i) {
		return handlerStarts[i];
	}

	public static final int getAction(int i) {
		return handlerActions[i];
	}

	public static final int getGroupStart(int i) {
		return groupStarts[i];
	}

	public static final int getGroupAt(int i) {
		return groups[i];
	}

	/**
	 * Header is five shorts (type, handler, action, group and argument counts) followed by the
	 * sections in that same order; reordering either side misreads the stream. An IOException is
	 * only printed, leaving earlier arrays replaced and later ones from the previous load. A
	 * negative count throws NegativeArraySizeException, which is not caught.
	 */
	public static void load(DataInputStream stream) {
		try {
			short parentCount = stream.readShort();
			short handlerCount = stream.readShort();
			short actionCount = stream.readShort();
			short groupCount = stream.readShort();
			short argCount = stream.readShort();
			// Type entries are read as interleaved parent and handler pairs, so both arrays take
			// the same count.
			parents = new short[parentCount];
			typeHandlers = new short[parentCount];

			for (int i = 0; i < parentCount; i++) {
				parents[i] = stream.readShort();
				typeHandlers[i] = stream.readShort();
			}

			handlerStarts = new short[handlerCount];
			for (int i = 0; i < handlerCount; i++) {
				handlerStarts[i] = stream.readShort();
			}

			handlerActions = new short[actionCount];
			// Each action carries its own group start, so handlerActions and groupStarts stay the
			// same length.
			groupStarts = new short[actionCount];
			for (int i = 0; i < actionCount; i++) {
				handlerActions[i] = stream.readShort();
				groupStarts[i] = stream.readShort();
			}

			groups = new short[groupCount];
			groupValues = new short[groupCount];
			for (int i = 0; i < groupCount; i++) {
				groups[i] = stream.readShort();
				groupValues[i] = stream.readShort();
			}

			// Arguments are read last, after every paired section, to match the stream order.
			args = new short[argCount];
			for (int i = 0; i < argCount; i++) {
				args[i] = stream.readShort();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when node equals ancestor or any parent on its chain does. Example: with
	 * parents {-1, 0, 1}, isAncestor(2, 0) reads parent 1, then parent 0, and returns true. The
	 * chain must end at -1 or reach ancestor, and node must be a valid index unless it equals
	 * ancestor.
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
	 * A -1 index is returned unchanged, so calling this repeatedly climbs to a root and then stays
	 * at -1.
	 */
	public static int getParent(int index) {
		if (index != -1) {
			index = parents[index];
		}
		return index;
	}
}
