/*
 * Scrolls wrapped text upward through a black band, driven by timeline keyframes. update takes the
 * keyframe at or before the current time. When that keyframe turns visible, the text is fetched,
 * wrapped to the screen width less 30, and the string is unloaded. While it stays visible, the
 * scroll position is interpolated toward the next keyframe. draw fills the band and draws each
 * wrapped line centred, clipped to the band.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Timeline track that scrolls wrapped text in a black band. Keyframe fields are reused: frameEnd
 * is a line count, looping picks top or bottom, and frameStart picks the text.
 */
public class ScrollTextPanel extends AnimationBase {

    FollowerPoint[] items;
    FollowerPoint current;
    int lineCount;
    boolean wasVisible;
    boolean anchoredTop;
    int scrollPos;
    int scrollTop, scrollHeight;
    String text;

    char[][] lines;

    //-- construction / initialization --------------------------------------
    public ScrollTextPanel() {
    }

    //-- interface ----------------------------------------------------------
    public void load(Timeline scene, DataInputStream in) throws IOException {

        this.scene = scene;
        current = null;

        // Stream layout: an item count, then for each item an int value, an unsigned short line
        // count, and three bytes for top anchoring, visibility and text index.
        final int itemCount = in.readUnsignedShort();
        items = new FollowerPoint[itemCount];

        for (int i = 0; i < itemCount; ++i) {
            items[i] = new FollowerPoint();
            items[i].value = in.readInt();
            items[i].frameEnd = in.readUnsignedShort();
            items[i].looping = in.readUnsignedByte() != 0;
            items[i].visible = in.readUnsignedByte() != 0;
            items[i].frameStart = in.readUnsignedByte();
        }
    }

    //-- update / animation -------------------------------------------------
    public void onReset() {
    }

    public void update(final int ms, final int gridTime) {

        if (!scene.isVisible()) {
            current = null;
            return;
        }

        findKeyframes(gridTime, items);

        final FollowerPoint prev = (FollowerPoint) prevKeyframe;
        final FollowerPoint next = (FollowerPoint) nextKeyframe;

        if (prev == null) {
            current = null;
            return;
        }

        current = prev;

        // Wrapping happens only on the change from hidden to visible, so the wrapped lines are
        // reused for the rest of the visible run.
        if (!wasVisible && prev.visible) {

            text = ResourceLoader2.getString(570360134 + prev.frameStart);
            lines = GameStateMachine.font.wrapText(text, GameEngine.screenWidth - 30);

            text = null;
            ResourceLoader2.unload(570360134 + prev.frameStart);
        } else if (wasVisible && !prev.visible) {
            text = null;
            lines = null;
        }

        wasVisible = prev.visible;

        lineCount = prev.frameEnd;
        anchoredTop = prev.looping;

        // Line spacing is the font height minus 10, tighter than the font height used to size the
        // band.
        final int scrollStep = GameStateMachine.font.getHeight() - 5 * 2;

        if (current.looping) {
            scrollTop = 0;
            scrollHeight = GameStateMachine.font.getHeight() * current.frameEnd;
        } else {
            // A bottom band starts at screenHeight minus spacing times line count. With height
            // 320, font height 20 and 4 lines, it starts at 280 and is 80 high.
            scrollTop = GameEngine.screenHeight - scrollStep * current.frameEnd;
            scrollHeight = GameStateMachine.font.getHeight() * current.frameEnd;
        }

        if (wasVisible) {
            final int lt = interpolationFactor(gridTime, prev, next);
            final int scrollFrom = (scrollTop + scrollHeight) << 10;
            // Text moves from the band bottom to the band top minus the height of all wrapped
            // lines, so it starts below the band and leaves above it. Values are shifted by 10 for
            // the interpolation. Example: a band at 0 with height 80, spacing 10 and 12 lines runs
            // from 80 to -120.
            final int scrollTo = (scrollTop - scrollStep * lines[1].length) << 10;

            scrollPos = Interpolator.lerp(scrollFrom, scrollTo, lt);
            scrollPos >>= 10;
        }
    }

    public void draw(final Graphics g, final int x, final int y) {

        if (current == null || !wasVisible) {
            return;
        }

        ResourceLoader2.getString(570360134 + current.frameStart);
        final int scrollStep = GameStateMachine.font.getHeight() - 5 * 2;

        g.setColor(0);
        g.fillRect(0, scrollTop, GameEngine.screenWidth, scrollHeight);

        g.setColor(0xffffff);

        int lty = scrollPos;

        // lines holds the characters at [0], per-line offsets at [1] and per-line lengths at [2].
        final char[] text = lines[0];
        final char[] offsets = lines[1];
        final char[] lengths = lines[2];

        for (int i = 0; i < offsets.length; ++i) {

            final char o = offsets[i];
            final char length = lengths[i];

            GameStateMachine.font.drawChars(g, text, o, length, (GameEngine.screenWidth >> 1), lty, 0, scrollTop, GameEngine.screenWidth, scrollHeight, Graphics.TOP | Graphics.HCENTER);

            lty += scrollStep;
        }
    }
}
