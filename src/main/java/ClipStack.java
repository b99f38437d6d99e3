/*
 * Saves and restores the Graphics clip rectangle on one shared static stack, and fills or clips to
 * the full screen size taken from GameEngine. Each popClip needs a matching earlier pushClip,
 * because popping an empty Stack throws.
 */
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public class ClipStack {
    public static Stack stack = new Stack();

    public static void fillBackground(Graphics graphics, int rgb){
        graphics.setColor(rgb);
        graphics.fillRect(0,0, GameEngine.screenWidth, GameEngine.screenHeight);
    }

    public static void pushClip(Graphics graphics){
        stack.push(new int[]{
                graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()
        });
    }

    public static void popClip(Graphics graphics){
        int[] data = (int[]) stack.pop();
        graphics.setClip(data[0], data[1], data[2], data[3]);
    }

    public static void resetClip(Graphics graphics){
        graphics.setClip(0,0, GameEngine.screenWidth, GameEngine.screenHeight);
    }
}
