/*
 * Timed splash screen. start reads params, index 1 a background image resource (negative for none)
 * and index 2 the action to queue; update queues that action once 3 seconds pass or on a key
 * press, and render centres the image on black under the message HUD. stop drops the background
 * and slides the HUD out.
 */
import javax.microedition.lcdui.Graphics;

public class IntroScreen {
    static int[] params;
    static SpriteImage background;
    static int elapsedTime;

    static void update(int dt) {
        int prevTime = elapsedTime;
        elapsedTime += dt;

        // True only on the tick that crosses 3000 ms, so the timeout queues the action once.
        boolean shouldExit = prevTime < 3000 && elapsedTime >= 3000;

        MessageHud.update(dt);

        if (!isBusy()) {
            // The key path fires on any tick where key bit 0x1000000 is held without 0x400000.
            if (shouldExit || (KeyInput.isHeld(0x1000000) && !KeyInput.isHeld(0x400000))) {
                GameManager.queueAction(params[2]);
                if (params[2] == -2) {
                    SoundManager.prefetchSound(184549884);
                    SoundManager.playSound(184549884, false);
                }
            }
        }
    }

    static void render(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);

        if (background != null) {
            // Centred: a 200-wide image on a 240-wide screen lands at x 20.
            int imgX = (GameEngine.screenWidth - background.getWidth()) / 2;
            int imgY = (GameEngine.screenHeight - background.getHeight()) / 2;
            background.draw(graphics, imgX, imgY);
        }

        MessageHud.render(graphics);
    }

    static void start(int[] params) {
        IntroScreen.params = params;
        MessageHud.setLabels(0, 0);
        MessageHud.layoutLabels(false);
        MessageHud.headerShown = false;
        MessageHud.showMessage(-1);
        elapsedTime = 0;

        // Without a background, the header is shown at once and centered.
        if (params[1] >= 0) {
            background = new SpriteImage(ResourceLoader2.loadResource(params[1]));
        } else {
            MessageHud.headerShown = true;
            MessageHud.headerCentered = true;
        }

        ResourceLoader2.unload(params[1]);
    }

    public static boolean isBusy() {
        return false;
    }

    public static void stop() {
        if (params[2] == -2) {
            MessageHud.headerShown = true;
        }

        MessageHud.headerCentered = false;
        background = null;
        MessageHud.slideOut();
    }
}
