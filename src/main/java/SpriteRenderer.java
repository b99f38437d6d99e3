/*
 * Draws one ArchetypeStore sprite slot at an actor's position. Its settings in Actor.statData are
 * offsets at i+1 and i+2, frame at i+3, state at i+4 and sprite id at i+5.
 */
import javax.microedition.lcdui.Graphics;

final class SpriteRenderer {
    public static final void activate(Actor actor, int i) {
        // Only state 0 allocates and configures the slot, and deactivate releases it only in that
        // state. An id of 0 or the -32767 sentinel means no slot is held yet.
        if (getState(i) == 0) {
            int spriteId = getSpriteId(i);
            if (spriteId == 0 || spriteId == -32767) {
                spriteId = ArchetypeStore.allocSlot();
                setSpriteId(i, spriteId);
            }
            ArchetypeStore.setSlotIds(spriteId, getOffsetX(i), getOffsetY(i));
        }
    }

    public static final void render(Actor actor, int i, Graphics graphics) {
        // Map units carry 10 fractional bits: mapX 51200 is pixel 50, and with viewLeft 20 it
        // draws at 30.
        int pixelX = actor.getMapX() >> 10;
        int pixelY = actor.getMapY() >> 10;
        int screenX = pixelX - TileScroller.viewLeft;
        int screenY = pixelY - TileScroller.viewTop;
        if (actor.isVisible()) {
            ArchetypeStore.drawSlot(getSpriteId(i), screenX, screenY, getFrame(i), graphics);
        }
    }

    public static final void deactivate(Actor actor, int i) {
        int spriteId = getSpriteId(i);
        if (getState(i) == 0) {
            ArchetypeStore.releaseSlot(spriteId);
        }
        setSpriteId(i, -32767);
    }

    public static final int getOffsetX(int i) {
        return Actor.statData[i + 1];
    }

    public static final int getOffsetY(int i) {
        return Actor.statData[i + 2];
    }

    public static final int getFrame(int i) {
        return Actor.statData[i + 3];
    }

    public static final int getState(int i) {
        return Actor.statData[i + 4];
    }

    public static final int getSpriteId(int i) {
        return Actor.statData[i + 5];
    }

    public static final void setSpriteId(int i, int value) {
        Actor.statData[i + 5] = value;
    }
}
