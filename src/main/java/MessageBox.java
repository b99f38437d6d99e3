/*
 * Shows one text as a full-screen message. show lays the text into a reusable rectangle the size
 * of the screen minus one font line, and plays a sound. update advances the text until
 * TextScroller reports finished, then clears keys and sends action 231 to the focused actor. paint
 * draws a black background and the text, plus a prompt string during the second half of each timer
 * cycle.
 */
import javax.microedition.lcdui.Graphics;

public class MessageBox {
    private static boolean active;
    private static int windowId;
    private static int timer;

    static {
        windowId = -1;
        timer = 0;
    }

    public static void show(int textId) {
        active = true;
        timer = 0;
        // The rectangle id is allocated on the first show and reused after that.
        if (windowId == -1) {
            windowId = RectPool.allocateId();
        }

        RectPool.setRect(windowId, 0, 0,
                GameEngine.screenWidth, GameEngine.screenHeight - GameStateMachine.font.getHeight());
        TextScroller.startText(ResourceLoader2.getString(textId), windowId, true, false, true, false);
        ResourceLoader2.unload(textId);
        TimedEventQueue.playSound(184549846, true);
    }

    public static void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        TextScroller.paintText(g);
        if (timer > 200) {
            BitmapFont font = GameStateMachine.font;
            String text = ResourceLoader2.getString(570360318);
            int x = (GameEngine.screenWidth - font.stringWidth(text)) / 2;
            int y = GameEngine.screenHeight - font.getHeight();
            font.drawText(g, text, x, y);
        }
    }

    public static void update(int dt) {
        if (active) {
            active = !TextScroller.finished;
            TextScroller.updateText(dt);
            if (!active) {
                KeyInput.clearHeld();
                KeyInput.activeKeys = 0;
                CharacterManager.applyActionToCharacter(GameController.focusActorId, 231);
            }
        }

        // Each call adds at most 200 to the timer, and the timer wraps past 400, so the prompt
        // shows during roughly half of each cycle; for example, 390 plus a dt of 30 gives 420,
        // which resets to 0.
        timer += Math.min(200, dt);
        if (timer > 400) {
            timer = 0;
        }
    }

    public static boolean isActive() {
        return active;
    }
}
