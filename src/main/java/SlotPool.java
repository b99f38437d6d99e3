/*
 * Keeps up to six Timeline objects in fixed slots, filled in order by add and started by
 * updateAll. init must run before add, and release drops them all. updateSlot advances one slot
 * and reports it done when its timeline has looped, or when either of two keys is pressed more
 * than 300 ms after the last reset.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Pool of the level's scene timelines.
 */
public class SlotPool {

    public static Timeline[] slots = null;
    public static int count = 0;
    public static long lastTime = -1;

    public static final void init() {
        slots = new Timeline[6];

        for (int i = 0; i < 6; ++i) {
            slots[i] = new Timeline();
        }
    }

    public static final void release() {
        count = 0;
        slots = null;
    }

    public static final void add(int resourceId) {
        if (count < 6) {
            // A resource id already held is ignored, and any add beyond six slots is dropped.
            if (indexOf(resourceId) != -1) return;
            slots[count++].load(resourceId);
        }
    }

    public static final void updateAll() {
        for (int i = 0; i < count; ++i) {
            if (!slots[i].started) {
                slots[i].begin();
            }
        }
    }

    public static final int indexOf(int resourceId) {
        for (int i = 0; i < count; ++i) {
            if (slots[i].resourceId == resourceId) return i;
        }

        return -1;
    }

    public static final void reset(int slotIndex) {
        // Records the time from which updateSlot's 300 ms key delay is measured.
        lastTime = System.currentTimeMillis();
        slots[slotIndex].x = 0;
        slots[slotIndex].y = 0;
        slots[slotIndex].rewind();
    }

    public static final void setLooping(int slotIndex, boolean loop) {
        slots[slotIndex].loop = loop;
    }

    public static final boolean updateSlot(int ticks, int slotIndex) {
        slots[slotIndex].update(ticks);

        if (KeyInput.isPressed(4194304) || KeyInput.isPressed(16777216)) {
            if (System.currentTimeMillis() - lastTime > 300) {
                KeyInput.clearHeld();
                KeyInput.activeKeys = 0;
                return true;
            }
        }

        return slots[slotIndex].isLooped();
    }

    public static final void drawSlot(Graphics graphics, int slotIndex, int x, int y) {
        slots[slotIndex].paint(graphics, x, y);
    }
}
