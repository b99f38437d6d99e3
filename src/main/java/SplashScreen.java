/*
 * Plays a logo intro in phases driven by a millisecond timer. The logo slides in from the right
 * while bouncing, is uncovered in widening strips, then held. After that, finish drops the image,
 * stops the sound and queues action 16. start must run before update, since phase 0 reads the logo
 * size.
 */
import javax.microedition.lcdui.Graphics;

public class SplashScreen {
    private static SpriteImage logoImage;
    private static int logoX;
    private static int logoY;
    private static int phase;
    private static int timer;

    public static void reset() {
    }

    public static void update(int delta) {
        boolean finished = false;
        // Each step is capped at 200 ms, so a long stall advances the timer by at most 200 ms.
        timer += Math.min(delta, 200);
        if (phase == 0) {
            int centerX = GameEngine.screenWidth + logoImage.getWidth() >> 1;
            int centerY = (GameEngine.screenHeight - logoImage.getHeight()) / 2;
            if (timer > 1500) {
                phase = 1;
                timer = 0;
            } else {
                int wobble = timer % 500 - 250;
                // wobble runs from -250 to 249, so logoY is centerY at each 500 ms boundary and 0
                // midway, giving three bounces.
                logoY = centerY * (wobble * wobble) / 62500;
                // The logo slides from x equal to the screen width to centered. For example, width
                // 240 and logo width 100 give centerX 170, with logoX at 240 at 0 ms, 155 at 750
                // ms and 70 at 1500 ms.
                logoX = GameEngine.screenWidth - centerX + centerX * (1500 - timer) / 1500;
            }
        } else if (phase == 1) {
            if (timer >= 500) {
                phase = 2;
                timer = 0;
            }
        } else if (phase == 2 && timer > 2100) {
            finished = true;
        }

        // Holding one key while a second key is not held skips straight to finish.
        if (finished || KeyInput.isHeld(16777216) && !KeyInput.isHeld(4194304)) {
            finish();
        }

    }

    private static void finish() {
        logoImage = null;
        SoundManager.stopSound();
        GameManager.queueAction(16);
        phase = 4;
    }

    public static void render(Graphics graphics) {
        if (logoImage != null) {
            if (phase == 0) {
                logoImage.drawRegionAt(graphics, 0, 0, 60, logoImage.getHeight(), 0, logoX, logoY, 0);
            } else if (phase == 1) {
                int width = 60;
                if (timer > 250) {
                    width += 19;
                }

                logoImage.drawRegionAt(graphics, 0, 0, width, logoImage.getHeight(), 0, logoX, logoY, 0);
            } else {
                logoImage.draw(graphics, logoX, logoY);
            }
        }

    }

    public static void start(int[] unused) {
        logoImage = new SpriteImage(ResourceLoader.loadResource(33554953));
        phase = 0;
        timer = 0;
        ResourceLoader2.unload(33554953);
        update(0);
        SoundManager.playSound(184549888, false);
    }

    public static boolean isFinished() {
        return false;
    }

    public static void onExit() {
    }
}
