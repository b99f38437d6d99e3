/*
 * Reveals a string one character at a time near the bottom of the screen, adding one character
 * every 100 ms, and restarts the reveal after the whole string has shown. reset must run before
 * update or render, because it loads the text. update only raises flags, and render clears and
 * draws according to them. Leftover milliseconds are dropped at each tick.
 */
import javax.microedition.lcdui.Graphics;

public class CreditsScroller {
    private static int textIndex = 1;
    private static int elapsed = 0;
    private static String text = null;
    private static boolean needsRedraw = true;
    public static boolean fullRedraw = true;

    public static void reset() {
        fullRedraw = true;
        elapsed = 0;
        if (text == null) {
            text = ResourceLoader2.getString(570360082);
        }

        // This starts three characters short of the end: three ticks (300 ms) show the whole text,
        // and the fourth tick wraps back to one character.
        textIndex = text.length() - 3;
    }

    public static void update(int delta) {
        elapsed += delta;
        if (elapsed >= 100) {
            elapsed = 0;
            needsRedraw = true;
            ++textIndex;
            if (textIndex > text.length()) {
                textIndex = 1;
                fullRedraw = true;
            }
        }

    }

    public static void render(Graphics graphics) {
        if (fullRedraw) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            fullRedraw = false;
        }

        if (needsRedraw || fullRedraw) {
            GameStateMachine.font.drawChars(graphics, text.toCharArray(), 0, textIndex, (GameEngine.screenWidth - GameStateMachine.font.stringWidth(text)) / 2, GameEngine.screenHeight - GameStateMachine.font.getHeight() * 2, 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, 0);
            needsRedraw = false;
        }

    }
}
