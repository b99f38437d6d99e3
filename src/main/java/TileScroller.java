import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps the camera position in fixed point (pixels * 1024), a queue of actor ids for the camera to
 * follow, and a wrap-around tile buffer that is repainted only where the view has moved.
 */
public final class TileScroller {
	// ---- Viewport bounds (pixels, updated each frame) ----
	public static short viewLeft   = 0;
	public static short viewTop    = 0;
	public static short viewRight  = 0;
	public static short viewBottom = 0;
	// ---- Scroll position (fixed-point: pixels * 1024) ----
	public static int[] scrollPos			= new int[2]; // current screen position
	public static int[] scrollFrom			= new int[2]; // start of current scroll segment
	public static int[] scrollTarget 		= new int[2]; // destination
	/**
	 * Four tile widths, in fixed point. For example, with minWidth 16 this is 64 << 10 = 65536.
	 */
	public static int maxScrollLimit = (SpriteLoader.minWidth << 2) << 10;
	// ---- Scroll control (fixed-point) ----
	public static int[] scrollVelocity		= new int[2]; // per-axis direction vector
	public static int scrollProgress 			= 0; // how far along current segment (0..scrollLimit)
	public static int scrollLimit 				= maxScrollLimit; // max progress per segment
	public static int scrollSpeed 			= 512; // progress added per time unit
	// ---- Camera queue: entities waiting to be centered ----
	public static int[] queueIds			= new int[8]; // Actor ids
	public static byte queueTop				= -1; // index of the last queued entry (-1 = empty)
	public static byte queueState				=  0; // 0=center, 1=linear scroll, 2=actor scroll
	// ---- Tile rendering ----
	public static Image tileImage;
	public static Graphics tileGraphics;
	public static int viewWidth;
	public static int viewHeight;
	public static int imageWidth;
	public static int imageHeight;
	public static int tilesPerRow;
	public static int tilesPerColumn;
	public static int offsetPixelX;
	public static int offsetPixelY;
	public static int tileStartX;
	public static int tileStartY;
	public static int lastTileX;
	public static int lastTileY;
	public static int subTileX;
	public static int subTileY;
	public static int tileIndexX;
	public static int tileIndexY;
	public static int prevViewLeft;
	public static int prevViewTop;
	/**
	 * Configures the tile-buffer size to be a multiple of the minimum tile width.
	 */

	public final static void setViewSize(int viewport_width, int viewport_height) {
	  TileScroller.viewWidth = viewport_width;
	  TileScroller.viewHeight = viewport_height;
 	// Rounds the view down to whole tiles and adds one tile, plus one more if the view is not an
 	// exact multiple, so a view shifted by a sub-tile offset is still covered. For example, with
 	// minWidth 16, a view of 176 gives 192 (12 tiles) and a view of 180 gives 208 (13 tiles).
 	TileScroller.imageWidth = TileScroller.viewWidth / SpriteLoader.minWidth * SpriteLoader.minWidth + SpriteLoader.minWidth;
		if (TileScroller.viewWidth % SpriteLoader.minWidth != 0) {
			TileScroller.imageWidth += SpriteLoader.minWidth;
		}
		TileScroller.imageHeight = TileScroller.viewHeight / SpriteLoader.minWidth * SpriteLoader.minWidth + SpriteLoader.minWidth;
		if (TileScroller.viewHeight % SpriteLoader.minWidth != 0) {
			TileScroller.imageHeight += SpriteLoader.minWidth;
		}

		TileScroller.tilesPerRow = TileScroller.imageWidth / SpriteLoader.minWidth;
		TileScroller.tilesPerColumn = TileScroller.imageHeight / SpriteLoader.minWidth;

		// The buffer image is created only on the first call; later calls change
		// imageWidth/imageHeight but keep the existing image.
		if (TileScroller.tileImage == null) {
			TileScroller.tileImage = Image.createImage( TileScroller.imageWidth,  TileScroller.imageHeight);
			TileScroller.tileGraphics = TileScroller.tileImage.getGraphics();
		}

		TileScroller.prevViewLeft = 0;
		TileScroller.prevViewTop = 0;
		// The view starts one whole buffer away from the previous position of 0, so the two differ
		// at this point.
		viewLeft = (short)imageWidth;
		viewTop = (short)imageHeight;
	}

	// =========================================================================
	// Initialization
	// =========================================================================

	public static final void reset() {
		viewLeft   = 0;  viewTop    = 0;
		viewRight  = 0;  viewBottom = 0;
		TileScroller.prevViewLeft = 0;
		TileScroller.prevViewTop = 0;
		scrollFrom[0]   = 0; scrollFrom[1]   = 0;
		scrollTarget[0] = 0; scrollTarget[1] = 0;
		scrollPos[0]    = 0; scrollPos[1]    = 0;
    // Recomputed here because SpriteLoader.minWidth may have changed since the class was
    // initialised.
    maxScrollLimit = (SpriteLoader.minWidth << 2) << 10;
		scrollVelocity[0]   = 0; scrollVelocity[1]   = 0;
		scrollLimit   = maxScrollLimit;
		scrollSpeed   = 512;

		// Empty slots must hold -1, because addToQueue checks for duplicates across all 8 slots
		// and not only up to queueTop.
		for (byte i = 0; i < 8; i++) queueIds[i] = -1;
		queueTop   = -1;
		queueState =  0;
	}

	// =========================================================================
	// Camera queue
	// =========================================================================

	/**
	 * Enqueues an actor for camera centering.
	 * If the queue was empty, queueState is set to linear scroll.
	 *
	 * @param actor the actor to add
	 * @return      queue index on success, -1 if the queue is full or already present
	 */
	public static final int addToQueue(Actor actor) {
		// The queue holds at most 8 ids, in slots 0..7, so queueTop 7 means it is full.
		if (TileScroller.queueTop >= 7) return -1;

		// reject duplicates
		for (byte i = 0; i < 8; i++) {
			if (TileScroller.queueIds[i] == actor.index) return -1;
		}

		// Only the first entry starts a linear scroll; adding to a non-empty queue keeps the
		// current state.
		if (TileScroller.queueTop == -1) {
			// queue was empty: start a new scroll sequence
			TileScroller.queueState = 1;
		}
		TileScroller.queueIds[++TileScroller.queueTop] = actor.getIndex();
		return TileScroller.queueTop;
	}

	/**
	 * Removes the entity with the given id from the queue.
	 * When the head entity is removed the state resets to "center" (0).
	 */
	public static final void removeFromQueue(int id) {
		for (byte i = 0; i < 8; i++) {
			if (TileScroller.queueIds[i] != id) continue;
			TileScroller.queueIds[i] = -1;
			// shift down
			for (byte j = i; j < 7; j++) {
				TileScroller.queueIds[j] = TileScroller.queueIds[j + 1];
			}
			TileScroller.queueIds[7] = -1;
			TileScroller.queueTop--;
			// Removing the head returns the state to 0 and, if another id is now in slot 0, sends
			// it action 179.
			if (i == 0) {
				TileScroller.queueState = 0;
				if (TileScroller.queueTop > -1) CharacterManager.applyActionToCharacter( TileScroller.queueIds[0], 179);

			}
		}
	}

	/** Returns the id at the head of the queue, or -1 if empty. */
	public static final int getQueueHead() {
		return TileScroller.queueTop > -1 ? TileScroller.queueIds[0] : -1;
	}

	/** Returns the current queueState (0=center, 1=linear, 2=actor). */
	public static final byte getQueueState() {
		return TileScroller.queueState;
	}

	/** Overrides the queueState. */
	public static final void setQueueState(byte state) {
		TileScroller.queueState = state;
	}

	// =========================================================================
	// Scroll engine
	// =========================================================================

	/**
	 * Tells the scrolling engine to move toward a new world position.
	 *
	 * @param instantMove  true = teleport instantly; false = gradual scroll over ticks
	 */
	public static final void setScrollTarget(int targetX, int targetY, boolean instantMove) {
		// A repeated target returns early, leaving progress and velocity untouched, so calling
		// this every frame does not restart the scroll.
		if (targetX == TileScroller.scrollTarget[0]
		 && targetY == TileScroller.scrollTarget[1]) {
			return;
		}
		TileScroller.scrollTarget[0] = targetX;
		TileScroller.scrollTarget[1] = targetY;

		TileScroller.scrollProgress = 0;

		// in linear scroll mode, branch from the current position
		if (TileScroller.queueState == 1) {
			TileScroller.scrollFrom[0] = TileScroller.scrollPos[0];
			TileScroller.scrollFrom[1] = TileScroller.scrollPos[1];
		}

		// An instant move in state 1 also moves scrollPos and rebuilds the whole tile buffer at
		// once.
		if (instantMove) {
			TileScroller.scrollFrom[0] = TileScroller.scrollTarget[0];
			TileScroller.scrollFrom[1] = TileScroller.scrollTarget[1];
			if (TileScroller.queueState == 1) {
				TileScroller.scrollPos[0] = TileScroller.scrollFrom[0];
				TileScroller.scrollPos[1] = TileScroller.scrollFrom[1];
				updateViewBounds();
				TileScroller.resetTiles();
				TileScroller.redrawTilesAt(TileScroller.viewLeft, TileScroller.viewTop);
			}
			TileScroller.scrollVelocity[1] = 0;
			TileScroller.scrollVelocity[0] = 0;
		} else {
			// The halved delta is normalized in place into a direction vector.
			TileScroller.scrollVelocity[0] = TileScroller.scrollTarget[0] - TileScroller.scrollFrom[0] >> 1;
			TileScroller.scrollVelocity[1] = TileScroller.scrollTarget[1] - TileScroller.scrollFrom[1] >> 1;
			FixedMath.normalize(TileScroller.scrollVelocity, TileScroller.scrollVelocity);
      // A non-negative component below 128 (1/8 in the 1024 scale) is raised to 128, so a nearly
      // aligned axis still moves.
      TileScroller.scrollVelocity[0]  = TileScroller.scrollVelocity[0] < 128 && TileScroller.scrollVelocity[0] >= 0 ? 128 : TileScroller.scrollVelocity[0];
      TileScroller.scrollVelocity[1]  = TileScroller.scrollVelocity[1] < 128 && TileScroller.scrollVelocity[1] >= 0 ? 128 : TileScroller.scrollVelocity[1];
			// updateScroll chooses the direction itself by comparing scrollFrom with scrollTarget
			// and uses this value as the step size.
			TileScroller.scrollVelocity[0] = TileScroller.scrollTarget[0] - TileScroller.scrollFrom[0] < 0 ? -TileScroller.scrollVelocity[0] : TileScroller.scrollVelocity[0];
			TileScroller.scrollVelocity[1] = TileScroller.scrollTarget[1] - TileScroller.scrollFrom[1] < 0 ? -TileScroller.scrollVelocity[1] : TileScroller.scrollVelocity[1];
		}
	}

	/**
	 * Sets the maximum scroll distance for one segment.
	 * Clamps the value so it cannot be smaller than maxScrollLimit.
	 */
	public static final void setScrollLimit(int value) {
		// Values below maxScrollLimit are raised to it.
		TileScroller.scrollLimit = value;
		if (TileScroller.scrollLimit < maxScrollLimit)
			TileScroller.scrollLimit = maxScrollLimit;
	}

	/**
	 * Called once per frame.
	 * Advances the scroll progress and interpolates scrollFrom toward scrollTarget,
	 * then updates the view bounds and triggers tile redraws as needed.
	 *
	 * @param dtShifted10   elapsed time step
	 */
	public static final void updateScroll(int dtShifted10) {
		int step;

		// advance progress counter
		if (TileScroller.scrollProgress < TileScroller.scrollLimit) {
			// Progress grows by scrollSpeed * dt until it reaches scrollLimit. Because each step
			// is velocity * progress, the scroll speeds up until it hits the limit.
			TileScroller.scrollProgress += TileScroller.scrollSpeed * dtShifted10;
			if (TileScroller.scrollProgress > TileScroller.scrollLimit) {
				TileScroller.scrollProgress = TileScroller.scrollLimit;
			}
		}

		// interpolate each axis
		for (int i = 0; i < 2; i++) {
			// An axis already on its target is skipped, so it stays exactly there.
			if (TileScroller.scrollFrom[i] == TileScroller.scrollTarget[i]) continue;

			// For example, velocity 1024, progress 65536 and dt 1024 give a step of 65536, which
			// is 64 px. The product velocity * progress must stay within the int range.
			step = TileScroller.scrollVelocity[i] * TileScroller.scrollProgress >> 10;
			step *= dtShifted10;
			step	>>= 10;

			if (TileScroller.scrollFrom[i] < TileScroller.scrollTarget[i]) {
				// moving in positive direction
				TileScroller.scrollFrom[i] += step;
				// The step is clamped so it never passes the target.
				if (TileScroller.scrollFrom[i] > TileScroller.scrollTarget[i]) {
					TileScroller.scrollFrom[i] = TileScroller.scrollTarget[i];
				}
			} else {
				// moving in negative direction
				TileScroller.scrollFrom[i] -= step;
				// The step is clamped so it never passes the target.
				if (TileScroller.scrollFrom[i] < TileScroller.scrollTarget[i]) {
					TileScroller.scrollFrom[i] = TileScroller.scrollTarget[i];
				}
			}
		}

		// state-specific post-processing
		if (TileScroller.queueState == 1) {
			// linear scroll: copy interpolated value to world position
			TileScroller.scrollPos[0] = TileScroller.scrollFrom[0];
			TileScroller.scrollPos[1] = TileScroller.scrollFrom[1];

			// When both axes arrive and ids are queued, the state switches to 2. scrollFrom and
			// scrollTarget are zeroed because from then on they mean an offset from the head
			// actor.
			if (TileScroller.scrollFrom[0] == TileScroller.scrollTarget[0] && TileScroller.scrollFrom[1] == TileScroller.scrollTarget[1]) {
				// current segment complete
				if (TileScroller.queueTop != -1) {
					// more entities queued: hand off to actor-relative scroll
					TileScroller.queueState = 2;
					TileScroller.scrollTarget[0] = TileScroller.scrollFrom[0] = 0;
					TileScroller.scrollTarget[1] = TileScroller.scrollFrom[1] = 0;
					// Action 178 is sent to the actor that the camera now follows.
					CharacterManager.applyActionToCharacter( TileScroller.queueIds[0], 178);

				} else {
					// queue empty: park in idle/center state
					TileScroller.queueState = 0;
				}
			}
		} else if (TileScroller.queueState == 2) {
			// actor-relative scroll: derive world position from actor position
					TileScroller.scrollPos[0] = Actor.getUnit( TileScroller.queueIds[0]).getMapX() + TileScroller.scrollFrom[0];
					TileScroller.scrollPos[1] = Actor.getUnit( TileScroller.queueIds[0]).getMapY() + TileScroller.scrollFrom[1];
		}

		// recalculate view rectangle and redraw tile buffer if it shifted
		updateViewBounds();
		// Moves the previous position toward the new view by at most one tile per axis per pass,
		// redrawing each time, so each redraw crosses at most one tile. For example, a 40 px jump
		// with minWidth 16 takes three passes: 16, 16, then 8.
		while ((TileScroller.prevViewLeft != TileScroller.viewLeft) || (TileScroller.prevViewTop != TileScroller.viewTop)) {
			if (TileScroller.prevViewLeft < TileScroller.viewLeft) {
				TileScroller.prevViewLeft = Math.min(TileScroller.prevViewLeft + SpriteLoader.minWidth, TileScroller.viewLeft);
			} else if (TileScroller.prevViewLeft > TileScroller.viewLeft) {
				TileScroller.prevViewLeft = Math.max(TileScroller.prevViewLeft - SpriteLoader.minWidth, TileScroller.viewLeft);
			}

			if (TileScroller.prevViewTop < TileScroller.viewTop) {
				TileScroller.prevViewTop = Math.min(TileScroller.prevViewTop + SpriteLoader.minWidth, TileScroller.viewTop);
			} else if (TileScroller.prevViewTop > TileScroller.viewTop) {
				TileScroller.prevViewTop = Math.max(TileScroller.prevViewTop - SpriteLoader.minWidth, TileScroller.viewTop);
			}
			TileScroller.redrawTilesAt(TileScroller.prevViewLeft, TileScroller.prevViewTop);
		} 
	}

 /** Recomputes viewLeft/Top/Right/Bottom from scrollPos, clamped to world bounds. */
	public static final void updateViewBounds() {
		final short halfW = (short) (GameEngine.screenWidth >> 1);
		final short halfH = (short) (GameEngine.screenHeight >> 1);
		// The casts to short require pixel coordinates to stay within ±32767.
		short cx = (short) (TileScroller.scrollPos[0] >> 10);
		short cy = (short) (TileScroller.scrollPos[1] >> 10);

		if (cx < halfW) cx = halfW;
		if (cy < halfH) cy = halfH;
		// The far-edge clamp runs after the near-edge one, so it wins when the layer is smaller
		// than the screen.
		if (cx + halfW > LayerLoader.layerWidth) cx = (short) (LayerLoader.layerWidth - halfW);
		if (cy + halfH > LayerLoader.layerHeight) cy = (short) (LayerLoader.layerHeight - halfH);
   // The old view is saved before it is overwritten, so updateScroll can step the tile buffer from
   // it.
   TileScroller.prevViewLeft = TileScroller.viewLeft;
   TileScroller.prevViewTop = TileScroller.viewTop;

		TileScroller.viewLeft   = (short) (cx - halfW);
		TileScroller.viewTop    = (short) (cy - halfH);
		TileScroller.viewRight  = (short) (TileScroller.viewLeft + GameEngine.screenWidth);
		TileScroller.viewBottom = (short) (TileScroller.viewTop  + GameEngine.screenHeight);
	}

	// =========================================================================
	// Entity-in-view tests  (used by render routines)
	// =========================================================================

	/**
	 * Returns true if the actor's bounding box is at least partially inside the view.
	 * With 'clampInside': moves the actor so its box is fully inside the view,
	 * and always returns true.
	 * 
	 * @param actor        the actor to test
	 * @param clampInside  if true, nudge the actor so it is inside the view and return true
	 */
	public static boolean clipActorToView(Actor actor, boolean clampInside) {
		short left, right, top, bottom;
		boolean inView = false;
		int x = actor.getMapX() >> 10;
		int y = actor.getMapY() >> 10;
	  left    = (short) (x - actor.halfWidth);
		right   = (short) (x + actor.halfWidth);
		top     = (short) (y - actor.halfHeight);
		bottom  = (short) (y + actor.halfHeight);

		// actors with a component of kind 28 always count as visible
		if (actor.findSlot(28) != -1) return true;

		int vLeft   = TileScroller.viewLeft;
		int vRight  = TileScroller.viewRight;
		int vTop    = TileScroller.viewTop;
		int vBot    = TileScroller.viewBottom;

		// some actor types are tested against an enlarged view
	
		if ((actor.getType() == 51 || actor.getType() == 81 || actor.getType() == 117) && InputLock.state != 5) {
			vLeft   -= GameEngine.screenWidth;
			vRight  += GameEngine.screenWidth;
			vTop    -= GameEngine.screenHeight;
			vBot    += GameEngine.screenHeight;
		}

		if (clampInside) {
	
	    // clamp entity so it is fully inside the view;   return true
	     
			if (left  < TileScroller.viewLeft)   {actor.setMapX(TileScroller.viewLeft   + actor.halfWidth << 10);    }
			if (right > TileScroller.viewRight)  {actor.setMapX(TileScroller.viewRight  - actor.halfWidth << 10);}
			if (top   < TileScroller.viewTop)    {actor.setMapY(TileScroller.viewTop    + actor.halfHeight << 10);}
			if (bottom> TileScroller.viewBottom)  {actor.setMapY(TileScroller.viewBottom - actor.halfHeight << 10); }
			inView = true;
		} else {

      // Covers the case where the box contains the whole view.
      if (left <= vLeft && right >= vRight && top <= vTop && bottom >= vBot) {  inView = true;  } else {
        // At least one horizontal edge is within the view; what remains is to check vertical
        // overlap or vertical spanning.
        if ((left >= vLeft && left <= vRight) || (right >= vLeft && right <= vRight)) {
          if ((top >= vTop && top <= vBot) || (bottom >= vTop && bottom <= vBot) || (top <= vTop && bottom >= vBot)) { inView  = true; }
        } else {
          if ((top >= vTop && top <= vBot) || (bottom >= vTop && bottom <= vBot)) {
            if ((left >= vLeft && left <= vRight) || (right >= vLeft && right <= vRight)
                || (left <= vLeft && right >= vRight)) {
               inView  = true;
            }
          }
        }
      }
		}

		return inView;
	}

	/**
	 * Tests whether a point (in pixel coordinates derived from fixed-point) is
	 * within 'padding' pixels of the view edges.
	 *
	 * @param xFP    fixed-point X
	 * @param yFP    fixed-point Y
	 * @param padX   horizontal padding in pixels
	 * @param padY   vertical padding in pixels
	 */
	public static boolean isPointNearView(int xFP, int yFP, int padX, int padY) {
		boolean near = false;
		// The bounds are inclusive, and the padding widens the view on each side. For example, x =
		// viewRight + 5 with padX 8 counts as near.
		if (     (xFP >> 10) + padX >= TileScroller.viewLeft
				&& (xFP >> 10) - padX <= TileScroller.viewRight
				&& (yFP >> 10) + padY >= TileScroller.viewTop
				&& (yFP >> 10) - padY <= TileScroller.viewBottom) {
			near = true;
		}
		return near;
	}
	//<editor-fold defaultstate="collapsed" desc="Tile Rendering">
	 public static final void resetTiles() {
	  // Placing the last tile a full buffer away makes the next redraw see a jump of at least one
	  // buffer, so it repaints everything.
	  TileScroller.lastTileX = -TileScroller.tilesPerRow;
	  TileScroller.lastTileY =  -TileScroller.tilesPerColumn;
			TileScroller.prevViewLeft = TileScroller.viewLeft;
			TileScroller.prevViewTop = TileScroller.viewTop;
		TileScroller.redrawTilesAt(TileScroller.viewLeft, TileScroller.viewTop);
	}

	/**
	 * The buffer wraps: world tile (x, y) lives in cell (x % tilesPerRow, y % tilesPerColumn), and
	 * only newly exposed columns and rows are painted.
	 */
	public static final void redrawTilesAt(int xT, int yT) {
	  // The sub-tile remainders are used only by paint to shift the buffer on screen.
	  TileScroller.subTileX = xT % SpriteLoader.minWidth;
	  TileScroller.subTileY = yT % SpriteLoader.minWidth;
	  TileScroller.tileIndexX = xT / SpriteLoader.minWidth;
	  TileScroller.tileIndexY = yT / SpriteLoader.minWidth;
		int dirX = tileIndexX - TileScroller.lastTileX;
		int dirY = tileIndexY - TileScroller.lastTileY;
		// If no tile boundary was crossed, only the remainders and the last tile change.
		if ((dirX != 0) || (dirY != 0)) {
			// c and r give the buffer cell of the top-left visible tile. For example, with 12
			// tiles per row, tileIndexX 30 and minWidth 16, c is 6 and offX is 96.
			int c = tileIndexX % TileScroller.tilesPerRow;
			int r = tileIndexY % TileScroller.tilesPerColumn;
			int offX = c * SpriteLoader.minWidth;
			int offY = r * SpriteLoader.minWidth;
			// A move smaller than one buffer on both axes is painted strip by strip; anything
			// larger repaints the whole buffer.
			if ((dirX < TileScroller.tilesPerRow) && (dirX > -TileScroller.tilesPerRow) && (dirY < TileScroller.tilesPerColumn) && (dirY > -TileScroller.tilesPerColumn)) {
        // Moving forward, the new strip starts at the old wrapped cell and holds world tiles one
        // buffer ahead of the old position. Moving back, it starts at the new cell c.
        int xOff = TileScroller.offsetPixelX;
        int xTile = TileScroller.tileStartX;
        int xMax = TileScroller.lastTileX + TileScroller.tilesPerRow;
        int xCount = dirX;
        int yOff = TileScroller.offsetPixelY;
        int yTile = TileScroller.tileStartY;
        int yMax = TileScroller.lastTileY + TileScroller.tilesPerColumn;
        int yCount = dirY;
				if (dirX < 0) {
					xOff = offX;
					xTile = c;
					xMax = TileScroller.tileIndexX;
					xCount = -dirX;
				}
				if (dirY < 0) {
					yOff = offY;
					yTile = r;
					yMax = TileScroller.tileIndexY;
					yCount = -dirY;
				}

				if (dirX != 0) {
					// A strip that runs past the buffer's right edge is split in two and wraps to
					// x = 0; each part is split again at row r when offY is not 0.
					if ((xTile + xCount) < TileScroller.tilesPerRow) {
						LayerLoader.paintSprites(TileScroller.tileGraphics, 0, xOff,  offY,
            xMax,  tileIndexY,  xCount,  TileScroller.tilesPerColumn - r);
						if (offY != 0) {
							LayerLoader.paintSprites(TileScroller.tileGraphics, 0, xOff,   0,
              xMax,  tileIndexY + ( TileScroller.tilesPerColumn - r), xCount,  r);
						}
					} else {
						LayerLoader.paintSprites(TileScroller.tileGraphics, 0, xOff, offY,xMax, tileIndexY, TileScroller.tilesPerRow - xTile,  TileScroller.tilesPerColumn - r);
						LayerLoader.paintSprites(TileScroller.tileGraphics, 0, 0,  offY,xMax + (TileScroller.tilesPerRow - xTile),  tileIndexY, xCount - (TileScroller.tilesPerRow - xTile), TileScroller.tilesPerColumn - r);
						if (offY != 0) {
							LayerLoader.paintSprites(TileScroller.tileGraphics, 0,
              xOff,        0, xMax,  tileIndexY + ( TileScroller.tilesPerColumn - r),
              TileScroller.tilesPerRow - xTile, r);
							if (dirX < 0) {
								LayerLoader.paintSprites(TileScroller.tileGraphics, 0,
                0,
                0,
                xMax + (TileScroller.tilesPerRow - xTile),
                tileIndexY + ( TileScroller.tilesPerColumn - r),
                xCount - (TileScroller.tilesPerRow - xTile), r);
							} else {
								LayerLoader.paintSprites(TileScroller.tileGraphics, 0,
                0,
                0,
                xMax + (TileScroller.tilesPerRow - xTile),
                 tileIndexY + ( TileScroller.tilesPerColumn - r),
                xCount - (TileScroller.tilesPerRow - xTile), r);
							}
						}
					}
				}

				if (dirY != 0) {
					// The same wrap split is applied to new rows, at the bottom edge and at column
					// c.
					if ((yTile + yCount) < TileScroller.tilesPerColumn) {
						LayerLoader.paintSprites(TileScroller.tileGraphics, 0, offX, yOff,
              tileIndexX,
              yMax, TileScroller.tilesPerRow - c,
              yCount);
						if (offX != 0) {
							LayerLoader.paintSprites(TileScroller.tileGraphics, 0, 0,
              yOff,tileIndexX + (TileScroller.tilesPerRow - c),
              yMax, c,
              yCount);
						}
					} else {
						LayerLoader.paintSprites(TileScroller.tileGraphics, 0, offX, yOff,
            tileIndexX, yMax,TileScroller.tilesPerRow - c, TileScroller.tilesPerColumn - yTile);
						LayerLoader.paintSprites(TileScroller.tileGraphics, 0, offX, 0,tileIndexX, yMax + (TileScroller.tilesPerColumn - yTile),
              TileScroller.tilesPerRow - c, yCount - (TileScroller.tilesPerColumn - yTile));
						if (offX != 0) {
							LayerLoader.paintSprites(TileScroller.tileGraphics, 0, 0, yOff,
              tileIndexX + (TileScroller.tilesPerRow - c), yMax, c, TileScroller.tilesPerColumn - yTile);
							if (dirY < 0) {
								LayerLoader.paintSprites(TileScroller.tileGraphics, 0, 0,0,
                tileIndexX + (TileScroller.tilesPerRow - c),yMax + (TileScroller.tilesPerColumn - yTile),c,
                yCount - (TileScroller.tilesPerColumn - yTile));
							} else {
								LayerLoader.paintSprites(TileScroller.tileGraphics, 0,0,
                0,tileIndexX + (TileScroller.tilesPerRow - c),yMax + (TileScroller.tilesPerColumn - yTile),c,
                yCount - (TileScroller.tilesPerColumn - yTile));
							}
						}
					}
				}
			} else {
				// A full repaint is done in up to four blocks, because the wrap point (c, r)
				// divides the buffer into quadrants.
				LayerLoader.paintSprites(TileScroller.tileGraphics, 0,offX, offY,TileScroller.tileIndexX,
        TileScroller.tileIndexY,TileScroller.tilesPerRow - c, TileScroller.tilesPerColumn - r);
				if (c != 0) {
				  LayerLoader.paintSprites(TileScroller.tileGraphics, 0,
            0,
            offY,TileScroller.tileIndexX + (TileScroller.tilesPerRow - c),
            TileScroller.tileIndexY,
            c,
            TileScroller.tilesPerColumn - r);
				}
				if (r != 0) {
				  LayerLoader.paintSprites(TileScroller.tileGraphics,
            0,offX,0,
            TileScroller.tileIndexX,
            TileScroller.tileIndexY + (TileScroller.tilesPerColumn - r),
            TileScroller.tilesPerRow - c,r);
				}
				if ((c != 0) && (r != 0)) {
				  LayerLoader.paintSprites(TileScroller.tileGraphics, 0,
            0,
            0,
            TileScroller.tileIndexX + (TileScroller.tilesPerRow - c),
            TileScroller.tileIndexY + (TileScroller.tilesPerColumn - r),
            c, r);
				}
			}
			// Stored so the next incremental redraw knows where the previous top-left cell sits.
			TileScroller.offsetPixelX = offX;
			TileScroller.offsetPixelY = offY;
			TileScroller.tileStartX = c;
			TileScroller.tileStartY = r;
		}
		TileScroller.lastTileX = TileScroller.tileIndexX;
		TileScroller.lastTileY =  TileScroller.tileIndexY;
	}

	/**
	 * The buffer is drawn up to four times so that the wrap seam lands in the right place on
	 * screen; 20 is Graphics.TOP | Graphics.LEFT. For example, with offsetPixelX 96, imageWidth
	 * 192 and subTileX 5, the copies are drawn at x = -101 and x = 91.
	 */
	public static final void paint(Graphics g) {
		if ((TileScroller.offsetPixelX != 0) && (TileScroller.offsetPixelY != 0)) {
			g.drawImage( TileScroller.tileImage,            -TileScroller.offsetPixelX - TileScroller.subTileX,             -TileScroller.offsetPixelY - TileScroller.subTileY,20);
			g.drawImage( TileScroller.tileImage, TileScroller.imageWidth - TileScroller.offsetPixelX - TileScroller.subTileX,             -TileScroller.offsetPixelY - TileScroller.subTileY,  20);
			g.drawImage( TileScroller.tileImage,            -TileScroller.offsetPixelX - TileScroller.subTileX,  TileScroller.imageHeight - TileScroller.offsetPixelY - TileScroller.subTileY,20);
			g.drawImage( TileScroller.tileImage, TileScroller.imageWidth - TileScroller.offsetPixelX - TileScroller.subTileX,  TileScroller.imageHeight - TileScroller.offsetPixelY - TileScroller.subTileY,20);
		} else if (TileScroller.offsetPixelX != 0) {
			g.drawImage( TileScroller.tileImage, -TileScroller.offsetPixelX - TileScroller.subTileX,-TileScroller.subTileY,20);
			g.drawImage( TileScroller.tileImage, TileScroller.imageWidth - TileScroller.offsetPixelX - TileScroller.subTileX,-TileScroller.subTileY,20);
		} else if (TileScroller.offsetPixelY != 0) {
			g.drawImage( TileScroller.tileImage, -TileScroller.subTileX,-TileScroller.offsetPixelY - TileScroller.subTileY,20);
			g.drawImage( TileScroller.tileImage,-TileScroller.subTileX, TileScroller.imageHeight - TileScroller.offsetPixelY - TileScroller.subTileY, 20);
		} else {
			g.drawImage( TileScroller.tileImage, -TileScroller.subTileX, -TileScroller.subTileY, 20);
		}
	}
	//</editor-fold>
}
