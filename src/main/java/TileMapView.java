/*
 * Paints one animation frame repeatedly as a grid of tiles covering a viewWidth by viewHeight
 * rectangle at the origin, shifted by the fractional part of the scroll. The setters store size
 * and scroll here and forward ids, sequence and time to the shared SpriteAnimation; paint reads
 * that animation's bounds on every call to get the tile size. Nothing is drawn until both view
 * sizes are nonzero and visible is true.
 */
import javax.microedition.lcdui.Graphics;

public class TileMapView {
	private SpriteAnimation map;
	private int scrollX;
	private int scrollY;
	private int viewWidth;
	private int viewHeight;
	private boolean clipped;
	/**
	 * Set true in the constructor; when true, paint restores a full-screen clip after drawing.
	 */
	private boolean clipToScreen;
	public int originX;
	public int originY;
	public boolean visible;
	private int firstTileX;
	private int firstTileY;
	private int tileWidth;
	private int tileHeight;

	public TileMapView() {
		map = new SpriteAnimation();
		viewWidth = 0;
		viewHeight = 0;
		scrollX = 0;
		scrollY = 0;
		clipped = false;
		clipToScreen = true;
		visible = true;
	}

	public void setOrigin(int originX, int originY) {
		this.originX = originX;
		this.originY = originY;
	}

	public void paint(Graphics graphics, int x, int y) {
		if (viewWidth == 0 || viewHeight == 0 || !visible) {
			return;
		}
		// Tile size comes from the current frame's bounds, so a zero width or height would make
		// the divisions below throw.
		map.computeBounds();
		firstTileX = map.boundsBuffer[0];
		firstTileY = map.boundsBuffer[1];
		tileWidth = map.boundsBuffer[2] - map.boundsBuffer[0];
		tileHeight = map.boundsBuffer[3] - map.boundsBuffer[1];

		// Enough whole tiles to cover the view, one more for a partial tile, and one more when the
		// scroll has a fraction. Example: viewWidth 100, tileWidth 32, scrollX 1536 gives 3 + 1 +
		// 1 = 5 columns.
		int tilesX = viewWidth / tileWidth + (viewWidth % tileWidth != 0 ? 1 : 0) + (scrollX % 1024 != 0 ? 1 : 0);
		int tilesY = viewHeight / tileHeight + (viewHeight % tileHeight != 0 ? 1 : 0) + (scrollY % 1024 != 0 ? 1 : 0);

		firstTileX -= map.offsetX;
		firstTileY -= map.offsetY;

		// Keeps only the part of the scroll that toPixels then toFixed does not return, used to
		// shift the first tile by that fraction of a tile.
		int fracX = scrollX - Interpolator.toFixed(Interpolator.toPixels(scrollX));
		int fracY = scrollY - Interpolator.toFixed(Interpolator.toPixels(scrollY));
		// Scaling the fraction by the negated tile size shifts the whole grid back by that share
		// of one tile.
		int startX = originX + (-firstTileX) + Interpolator.toPixels(fracX * -tileWidth);
		int startY = originY + (-firstTileY) + Interpolator.toPixels(fracY * -tileHeight);

		// Clipping to the view keeps the extra partial tiles from drawing outside the rectangle.
		graphics.setClip(originX, originY, viewWidth, viewHeight);

		int rowY = 0;
		// Rows and columns step by exactly one tile size from the shifted start, so tiles join
		// without gaps.
		for (int row = 0; row < tilesY; row++) {
			int colX = 0;
			for (int col = 0; col < tilesX; col++) {
				map.paintAt(graphics, colX + startX, rowY + startY);
				colX += tileWidth;
			}
			rowY += tileHeight;
		}

		if (clipToScreen) {
			graphics.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		}
	}

	public void setViewWidth(int viewWidth) {
		if (this.viewWidth != viewWidth) {
			this.viewWidth = viewWidth;
		}
	}

	public void setViewHeight(int viewHeight) {
		if (this.viewHeight != viewHeight) {
			this.viewHeight = viewHeight;
		}
	}

	public void setGroupId(int groupId) {
		map.groupId = groupId;
	}

	public void setItemId(int itemId) {
		map.itemId = itemId;
	}

	public void selectSequence(int sequence) {
		map.startSequence(sequence, true, 0);
	}

	public void setScrollX(int scrollX) {
		this.scrollX = scrollX;
	}

	public void setScrollY(int scrollY) {
		this.scrollY = scrollY;
	}

	/**
	 * Resetting before advancing applies the given time from the start rather than adding it to
	 * the current position.
	 */
	public void setAnimationTime(int time) {
		map.reset();
		map.advance(time);
	}
}
