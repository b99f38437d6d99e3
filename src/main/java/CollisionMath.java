/**
 * Overlap and sweep tests for boxes and segments in 10-bit fixed point. Boxes are
 * {minX, minY, maxX, maxY} offsets added to a position; times run from 0 to 1024 along a move.
 * The static scratch arrays are shared, so calls must not interleave.
 */
final class CollisionMath {
	private static final int MAX_T_VALUE = 1024;
	private static int[] segmentDir = new int[2];
	private static int[] toPoint = new int[2];
	private static int[] cornerStart = new int[2];
	private static int[] cornerEnd = new int[2];
	private static int[] deltaVector = new int[2];
	private static int[] exitTimes = new int[2];

	public static final boolean rectsOverlap(int[] boxA, int[] posA, int[] boxB, int[] posB) {
		// Edges that only touch count as overlapping.
		if (((posA[0] + boxA[0]) >= (posB[0] + boxB[0]) && (posB[0] + boxB[2]) >= (posA[0] + boxA[0])) || ((posA[0] + boxA[0]) < (posB[0] + boxB[0]) && (posA[0] + boxA[2]) >= (posB[0] + boxB[0]))) {
			if (((posA[1] + boxA[1]) >= (posB[1] + boxB[1]) && (posB[1] + boxB[3]) >= (posA[1] + boxA[1])) || ((posA[1] + boxA[1]) < (posB[1] + boxB[1]) && (posA[1] + boxA[3]) >= (posB[1] + boxB[1]))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clips the segment from startPos to endPos against the box one axis at a time. It returns the
	 * entry time from 0 to 1024, or Integer.MAX_VALUE if there is no hit.
	 */
	public static final int timeToContact(int[] startPos, int[] endPos, int[] posA, int[] boxA, int[] result) {
		result[0] = 0;
		result[1] = MAX_T_VALUE;
		if (!clipInterval(posA[0] + boxA[0], posA[0] + boxA[2], startPos[0], endPos[0], result)) {
			return Integer.MAX_VALUE;
		}
		if (!clipInterval(posA[1] + boxA[1], posA[1] + boxA[3], startPos[1], endPos[1], result)) {
			return Integer.MAX_VALUE;
		}

		return result[0];
	}

	public static final void closestPointOnSegment(int[] segment, int[] point, int[] result) {
		segmentDir[0] = segment[2] - segment[0];
		segmentDir[1] = segment[3] - segment[1];
		toPoint[0] = point[0] - segment[0];
		toPoint[1] = point[1] - segment[1];

		long t;
		// Projects the point onto the segment; a projection at or before the start clamps to
		// segment[0..1].
		if ((t = FixedMath.dotLong(toPoint, segmentDir)) <= 0) {
			result[0] = segment[0];
			result[1] = segment[1];
			return;
		}
		long segLen;
		if (t >= (segLen = FixedMath.dotLong(segmentDir, segmentDir))) {
			result[0] = segment[2];
			result[1] = segment[3];
			return;
		}
		// Turns the projection ratio into fixed-point t; e.g. t = 3, segLen = 4 gives 768, three
		// quarters along.
		t = (t << 10) / segLen;
		result[0] = segment[0] + ((segment[2] - segment[0]) * (int) t >> 10);
		result[1] = segment[1] + ((segment[3] - segment[1]) * (int) t >> 10);
	}

	public static final boolean intersectLines(int[] lineA0, int[] lineA1, int[] lineB0, int[] lineB1, int[] result) {
		result[0] = Integer.MAX_VALUE;
		result[1] = Integer.MAX_VALUE;
		FixedMath.intersect(result, lineB0, lineB1, lineA0, lineA1);
		// Both parametric values must lie in [0, 1024], so the segments cross within both lengths
		// and not merely on their infinite lines.
		if (result[0] < 0 || result[0] > MAX_T_VALUE || result[1] < 0 || result[1] > MAX_T_VALUE) {
			result[0] = 0;
			result[1] = 0;
			return false;
		} else {
			return true;
		}
	}

	// Sweeps the four box corners from start to end against a line; stores the earliest hit time.
	// delta gets the line's unit normal (-dy, dx), the side a box is pushed back to.
	public static final boolean timeToContact(int[] lineA0, int[] lineA1, int[] startPos, int[] endPos, int[] offsets, int[] outTime, int[] delta) {
		boolean hit = false;
		delta[0] = -(lineA1[1] - lineA0[1]);
		delta[1] = lineA1[0] - lineA0[0];
		FixedMath.normalize(delta, delta);
		cornerStart[0] = startPos[0];
		cornerStart[1] = startPos[1];
		cornerEnd[0] = endPos[0];
		cornerEnd[1] = endPos[1];
		deltaVector[0] = endPos[0] - startPos[0];
		deltaVector[1] = endPos[1] - startPos[1];

		int length;
		// Ignores a zero-length move, and moves with a positive component along delta, i.e.
		// leaving the line's side.
		if (((length = FixedMath.length(deltaVector)) == 0) || ((FixedMath.dot(deltaVector, delta) << 10) / length) > 0) {
			return false;
		}
		int best = Integer.MAX_VALUE;
		int[] candidate = new int[2];
		// Rows 1 and 3 of offsets are the y offsets, and columns 0 and 2 are the x offsets.
		for (int row = 1; row < 4; row += 2) {
			cornerStart[1] = startPos[1] + offsets[row];
			cornerEnd[1] = endPos[1] + offsets[row];

			for (int col = 0; col < 4; col += 2) {
				cornerStart[0] = startPos[0] + offsets[col];
				cornerEnd[0] = endPos[0] + offsets[col];
				candidate[1] = Integer.MAX_VALUE;
				candidate[0] = Integer.MAX_VALUE;
				FixedMath.intersect(candidate, cornerStart, cornerEnd, lineA0, lineA1);
				if (candidate[0] >= 0 && candidate[0] <= MAX_T_VALUE && candidate[1] >= 0 && candidate[1] <= MAX_T_VALUE) {
					if (candidate[0] < best) {
						best = candidate[0];
					}
					hit = true;
				}
			}
		}

		// outTime is left untouched when nothing is hit.
		if (hit) {
			outTime[0] = best;
		}
		return hit;
	}

	/**
	 * Swept box test: box A moves from prevA to posA and box B from startB to posB. entry gets
	 * each axis' entry time and result the latest entry and earliest exit, scaled so 1024 means
	 * the whole step. True when the boxes meet during the step.
	 */
	public static final boolean sweepRectangles(int[] result, int[] entry, int[] boxA, int[] prevA, int[] posA, int[] boxB, int[] startB, int[] posB) {
		// deltaVector is B's motion relative to A. An axis already separated and moving apart
		// keeps MIN_VALUE for entry and MAX_VALUE for exit.
		deltaVector[0] = posB[0] - startB[0] - (posA[0] - prevA[0]);
		deltaVector[1] = posB[1] - startB[1] - (posA[1] - prevA[1]);
		entry[1] = Integer.MIN_VALUE;
		entry[0] = Integer.MIN_VALUE;
		exitTimes[1] = Integer.MAX_VALUE;
		exitTimes[0] = Integer.MAX_VALUE;
		for (int i = 0; i < 2; i++) {
			if (prevA[i] + boxA[i + 2] < startB[i] + boxB[i] && deltaVector[i] < 0) {
				entry[i] = (prevA[i] + boxA[i + 2] - (startB[i] + boxB[i]) << 10) / deltaVector[i];
			} else if (startB[i] + boxB[i + 2] < prevA[i] + boxA[i] && deltaVector[i] > 0) {
				entry[i] = (prevA[i] + boxA[i] - (startB[i] + boxB[i + 2]) << 10) / deltaVector[i];
			}
			if (startB[i] + boxB[i + 2] > prevA[i] + boxA[i] && deltaVector[i] < 0) {
				exitTimes[i] = (prevA[i] + boxA[i] - (startB[i] + boxB[i + 2]) << 10) / deltaVector[i];
			} else if (prevA[i] + boxA[i + 2] > startB[i] + boxB[i] && deltaVector[i] > 0) {
				exitTimes[i] = (prevA[i] + boxA[i + 2] - (startB[i] + boxB[i]) << 10) / deltaVector[i];
			}
		}
		// The boxes meet during the step only if the latest entry comes no later than the earliest
		// exit. If neither axis got an entry time, the result stays MIN_VALUE and counts as no hit.
		result[0] = Math.max(entry[0], entry[1]);
		result[1] = Math.min(exitTimes[0], exitTimes[1]);
		// An axis with no entry time is turned into MAX_VALUE, so it can never win as the
		// "earlier" axis.
		if (entry[0] == Integer.MIN_VALUE) {
			entry[0] = Integer.MAX_VALUE;
		}
		if (entry[1] == Integer.MIN_VALUE) {
			entry[1] = Integer.MAX_VALUE;
		}
		return result[0] != Integer.MIN_VALUE && result[0] <= result[1];
	}

	private static final boolean clipInterval(int lo, int hi, int start, int end, int[] range) {
		int span;
		int t0;
		int t1;
		int temp;
		// A span under 128 (1/8 unit) is treated as no movement on this axis, which avoids
		// dividing by a near-zero value; it passes only if start already lies inside [lo, hi].
		if (Math.abs(span = end - start) < 128) {
			return (start >= lo && start <= hi);
		}
		t0 = (lo - start << 10) / span;
		t1 = (hi - start << 10) / span;
		// A negative span reverses the entry and exit times, so they are swapped.
		if (t0 > t1) {
			temp = t0;
			t0 = t1;
			t1 = temp;
		}
		// The running [entry, exit] window narrows with each axis; an empty intersection means no
		// overlap.
		if (range[0] > t1 || t0 > range[1]) {
			return false;
		}
		range[0] = Math.max(range[0], t0);
		range[1] = Math.min(range[1], t1);
		return true;
	}
}
