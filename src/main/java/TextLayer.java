/*
 * Draws an animated line of text inside a Timeline scene. load reads the keyframes; update
 * interpolates the drawing offset and the number of characters shown between the keyframes around
 * the current time; draw shows the keyframe's string in full or as a prefix. FollowerPoint fields
 * are reused: frameEnd carries the character count and frameStart selects the string.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class TextLayer extends AnimationBase {
    FollowerPoint[] keyframes;
    FollowerPoint current;
    int offsetX, offsetY;
    int charCount;
    boolean visible;

    public void load(Timeline scene, DataInputStream is) throws IOException {
        this.scene = scene;
        this.current = null;
        // Each keyframe record is an int value, short x, short y, unsigned short character count,
        // a visibility byte (nonzero means visible) and an unsigned byte string index: 12 bytes.
        int count = is.readUnsignedShort();
        keyframes = new FollowerPoint[count];

        for (int i = 0; i < count; i++) {
            keyframes[i] = new FollowerPoint();
            keyframes[i].value = is.readInt();
            keyframes[i].x = is.readShort();
            keyframes[i].y = is.readShort();
            keyframes[i].frameEnd = is.readUnsignedShort();
            keyframes[i].visible = is.readUnsignedByte() != 0;
            keyframes[i].frameStart = is.readUnsignedByte();
        }
    }

    public void onReset() {
    }

    public void update(int delta, int time) {
        // Clearing current while the scene is hidden makes draw skip this layer.
        if (!scene.isVisible()) {
            current = null;
            return;
        }
        findKeyframes(time, keyframes);
        FollowerPoint prev = (FollowerPoint) prevKeyframe;
        FollowerPoint next = (FollowerPoint) nextKeyframe;
        if (prev == null) {
            current = null;
            return;
        }
        current = prev;
        int t = interpolationFactor(time, prev, next);
        // Visibility is not interpolated; it follows the earlier keyframe.
        visible = prev.visible;
        // Values are shifted left 10 bits before interpolating and right 10 bits afterwards, so
        // fractions are kept during interpolation and truncated at the end; for example, 10752
        // shifts back to 10.
        offsetX = Interpolator.interpolate(prev.x << 10, next.x << 10, t);
        offsetY = Interpolator.interpolate(prev.y << 10, next.y << 10, t);
        offsetX = offsetX >> 10;
        offsetY = offsetY >> 10;
        charCount = Interpolator.interpolate(prev.frameEnd << 10, next.frameEnd << 10, t);
        charCount = charCount >> 10;
    }

    public void draw(Graphics g, int x, int y) {
        if (current == null) {
            return;
        }
        
        if (!visible) {
            return;
        }
        
        // The string id is a fixed base plus the keyframe's string index.
        String text = ResourceLoader2.getString(570360134 + current.frameStart);
        x += scene.x + offsetX;
        y += scene.y + offsetY;
        
        // A count at or above the string's length draws the whole string; otherwise only the first
        // charCount characters are drawn, with the screen size and anchor 20 (Graphics.TOP |
        // Graphics.LEFT) passed to drawChars.
        if (charCount >= text.length()) {
            GameStateMachine.font.drawText(g, text, x, y);
        } else {
            GameStateMachine.font.drawChars(g, text.toCharArray(), 0, charCount, x, y, 0,0,GameEngine.screenWidth,GameEngine.screenHeight, 20);
        }
    }
}
