import javax.microedition.lcdui.Graphics;

/**
 * Panel frame renderer and animator.
 *
 * <p>Draws a nine-slice scalable panel border around a content area,
 * using an 8-tile frame image (corners and edges) and a solid fill.
 * Supports open/close animations with three-phase tweening.</p>
 *
 * <p>Frame layout (frameImage tile indices):</p>
 * <pre>
 *   [0] Top-left corner    [1] Top-right corner
 *   [2] Bottom-left corner [3] Bottom-right corner
 *   [4] Top edge           [5] Left edge
 *   [6] Right edge         [7] Bottom edge
 * </pre>
 *
 * <p>Open animation phases: 0 (512 to 1110), 1 (1110 to 1090),
 * 2 (1090 to 1024).</p>
 */
public class PanelFrame {

    public static SpriteImage frameImage;
    public static int borderColor;
    public static int padding;
    public static boolean visible;
    public static int x;
    public static int y;
    public static int width;
    public static int height;

    private static Tween[] frameStates;

    public static void init()
    {
        width = 0;
        height = 0;
        frameImage = null;
        borderColor = 0;
        visible = true;
        // Tweens exist only after init, so update and the start methods require it first; x, y and
        // padding are not reset here.
        frameStates = new Tween[3];
        for (int i = 0; i < 3; i++)
        {
            frameStates[i] = new Tween();
        }
    }

    /**
     * Always ready.
     */
    public static final boolean isReady()
    {
        return true;
    }

    /**
     * Draw the nine-slice frame.
     *
     * <p>Nothing is drawn when there is no image or the frame is hidden.</p>
     */
    public static void drawFrame(Graphics graphics)
    {
        if (frameImage == null || !visible)
        {
            return;
        }
        int tileSize = frameImage.getWidth();
        int paddedWidth = width;
        int paddedHeight = height;
        // paddedWidth and paddedHeight equal width and height, so both centering offsets are zero
        // and drawing starts at (x, y).
        int drawLeft = x + (width - paddedWidth) / 2;
        int drawTop = y + (height - paddedHeight) / 2;
        // Tiles are stacked vertically in one image column: tile n starts at source y n*tileSize,
        // so the tile size is the image width. Anchor 20 is TOP|LEFT.
        frameImage.drawRegionAt(graphics, 0, 0, tileSize, tileSize, 0, drawLeft, drawTop, 20);
        frameImage.drawRegionAt(graphics, 0, tileSize, tileSize, tileSize, 0, drawLeft + paddedWidth - tileSize, drawTop, 20);
        frameImage.drawRegionAt(graphics, 0, tileSize * 2, tileSize, tileSize, 0, drawLeft, drawTop + paddedHeight - tileSize, 20);
        frameImage.drawRegionAt(graphics, 0, tileSize * 3, tileSize, tileSize, 0, drawLeft + paddedWidth - tileSize, drawTop + paddedHeight - tileSize, 20);
        // Edges between the corners are tiled; e.g. width 50 with 8-pixel tiles gives (50-16)/8 =
        // 4 full tiles and a 2-pixel remainder drawn as a cropped tile.
        int numHorizontal = (paddedWidth - tileSize * 2) / tileSize;
        int numVertical = (paddedHeight - tileSize * 2) / tileSize;
        int remainderHorizontal = paddedWidth - tileSize * 2 - numHorizontal * tileSize;
        int remainderVertical = paddedHeight - tileSize * 2 - numVertical * tileSize;
        for (int i = 0; i < numHorizontal; i++)
        {
            frameImage.drawRegionAt(graphics, 0, tileSize * 4, tileSize, tileSize, 0, drawLeft + tileSize + i * tileSize, drawTop, 20);
            frameImage.drawRegionAt(graphics, 0, tileSize * 7, tileSize, tileSize, 0, drawLeft + tileSize + i * tileSize, drawTop + paddedHeight - tileSize, 20);
        }
        for (int j = 0; j < numVertical; j++)
        {
            frameImage.drawRegionAt(graphics, 0, tileSize * 5, tileSize, tileSize, 0, drawLeft, drawTop + j * tileSize + tileSize, 20);
            frameImage.drawRegionAt(graphics, 0, tileSize * 6, tileSize, tileSize, 0, drawLeft + paddedWidth - tileSize, drawTop + j * tileSize + tileSize, 20);
        }
        if (remainderHorizontal > 0)
        {
            frameImage.drawRegionAt(graphics, 0, tileSize * 4, remainderHorizontal, tileSize, 0, drawLeft + tileSize + numHorizontal * tileSize, drawTop, 20);
            frameImage.drawRegionAt(graphics, 0, tileSize * 7, remainderHorizontal, tileSize, 0, drawLeft + tileSize + numHorizontal * tileSize, drawTop + paddedHeight - tileSize, 20);
        }
        if (remainderVertical > 0)
        {
            frameImage.drawRegionAt(graphics, 0, tileSize * 5, tileSize, remainderVertical, 0, drawLeft, drawTop + tileSize + numVertical * tileSize, 20);
            frameImage.drawRegionAt(graphics, 0, tileSize * 6, tileSize, remainderVertical, 0, drawLeft + paddedWidth - tileSize, drawTop + tileSize + numVertical * tileSize, 20);
        }
        graphics.setColor(borderColor);
        // The fill covers only the interior inside the border tiles; below 2*tileSize in either
        // dimension its size is zero or negative and nothing is filled.
        graphics.fillRect(drawLeft + tileSize, drawTop + tileSize, paddedWidth - tileSize * 2, paddedHeight - tileSize * 2);
    }

    /**
     * Get the frame tile width.
     */
    public static int getFrameWidth()
    {
        // Requires frameImage to be set; unlike drawFrame this does not check for null.
        return frameImage.getWidth();
    }

    /**
     * Update tween animations.
     */
    public static void update(int tick)
    {
        // Only frameStates[0] receives ticks; phases 1 and 2 are reached only through the setNext
        // links set by the start methods.
        frameStates[0].update(tick);
    }

    /**
     * Start open animation (phase 0 -> 1 -> 2).
     */
    public static void startOpenAnimation()
    {
        // Each phase begins where the previous one ends: 512 rises past 1024 to 1110, dips to
        // 1090, then settles on 1024.
        frameStates[0].start(512, 1110, 4000, 0);
        frameStates[1].start(1110, 1090, 4200, 0);
        frameStates[2].start(1090, 1024, 4200, 0);
        frameStates[0].setNext(frameStates[1]);
        frameStates[1].setNext(frameStates[2]);
        // Clearing the last link ends the chain, so a link left by an earlier animation cannot
        // continue it.
        frameStates[2].setNext(null);
    }

    /**
     * Start close animation (the open values in reverse, phase 0 -> 1 -> 2).
     */
    public static void startCloseAnimation()
    {
        // Close runs the open endpoints backwards and ends at 512; the 4000 and 4200 durations
        // swap places to match.
        frameStates[0].start(1024, 1090, 4200, 0);
        frameStates[1].start(1090, 1110, 4200, 0);
        frameStates[2].start(1110, 512, 4000, 0);
        frameStates[0].setNext(frameStates[1]);
        frameStates[1].setNext(frameStates[2]);
        frameStates[2].setNext(null);
    }
}
