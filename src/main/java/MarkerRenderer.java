/*
 * Draws a SlotPool marker for an actor component whose statData holds a mode at i+1 and a marker
 * id at i+2; an id of -1 means nothing is drawn.
 */
import javax.microedition.lcdui.Graphics;

final class MarkerRenderer {
    public static final void clearMarker(Actor actor, int i) {
        setMarkerId(i, -1);
    }

    public static final void render(Actor actor, int i, Graphics graphics) {
        int markerId = getMarkerId(i);
        if (markerId != -1) {
            int drawX = 0;
            int drawY = 0;
            // Mode 1 pins the marker to the screen center. Any other mode follows the actor,
            // converting map units to pixels with a 10-bit shift and subtracting the view origin.
            if (getMode(i) == 1) {
                drawX = GameEngine.screenWidth >> 1;
                drawY = GameEngine.screenHeight >> 1;
            } else {
                int pixelX = actor.getMapX() >> 10;
                int pixelY = actor.getMapY() >> 10;
                drawX = pixelX - TileScroller.viewLeft;
                drawY = pixelY - TileScroller.viewTop;
            }
            SlotPool.drawSlot(graphics, markerId, drawX, drawY);
        }
    }

    public static final void onExit(Actor actor, int i) {
    }

    public static final int getMode(int i) {
        return Actor.statData[i + 1];
    }

    public static final int getMarkerId(int i) {
        return Actor.statData[i + 2];
    }

    public static final void setMarkerId(int i, int value) {
        Actor.statData[i + 2] = value;
    }
}
