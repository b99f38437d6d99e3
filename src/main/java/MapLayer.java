/*
 * Loads one map layer from a data stream, then draws or queries it. Tile layers read a grid with
 * readGrid, and draw paints only the cells inside TileScroller's view rectangle. Collision layers
 * read polygons with readPolygons, set the shared tileSize, and push a moving box off their edges
 * in resolveCollision. Object layers spawn actors through readObjects and show or hide them as a
 * group. isOutside uses the static tileHalfSize for every layer, so it has no margin until a
 * collision layer has been constructed.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A map layer of one of three kinds: 1 is a tile grid, plain or run-length encoded; 2 is a group
 * of actors sharing layerIndex; 3 is a set of collision polygons. World coordinates here are fixed
 * point with 10 fractional bits, so 1 pixel is 1024.
 */
public class MapLayer {

    private int[][][] palette = {
        {{0, 7958886, 4, 5201976, 6, 10461091}},
        {{0, 7958886, 4, 5201976, 6, 10461091}},
        {{0, 7958886, 4, 5201976, 6, 10461091}},
        {{0, 7958886, 4, 5201976, 6, 10461091}},
        {{0, 7958886, 4, 5201976, 6, 10461091}}
    };
	/**
	 * 0 from the no-argument constructor, otherwise 1, 2 or 3. draw switches on it and draws
	 * nothing for 0.
	 */
	protected int kind;
	protected boolean visible;

	/**
	 * Fixed-point size of a 16-pixel block scaled by SpriteLoader.minWidth. For example, minWidth
	 * 1 gives 16 << 10 = 16384, so tileHalfSize is 8192, an 8-pixel margin.
	 */
	public static int tileSize;
	public static int tileHalfSize;

	private static int cachedMinX = -1;
	private static int cachedMinY = -1;
	private static int cachedMaxX = -1;
	private static int cachedMaxY = -1;

	public static boolean debugDraw = false;
	
	private byte polygonCount = 0;
	private IndexedPointSet[] polygons = null;
	private byte layerIndex = -1;
	private int objectCount = 0;
	/**
	 * cellWidth and cellHeight are per-cell pixel sizes. runCount is rows * cols for a plain grid,
	 * or the number of runs when the grid is run-length encoded.
	 */
	private int rows = 0, cols = 0, cellWidth = 0, cellHeight = 0, runCount = 0;
	private byte[] frameIds = null;
	private byte[] tilesetIds = null;
	private short[] runLengths = null;
	/**
	 * Run cursor shared by seekRun and the draw loops: runIndex is the current run, and
	 * runRemaining is how many more cells that run covers.
	 */
	private int runIndex = 0, runRemaining = 0;
	private byte runEncoded = 0;
	


	public MapLayer() {
		this.kind = 0;
		this.visible = true;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Only kinds 1 and 3 are handled. Any other value leaves kind 0 and visible at its default
	 * false, so draw shows nothing.
	 */
	public MapLayer(DataInputStream stream, int kind) {
		switch (kind) {
			case 1: {
				this.kind = 1;
				this.visible = true;
				readGrid(stream);
				break;
			}
			case 3: {
				this.kind = 3;
				this.visible = true;
				readPolygons(stream);
				// SpriteLoader.minWidth must already be set here. The result goes into statics
				// that every layer reads.
				tileSize = 16 * SpriteLoader.minWidth << 10;
				tileHalfSize = MapLayer.tileSize >> 1;
				break;
			}
		}
	}

	/**
	 * Tests a fixed-point point against a box widened by tileHalfSize on each side, returning true
	 * when it is outside on either axis. For example, with left 0 and tileHalfSize 8192, x = -8192
	 * is inside and x = -8193 is outside.
	 */
	public boolean isOutside(int[] position, int left, int right, int top, int bottom) {
		int x = position[0];
		int y = position[1];

		boolean insideX = x >= left - tileHalfSize && x <= right + tileHalfSize;
		boolean insideY = y >= top - tileHalfSize && y <= bottom + tileHalfSize;

		return !insideX || !insideY;
	}

	/**
	 * Returns 1 at the first segment that CollisionMath.intersectLines reports against the moving
	 * box, else 0. Looped polygons' closing edges are not tested here, and a one-point polygon has
	 * no segments.
	 */
	public int collidesWith(int[] velocity, int[] position, int[] bounds) {
		IndexedPointSet ipset = null;

		for (int p = 0; p < polygonCount; ++p) {
			ipset = polygons[p];

			for (int e = 1; e < ipset.pointCount; ++e) {
				if (CollisionMath.intersectLines(ipset.pointCoords[e - 1], ipset.pointCoords[e],
						velocity, position, bounds)) {
					return 1;
				}
			}
		}

		return 0;
	}

	/**
	 * Walks each polygon's segments in order, clearing a segment's visited flag before testing it.
	 * A segment is tested only if at least one of its ends lies inside the padded box. The first
	 * segment that timeToContact accepts is flagged, and the box is pushed off it using
	 * surface[0]. Then both neighbouring segments are retried, so a corner gets a second push.
	 * Returns 0 for no contact, 1 for one edge, and 2 if a neighbour also hit.
	 */
	public int resolveCollision(int[] velocity, int[] position, int[] bounds, int[] surface) {
		int hitEdges = 0;
		int[] normal = new int[2];
		IndexedPointSet ipset = null;

		for (int p = 0; p < polygonCount; ++p) {
			ipset = polygons[p];

			// e is declared outside the loop so that, once the loop ends, it equals pointCount,
			// the index the closing-edge block below relies on.
			int e = 1;
			for (; e < ipset.pointCount; ++e) {
				ipset.visitedFlags[e] = false;

				// position plus bounds gives the box edges: bounds[0] and bounds[2] are the left
				// and right offsets, bounds[1] and bounds[3] the top and bottom offsets.
				boolean outside = isOutside(ipset.pointCoords[e - 1],
						position[0] + bounds[0],
						position[0] + bounds[2],
						position[1] + bounds[1],
						position[1] + bounds[3]);

				boolean outside2 = isOutside(ipset.pointCoords[e],
						position[0] + bounds[0],
						position[0] + bounds[2],
						position[1] + bounds[1],
						position[1] + bounds[3]);

				if (!outside || !outside2) {
					if (CollisionMath.timeToContact(ipset.pointCoords[e - 1],
							ipset.pointCoords[e], velocity, position, bounds, surface, normal)) {

						ipset.visitedFlags[e] = true;

						nudgeAlongEdge(velocity, position, normal, surface[0]);

						hitEdges = 1;

						// Previous neighbour: the segment e-2 to e-1 or, for the first segment of
						// a looped polygon, the closing edge from the last point.
						if (e > 1) {
							if (CollisionMath.timeToContact(ipset.pointCoords[e - 2], ipset.pointCoords[e - 1],
									velocity, position, bounds, surface, normal)) {

								nudgeAlongEdge(velocity, position, normal, surface[0]);
								hitEdges = 2;
							}
						} else if (ipset.looped) {
							if (CollisionMath.timeToContact(ipset.pointCoords[ipset.pointCount - 1], ipset.pointCoords[e - 1],
									velocity, position, bounds, surface, normal)) {

								nudgeAlongEdge(velocity, position, normal, surface[0]);
								hitEdges = 2;
							}
						}

						// Next neighbour: the segment e to e+1 or, for the last segment of a
						// looped polygon, the closing edge back to point 0.
						if (e < ipset.pointCount - 1) {
							if (CollisionMath.timeToContact(ipset.pointCoords[e],
									ipset.pointCoords[e + 1], velocity, position, bounds, surface, normal)) {

								nudgeAlongEdge(velocity, position, normal, surface[0]);
								hitEdges = 2;
							}
						} else if (ipset.looped) {
							if (CollisionMath.timeToContact(ipset.pointCoords[e],
									ipset.pointCoords[0], velocity, position, bounds, surface, normal)) {

								nudgeAlongEdge(velocity, position, normal, surface[0]);
								hitEdges = 2;
							}
						}
						// Returns at the first contact, so later segments and polygons are not
						// examined in this call.
						return hitEdges;
					}
				}
			}

			if (ipset.looped) {
				// closing edge from the last point back to the first one
				int hitEdge = e;
				// Slot pointCount holds the closing edge's flag, so visitedFlags needs pointCount
				// + 1 entries. drawDebug reads the same slot.
				ipset.visitedFlags[hitEdge] = false;

				boolean outside = isOutside(ipset.pointCoords[hitEdge - 1],
						position[0] + bounds[0],
						position[0] + bounds[2],
						position[1] + bounds[1],
						position[1] + bounds[3]);

				boolean outside2 = isOutside(ipset.pointCoords[0],
						position[0] + bounds[0],
						position[0] + bounds[2],
						position[1] + bounds[1],
						position[1] + bounds[3]);

				if (!outside || !outside2) {
					if (CollisionMath.timeToContact(ipset.pointCoords[hitEdge - 1],
							ipset.pointCoords[0], velocity, position, bounds, surface, normal)) {

						ipset.visitedFlags[hitEdge] = true;

						nudgeAlongEdge(velocity, position, normal, surface[0]);

						hitEdges = 1;

						// The closing edge's neighbours are the last regular segment and the first
						// segment, 0 to 1. Both lookups need at least two points.
						if (CollisionMath.timeToContact(ipset.pointCoords[hitEdge - 2], ipset.pointCoords[hitEdge - 1],
								velocity, position, bounds, surface, normal)) {

							nudgeAlongEdge(velocity, position, normal, surface[0]);
							hitEdges = 2;
						}

						if (CollisionMath.timeToContact(ipset.pointCoords[0], ipset.pointCoords[1],
								velocity, position, bounds, surface, normal)) {

							nudgeAlongEdge(velocity, position, normal, surface[0]);
							hitEdges = 2;
						}
						// A closing-edge hit leaves the polygon loop and reaches the final return
						// with the same hitEdges value.
						break;
					}
				}
			}
		}

		return hitEdges;
	}

	/**
	 * Adjust the AABB to avoid the polygon segment.
	 */
	public static void nudgeAlongEdge(int[] velocity, int[] position, int[] computedNormal, int surfaceBounce) {
		// Subtracting 128 gives a 10-bit blend factor. The point at that fraction between velocity
		// and position gives delta, and only delta's component along the normal is applied. For
		// example, surfaceBounce 128 gives bounce 0 and delta = velocity - position, while
		// surfaceBounce 1152 gives bounce 1024, delta 0 and no movement.
		int bounce = surfaceBounce - 128;

		int[] delta = new int[2];
		delta[0] = (velocity[0] + (((position[0] - velocity[0]) * bounce) >> 10)) - position[0];
		delta[1] = (velocity[1] + (((position[1] - velocity[1]) * bounce) >> 10)) - position[1];

		// The projected length is multiplied by each normal component and shifted right by 10,
		// treating the normal as 10-bit fixed point.
		int num = FixedMath.dot(delta, computedNormal);

		position[0] += (computedNormal[0] * num) >> 10;
		position[1] += (computedNormal[1] * num) >> 10;
	}

	/**
	 * Drawn only when both the debug flag and debugDraw are set. Points become pixels via >> 10
	 * minus the view origin. Edges flagged by resolveCollision are red and the rest blue, each
	 * with a normal tick.
	 */
	public void drawDebug(Graphics graphics) {
		if (!GameController.debugMode || !MapLayer.debugDraw) {
			return;
		}

		graphics.setColor(0, 0, 0xff);

		int lx = 0, ly = 0, sx = 0, sy = 0, mx = 0, my = 0;

		for (int p = 0; p < polygonCount; ++p) {
			int yrel = 0;
			int e;
			// lx and ly carry the previous point's screen position, so every point after the first
			// draws the segment ending at it. Segment e uses visitedFlags[e], the same index
			// resolveCollision sets.
			for (e = 0; e < polygons[p].pointCount; ++e) {
				mx = polygons[p].pointCoords[e][0] >> 10;
				my = polygons[p].pointCoords[e][1] >> 10;

				sx = mx - TileScroller.viewLeft;
				sy = my - TileScroller.viewTop;

				if (e > 0) {
					if (polygons[p].visitedFlags[e]) {
						graphics.setColor(0xff, 0, 0);
					}

					graphics.drawLine(lx, ly, sx, sy);

					if (polygons[p].visitedFlags[e]) {
						graphics.setColor(0, 0, 0xff);
					}

					// The tick is computed from the current point back to the previous one, so the
					// side it points to follows the polygon's point order.
					drawArrow(sx, sy, lx, ly, graphics);
				}

				graphics.drawRect(sx - 2, sy - 2, 4, 4);

				lx = sx;
				ly = sy;
			}

			if (polygons[p].looped) {
				mx = polygons[p].pointCoords[0][0] >> 10;
				my = polygons[p].pointCoords[0][1] >> 10;

				sx = mx - TileScroller.viewLeft;
				sy = my - TileScroller.viewTop;

				// After the loop, e equals pointCount, which matches the closing edge's flag slot
				// in resolveCollision.
				if (polygons[p].visitedFlags[e]) {
					graphics.setColor(0xff, 0, 0);
				}

				graphics.drawLine(lx, ly, sx, sy);

				if (polygons[p].visitedFlags[e]) {
					graphics.setColor(0, 0, 0xff);
				}

				drawArrow(sx, sy, lx, ly, graphics);
			}
		}
	}

	/**
	 * Draws a tick from the segment midpoint along the perpendicular (-dy, dx). The normalized
	 * perpendicular is scaled by 10/1024, which gives about 10 pixels when normalize returns
	 * length-1024 vectors. For example, with lx, ly = (0, 0) and sx, sy = (20, 0), the midpoint is
	 * (10, 0), the perpendicular is (0, 20) and the tick ends at (10, 10).
	 */
	private static final void drawArrow(int sx, int sy, int lx, int ly, Graphics graphics) {
		int[] normal = new int[2];
		int[] mid = new int[2];

		mid[0] = lx + ((sx - lx) >> 1);
		mid[1] = ly + ((sy - ly) >> 1);

		normal[0] = -(sy - ly);
		normal[1] = sx - lx;

		FixedMath.normalize(normal, normal);

		normal[0] = (normal[0] * 10) >> 10;
		normal[1] = (normal[1] * 10) >> 10;

		graphics.drawLine(mid[0], mid[1], mid[0] + normal[0], mid[1] + normal[1]);
	}

	/**
	 * Format: a signed byte polygon count, then for each polygon an int point count, a looped
	 * flag, and x, y pixel shorts shifted left by 10 into fixed point. An IOException stops
	 * reading, leaving later entries of polygons null while polygonCount keeps the full count.
	 */
	protected void readPolygons(DataInputStream stream) {
		try {
			this.polygonCount = stream.readByte();
			this.polygons = new IndexedPointSet[polygonCount];

			int pointCount = 0;
			boolean looped = false;
			IndexedPointSet ipset = null;

			for (int p = 0; p < polygonCount; ++p) {
				pointCount = stream.readInt();
				looped = stream.readBoolean();
				ipset = new IndexedPointSet(pointCount, looped);
				for (int e = 0; e < ipset.pointCount; ++e) {
					ipset.pointCoords[e][0] = stream.readShort() << 10;
					ipset.pointCoords[e][1] = stream.readShort() << 10;
				}
				polygons[p] = ipset;
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Draws nothing itself; layerIndex is matched against each actor's getLayerId.
	 */
	public MapLayer(byte layerIndex) {
		this.layerIndex = layerIndex;
		this.kind = 2;
		this.visible = true;
	}

	/**
	 * Also shows or hides every actor whose layer id equals layerIndex.
	 */
	public void setVisibleAll(boolean visible) {
		// Walks the first Actor.activeCount units and matches getOwnerId against layerIndex, the
		// same byte readObjects passes to Actor.allocate.
		for (int i = 0; i < Actor.activeCount; ++i) {
			Actor actor = Actor.getUnit(i);
			if (actor.getOwnerId() == layerIndex) {
				actor.setVisible(visible);
			}
		}
		this.visible = visible;
	}

	public void drawNone(Graphics graphics) {
	}

	/**
	 * Each record holds x and y pixel shorts, a short type id, slot and action bytes, a short hp
	 * and a byte lv. Type ids of 0 and above other than 67 allocate a live actor. Id 67 creates a
	 * static object sized from its animation bounds. Negative ids create nothing.
	 */
	public void readObjects(DataInputStream stream) {
		try {
			// One SpriteAnimation is reused across all records, only to measure bounds.
			SpriteAnimation animation = new SpriteAnimation();
			int count = stream.readInt();
			objectCount = count;

			int yValue = 0;
			short sequence = -1;
			byte groupId = -1;
			byte itemId = -1;

			for (int i = 0; i < count; ++i) {
				int x = stream.readShort() << 10;
				int y = stream.readShort() << 10;
				short typeId = stream.readShort();
				byte slot = stream.readByte();
				byte action = stream.readByte();
				short hp = stream.readShort();
				byte lv = stream.readByte();

				if (typeId > -1 && typeId != 67) {
					Actor obj = Actor.allocate(typeId, x, y, this.layerIndex, lv);
					obj.layer = LayerLoader.objectLayerCount;

					sequence = -1;
					groupId = -1;
					itemId = -1;

					// The type's handler range in the action table runs from its start to the next
					// handler's start, or to the action count for the last handler.
					int charId = TableData.getTypeHandler(typeId);
					int start = TableData.getHandlerStart(charId);
					int end = charId < TableData.getHandlerCount() - 1 ? TableData.getHandlerStart(charId + 1) : TableData.getActionCount();

					// Scans the first entry whose Y value is 0. Slot type 11 takes hp as the sequence;
					// slot type 27 takes slot and action as the archetype group and item.
					while (start < end) {
						yValue = TableData.getAction(start);
						if (yValue != 0) {
							++start;
							continue;
						}

						int groupIndex = TableData.getGroupStart(start);
						// When groupIndex is not below getGroupCount, the range is empty.
						int groupEnd = groupIndex < TableData.getGroupCount() ? TableData.getGroupStart(start + 1) : groupIndex;
						while (groupIndex < groupEnd) {
							int slotType = TableData.getGroupAt(groupIndex);
							if (slotType == 11) {
								sequence = hp;
							} else if (slotType == 27) {
								groupId = slot;
								itemId = action;
							}
							++groupIndex;
						}
						break;
					}

					// Bounds are measured only when a sequence and both archetype ids were found.
					// spawnState takes hp only for a non-zero group.
					if (sequence != -1 && groupId != -1 && itemId != -1) {
						if (groupId != 0) {
							obj.spawnState = hp;
						}
						animation.setIds(groupId, itemId);
						animation.playSequence(sequence);
						animation.computeBounds();
						// Each half extent is the larger absolute value of two opposite bounds.
						// For example, bounds -12 and 8 give 12.
						obj.halfWidth = (short) Math.max(Math.abs(animation.boundsBuffer[0]), Math.abs(animation.boundsBuffer[2]));
						obj.halfHeight = (short) Math.max(Math.abs(animation.boundsBuffer[1]), Math.abs(animation.boundsBuffer[3]));
					}

				} else if (typeId == 67) {
					animation.setIds(slot, action);
					animation.playSequence(hp);
					animation.computeBounds();

					short w = (short) Math.max(Math.abs(animation.boundsBuffer[0]), Math.abs(animation.boundsBuffer[2]));
					short h = (short) Math.max(Math.abs(animation.boundsBuffer[1]), Math.abs(animation.boundsBuffer[3]));

					// The cast to short can wrap a large bound negative, and such sizes are
					// clamped to 0.
					if (w < 0) {
						w = 0;
					}

					if (h < 0) {
						h = 0;
					}

					// Packs size as (w << 16) + h and owner as (levelId << 16) + (layerIndex << 8) +
					// lv, so level 3, layer 2, lv 5 gives 197125. lv and layerIndex are signed bytes,
					// so negative values borrow from the higher fields.
					Actor.createStatic(slot, action, hp, x, y, (w << 16) + h, ((LayerLoader.objectLayerCount << 16) + (this.layerIndex << 8) + lv));
				} else {
					// Negative type ids create nothing, so they are taken back out of objectCount.
					--objectCount;
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Builds the same layer as MapLayer(stream, 1).
	 */
	public MapLayer(DataInputStream stream) {
		this.kind = 1;
		this.visible = true;
		readGrid(stream);
	}

	/**
	 * Besides visibility, this raises GameController.tilesDirty.
	 */
	public void setVisibleAndMarkDirty(boolean visible) {
		this.visible = visible;
		GameController.tilesDirty = true;
	}

	/**
	 * Draws only the cells that overlap TileScroller's view, padded by one cell on each side and
	 * clamped to the grid. For example, with viewLeft 100 and cellWidth 16, the first column is
	 * max(0, 6 - 1) = 5, drawn at -(100 % 16 + 16) = -20, which is its world x of 80 minus 100.
	 */
	public void drawRuns(Graphics graphics) {

		int indGridL = cachedMinX == TileScroller.viewLeft ? TileScroller.viewLeft
				: Math.max(0, (TileScroller.viewLeft / cellWidth) - 1);

		int indGridT = cachedMinY == TileScroller.viewTop ? TileScroller.viewTop
				: Math.max(0, (TileScroller.viewTop / cellHeight) - 1);

		int indGridR = cachedMaxX == TileScroller.viewRight ? TileScroller.viewRight
				: Math.min((TileScroller.viewRight / cellWidth) + 1, cols);

		int indGridB = cachedMaxY == TileScroller.viewBottom ? TileScroller.viewBottom
				: Math.min((TileScroller.viewBottom / cellHeight) + 1, rows);

		// When the first row is 0, -viewTop puts row 0 at its world position.
		short drawPosYT = indGridT > 0 ? (short) (-((TileScroller.viewTop % cellHeight) + cellHeight))
				: (short) -TileScroller.viewTop;

		short drawPosXF = indGridL > 0 ? (short) (-((TileScroller.viewLeft % cellWidth) + cellWidth))
				: (short) -TileScroller.viewLeft;

		// Mode 1 draws from the runs. Any other mode indexes frameIds and tilesetIds as a flat
		// rows * cols grid.
		if (runEncoded != 1) {

			int ind = (indGridT * cols) + indGridL;

			for (int y = indGridT; y < indGridB; ++y) {
				short drawPosX = drawPosXF;

				for (int x = indGridL; x < indGridR; ++x) {

					if (frameIds[ind] != -1 && tilesetIds[ind] != -1) {
						SpriteLoader.drawSprite(graphics, drawPosX, drawPosYT, tilesetIds[ind], frameIds[ind]);
					}

					++ind;
					drawPosX += (cellWidth);
				}

				// Skips the columns outside the drawn range to land on the first drawn column of
				// the next row.
				ind += (cols - (indGridR - indGridL));
				drawPosYT += (cellHeight);
			}

		} else {

			for (int y = indGridT; y < indGridB; ++y) {

				short drawPosX = drawPosXF;
				// Each row seeks again from the first run, so the cursor starts at the run
				// covering the row's first drawn cell.
				seekRun(indGridL, y);

				for (int x = indGridL; x < indGridR; ++x) {

					// When the current run is used up, the cursor steps to the next run and loads
					// its length. A run of length 0 still draws one cell here.
					if (runRemaining < 1) {
						runRemaining = runLengths[++runIndex];
					}

					if (frameIds[runIndex] != -1 && tilesetIds[runIndex] != -1) {
						SpriteLoader.drawSprite(graphics, drawPosX, drawPosYT, tilesetIds[runIndex], frameIds[runIndex]);
					}

					--runRemaining;
					drawPosX += (cellWidth);
				}

				drawPosYT += (cellHeight);
			}
		}

	}

	/**
	 * Converts (x, y) to a flat cell index and adds up run lengths until the running total passes
	 * it. For example, with runs 5 and 3 and index 6, the total is 5 and then 8 > 6, giving
	 * runIndex 1 with 2 cells left. If no run covers the index, both cursor fields keep their old
	 * values.
	 */
	private void seekRun(int x, int y) {
		int ind = (y * cols) + x;
		int diff = 0;
		int total = 0;

		for (int i = 0; i < runCount; ++i) {
			diff = runLengths[i];
			total += diff;

			if (total > ind) {
				runRemaining = total - ind;
				runIndex = i;
				break;
			}

		}
	}

	/**
	 * Header is cellWidth, cellHeight, cols and rows as ints, then a mode byte. Mode 0 stores rows
	 * * cols id pairs. Other modes store an int run count, then per run a pair and a signed short
	 * length. Each pair is a tileset id then a frame id.
	 */
	protected void readGrid(DataInputStream stream) {
		try {
			byte[] pair = new byte[2];

			cellWidth = stream.readInt();
			cellHeight = stream.readInt();
			cols = stream.readInt();
			rows = stream.readInt();

			runEncoded = stream.readByte();
			runCount = 0;

			if (runEncoded == 0) {
				runCount = rows * cols;
				frameIds = new byte[runCount];
				tilesetIds = new byte[runCount];

				for (int i = 0; i < runCount; ++i) {
					tilesetIds[i] = stream.readByte();
					frameIds[i] = stream.readByte();
				}
			} else {
				runCount = stream.readInt();
				runLengths = new short[runCount];
				frameIds = new byte[runCount];
				tilesetIds = new byte[runCount];

				for (int i = 0; i < runCount; ++i) {
					tilesetIds[i] = stream.readByte();
					frameIds[i] = stream.readByte();
					runLengths[i] = stream.readShort();
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Draws a given cell range at a given screen origin, clamping the range to the grid. Unlike
	 * drawRuns, it fills cells whose ids are -1 with a dark square of SpriteLoader's minimum size.
	 * The origin is used for the first drawn cell as it stands and is not shifted when a negative
	 * start is raised to 0.
	 */
	public void drawGrid(Graphics graphics, short drawPosXImpl, short drawPosY, int indGridL, int indGridT, int indGridR, int indGridB) {

		short drawPosX = drawPosXImpl;

		indGridT = Math.max(0, indGridT);
		indGridL = Math.max(0, indGridL);

		indGridB = Math.min(rows, indGridB);
		indGridR = Math.min(cols, indGridR);

		int ind = (indGridT * cols) + indGridL;

		if (runEncoded != 1) {

			for (int y = indGridT; y < indGridB; ++y) {
				short drawPosX_ = drawPosX;

				for (int x = indGridL; x < indGridR; ++x) {

					if (frameIds[ind] != -1 && tilesetIds[ind] != -1) {
						SpriteLoader.drawSprite(graphics, drawPosX_, drawPosY, tilesetIds[ind], frameIds[ind]);
					} else {
						graphics.setColor(0x231200);
						graphics.fillRect(drawPosX_, drawPosY, SpriteLoader.minWidth, SpriteLoader.minHeight);
					}

					++ind;
					drawPosX_ += (cellWidth);
				}

				ind += (cols - (indGridR - indGridL));
				drawPosY += (cellHeight);
			}

		} else {

			for (int y = indGridT; y < indGridB; ++y) {

				short drawPosX_ = drawPosX;
				seekRun(indGridL, y);

				for (int x = indGridL; x < indGridR; ++x) {

					if (runRemaining < 1) {
						runRemaining = runLengths[++runIndex];
					}

					if (frameIds[runIndex] != -1 && tilesetIds[runIndex] != -1) {
						SpriteLoader.drawSprite(graphics, drawPosX_, drawPosY, tilesetIds[runIndex], frameIds[runIndex]);
					} else {
						graphics.setColor(0x231200);
						graphics.fillRect(drawPosX_, drawPosY, SpriteLoader.minWidth, SpriteLoader.minHeight);
					}

					--runRemaining;
					drawPosX_ += (cellWidth);
				}

				drawPosY += (cellHeight);
			}
		}
	}


	/**
	 * visible is not checked here. Kind 0 matches no case and draws nothing.
	 */
	public void draw(Graphics graphics) {

		switch (kind) {
			case 1:
				drawRuns(graphics);
				break;
			case 2:
				drawNone(graphics);
				break;
			case 3:
				drawDebug(graphics);
				break;
		}

	}
}
