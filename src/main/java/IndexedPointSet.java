/**
 * One collision polygon of a MapLayer: pointCount points in 10-bit fixed point, closed back to
 * the first point when looped. visitedFlags marks edges hit by the last collision test; entry e
 * is the edge ending at point e, and entry pointCount is the closing edge.
 */
class IndexedPointSet {
	int pointCount;
	int[][] pointCoords;
	boolean looped;
	boolean[] visitedFlags;

	public IndexedPointSet(int n, boolean looped) {
		this.pointCount = n;
		this.pointCoords = new int[n][2];
		this.looped = looped;
		this.visitedFlags = new boolean[n + 1];
	}
}
