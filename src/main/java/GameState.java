import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 *
 * GameState - entry point and main loop controller.
 *
 */
public final class GameState {

    /**
     * Index 2 is the demo flag and index 0 the upsell flag; both are set only when the wap type
     * property is "2".
     */
    public static final boolean[] featureFlags = new boolean[3];

    public static GameCanvas canvas;

    public static COD6 midlet;

    /**
     * Largest gap between ticks, in milliseconds, before the loop stops input and audio; 0 turns
     * the check off.
     */
    private static int idleThresholdMillis = 0;

    public static Thread[] workers = new Thread[9];
    public static int workerIndex;

    /**
     * Set on every unpaused tick and cleared once the frame reaches the screen, so a frame is
     * never blitted twice.
     */
    private static boolean repaintPending = true;
    /**
     * Starts true, so the loop only sleeps until resumeGame clears it.
     */
    private static boolean paused = true;
    /**
     * Set by pauseGame so a stale back buffer is not drawn; cleared at the start of each tick.
     */
    private static boolean frameSkipped = false;

    private static boolean useDoubleBuffer;
    private static Graphics backGraphics = null;

    public static String pendingUrl = null;
    public static Display display;

    /** Screen height */
    public static int screenHeight;
    public static int halfHeight;

    /** Screen width */
    public static int screenWidth;
    public static int halfWidth;

    /**
     * Start of the previous tick; resumeGame resets it so paused time never shows up as a frame
     * delta.
     */
    private static long lastTickMillis;
    // delta of the previous frame in milliseconds
    private static long frameTimeMillis;
    private static long elapsedMillis;
    private static int gcCounter;

    /**
     * With 0 the loop never sleeps, since 0 - loopMillis is at most -10 and clamps to 0; any other
     * value sleeps 100 ms per tick.
     */
    public static int idleMode = 0;
    /**
     * The thread allowed to run the loop; clearing or replacing it ends the current loop after its
     * tick.
     */
    private static Thread gameThread;
    private static Thread runningThread;

    // relates to "Glu-Demo-URL" in the midlet properties
    public static String demoUrl;
    public static String unusedString;
    public static int demoPlayLimit;
    public static int demoPlaysLeft;
    public static int demoTimeLimit;
    public static int unusedInt;
    public static int demoGameLimit;
    public static String wapType;
    public static String upsellUrl;
    public static boolean cheatsEnabled;

    public static boolean ignoreNotify = true;

    /**
     * Makes the next paint run Renderer2 once before the scene; pauseGame sets it again.
     */
    public static boolean firstFrame = true;
    /**
     * When set, the next tick skips the idle check once; every tick clears it.
     */
    public static boolean idleSkipped = false;

    public static void collectGarbage() {
        System.gc();
    }

    /**
     * Needs midlet set first. Only the canvas variance is read here, because setScreenSize needs
     * it. useDoubleBuffer is set only by loadConfig(false), so no back buffer is made here unless
     * that already ran.
     */
    public static GameCanvas initCanvas() {
        // generally more a one-shot init
        canvas = new GameCanvas();
        display = Display.getDisplay(midlet);
        loadConfig(true);
        setScreenSize(canvas.getWidth(), canvas.getHeight());
        return canvas;
    }

    public static boolean releaseAllKeys = false;
    public static boolean noSound = false;
    public static boolean noVibration = false;
    private static int canvasVariance;
    public static String appVersion;
    
    /**
     * load optional components and configs from midlet props.
     * includes things such as keyboard/drawing/sound/etc
     * 
     * @param keysOnly if true, only the canvas variance is read; otherwise
     *                 keys, locale, sound, vibration and the rest
     */
    public static void loadConfig(boolean keysOnly) {
        boolean bool;
        if (keysOnly) {
            canvasVariance = Integer.parseInt(midlet.getProperty("Glu-Canvas-Variance", "0"));

        } else {
            appVersion = midlet.getProperty("MIDlet-Version", "1.0.0");
            String propStr;
            // Space separated integers, accepted only in an even count, e.g. "1 2 3 4"; an odd
            // count or any parse error leaves KeyHandler.keyMap unchanged.
            if ((propStr = midlet.getProperty("Glu-Key-Trans", null)) != null
                    && !propStr.equals("")) {
                try {
                    String[] tokens;
                    if (((tokens = StringUtils.split(propStr, ' ')).length & 1) == 0) {
                        int[] array = new int[tokens.length];
                        for (int i = 0; i < array.length; ++i) {
                            array[i] = Integer.parseInt(tokens[i]);
                        }
                        KeyHandler.keyMap = array;
                    }
                } catch (Exception exception) {
                }
            }
            // Defaults apply only when a property is absent; a non-numeric value throws
            // NumberFormatException to the caller.
            KeyHandler.keyPrev = Integer.parseInt(midlet.getProperty("Glu-Left-Key-Code", String.valueOf(21)));
            KeyHandler.keyNext = Integer.parseInt(midlet.getProperty("Glu-Right-Key-Code", String.valueOf(22)));
            KeyHandler.keyMenu = Integer.parseInt(midlet.getProperty("Glu-Back-Key-Code", String.valueOf(-8)));
            bool = false;
            boolean bool2 = false;
            // If the second read throws, the first flag keeps its parsed value and the second
            // stays false.
            try {
                bool = StringUtils.toBoolean(midlet.getProperty("Glu-Softkey-Reverse", null));
                bool2 = StringUtils.toBoolean(midlet.getProperty("Glu-Command-Reverse", null));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            KeyHandler.init(bool, bool2);

            KeyHandler.rightMargin = Integer.parseInt(midlet.getProperty("Glu-Left-Key-Offset", "5"));
            KeyHandler.leftMargin = Integer.parseInt(midlet.getProperty("Glu-Right-Key-Offset", "5"));
            if ((wapType = midlet.getProperty("Glu-Wap-Type", "0")).equals("2")) {
                featureFlags[2] = StringUtils.toBoolean(midlet.getProperty("Glu-Demo-Enabled", null));
                if (featureFlags[2]) {
                    // These writes change the shared table objects, so getTable sees them in both
                    // table sets.
                    CommandTables.commandTableA[9] = 570360233;
                    CommandTables.commandTableB[16] = -8;
                    demoUrl = midlet.getProperty("Glu-Demo-URL", null);
                    midlet.getProperty("Glu-Demo-Text", null);
                    Scene.labels[3] = midlet.getProperty("Glu-Demo-Menu", null);
                    demoPlayLimit = Integer.parseInt(midlet.getProperty("Glu-Demo-Play-Limit", "0"));
                    // Given in seconds, stored in milliseconds: "30" becomes 30000.
                    demoTimeLimit = Integer.parseInt(midlet.getProperty("Glu-Demo-Time-Limit", "0")) * 1000;
                    demoGameLimit = Integer.parseInt(midlet.getProperty("Glu-Demo-Game-Limit", "0"));
                    // With all three limits 0 the demo falls back to a single game, so some limit
                    // always applies.
                    if (demoPlayLimit == 0 && demoTimeLimit == 0 && demoGameLimit == 0) {
                        demoGameLimit = 1;
                    }
                }
                if (featureFlags[0] = StringUtils.toBoolean(midlet.getProperty("Glu-Upsell-Enabled", null))) {
                    upsellUrl = midlet.getProperty("Glu-Upsell-URL", null);
                }
            }
            ignoreNotify = StringUtils.toBoolean(midlet.getProperty("Glu-Ignore-Notify", null));
            noSound = StringUtils.toBoolean(midlet.getProperty("Glu-No-Sound", null));
            AudioControl.initialVolume = Integer.parseInt(midlet.getProperty("Glu-Sound-Volume-Initial", "-1"));
            AudioControl.cpetEnabled = StringUtils.toBoolean(midlet.getProperty("Glu-Sound-CPET", "true"));

            noVibration = StringUtils.toBoolean(midlet.getProperty("Glu-No-Vibration", null));
            useDoubleBuffer = StringUtils.toBoolean(midlet.getProperty("Glu-Use-Double-Buffer", null));

            String propStr2;
            // Expects "width,height", e.g. "176,208"; any other token count is ignored, and a
            // valid pair forces double buffering. If only the height fails to parse, the width
            // override stays. Overrides take effect on the next setScreenSize.
            if ((propStr2 = midlet.getProperty("Glu-screen-size", null)) != null) {
                try {
                    String[] tokens2;
                    if ((tokens2 = StringUtils.split(propStr2, ',')).length == 2) {
                        GameState.screenOverrideWidth = Integer.parseInt(tokens2[0]);
                        GameState.screenOverrideHeight = Integer.parseInt(tokens2[1]);
                        useDoubleBuffer = true;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            releaseAllKeys = StringUtils.toBoolean(midlet.getProperty("Glu-Release-All-Keys", null));
            
            cheatsEnabled = StringUtils.toBoolean(midlet.getProperty("Glu-Cheats-Enable", null));
            StringTable.testLocalisation = StringUtils.toBoolean(midlet.getProperty("Glu-Test-Localisation", null));

            idleThresholdMillis = Integer.parseInt(midlet.getProperty("Glu-Idle-Threshold", "0"));
            StringTable.setLocale(midlet.getProperty("Glu-Locale", null));
        }
    }

    /**
     * Record 0 starts with the sound flag; an IOException deletes the record, and a missing or
     * unreadable record leaves sound off.
     */
    public static void loadSavedState() {
        boolean readSuccess = false;
        ByteArrayInputStream byteIn = null;
        DataInputStream dataIn = null;
        try {
            if (RecordStore.hasRecord(0)) {
                byte[] byteTemp = RecordStore.readRecord(0, 1);
                byteIn = new ByteArrayInputStream(byteTemp);
                dataIn = new DataInputStream(byteIn);
                AudioControl.soundEnabled = dataIn.readBoolean();
                readSuccess = true;
            }
        }
        catch (IOException exio) {
            RecordStore.deleteRecord(0);
            exio.printStackTrace();
        } finally {
            try {
                if (byteIn != null) {
                    byteIn.close();
                }
                if (dataIn != null) {
                    dataIn.close();
                }
            } catch (IOException exio2) {
            }
        }
        if (!readSuccess) {
            AudioControl.soundEnabled = false;
        }
        if (featureFlags[2]) {
            if (RecordStore.hasRecord(2)) {
                // First byte of record 2 is the remaining play count, read signed (-128 to 127);
                // without the record the full play limit is used.
                demoPlaysLeft = RecordStore.readRecord(2, 1)[0];
            } else {
                demoPlaysLeft = demoPlayLimit;
            }
        }
    }

    /**
     * Record 0 is always written as 512 bytes: one boolean byte then 511 zero bytes. On
     * IOException nothing is written.
     */
    public static void saveState() {
        ByteArrayOutputStream byteOut = null;
        DataOutputStream dataOut = null;
        try {
            byteOut = new ByteArrayOutputStream(512);
            dataOut = new DataOutputStream(byteOut);
            dataOut.writeBoolean(AudioControl.soundEnabled);
            int size = 512 - byteOut.size();
            while (size-- > 0) {
                byteOut.write(0);
            }
            byteOut.close();
            RecordStore.writeRecord(0, 1, byteOut.toByteArray());
        } catch (IOException exio) {
            exio.printStackTrace();
        } finally {
            try {
                if (byteOut != null) {
                    byteOut.close();
                }
                if (dataOut != null) {
                    dataOut.close();
                }
            } catch (IOException exio2) {
            }
        }
    }

    private static int screenOverrideWidth = 0;
    private static int screenOverrideHeight = 0;

    /**
     * Applies the canvas variance and any configured screen size override,
     * and reallocates the back buffer when the screen grows.
     */
    public static void setScreenSize(int screenWidth, int screenHeight) {
        // Variance is added before the overrides, so an override replaces it: height 200 with
        // variance 8 gives 208, an override of 220 gives 220.
        screenHeight += canvasVariance;
        if (screenOverrideWidth > 0) {
            screenWidth = screenOverrideWidth;
        }
        if (screenOverrideHeight > 0) {
            screenHeight = screenOverrideHeight;
        }
        // Compared with the previous size before the fields below change; the buffer is only
        // reallocated when it grows, so shrinking keeps the larger image.
        if (useDoubleBuffer && (backBuffer == null || screenHeight > GameState.screenHeight
                || screenWidth > GameState.screenWidth)) {
            backBuffer = null;
            backGraphics = null;
            backBuffer = Image.createImage(screenWidth, screenHeight);
            backGraphics = backBuffer.getGraphics();
        }
        GameState.screenWidth = screenWidth;
        halfWidth = GameState.screenWidth >>> 1;
        GameState.screenHeight = screenHeight;
        halfHeight = GameState.screenHeight >>> 1;
    }

    private static Image backBuffer = null;

    /**
     * Only one thread runs the loop at a time. A newer gameThread waits here in 50 ms steps,
     * holding the canvas lock, until the previous one leaves; any other thread returns at once.
     */
    public static void runLoop() {
        Thread currThread = Thread.currentThread();
        synchronized (canvas) {
            while (runningThread != null) {
                if (gameThread != currThread) {
                    return;
                }
                ThreadUtil.sleep(50);
            }
            // assign game thread reference, a dynamic active reference
            runningThread = currThread;
        }
        do {
            frameSkipped = false;
            try {
                long totalMillis, loopMillis;
                // Busy-waits until at least 10 ms have passed, so every delta is 10 ms or more.
                while ((loopMillis = (totalMillis = System.currentTimeMillis()) - lastTickMillis) < 10L) {
                }
                lastTickMillis = totalMillis;
                // A longer gap stops input and audio but neither releases the thread nor sets
                // paused.
                if (idleThresholdMillis > 0 && !idleSkipped && loopMillis > idleThresholdMillis) {
                    pauseGame(false);
                }
                // A delta over one second is replaced by the previous one: a 3000 ms stall after a
                // 40 ms frame counts as 40.
                if (loopMillis > 1000L) {
                    loopMillis = frameTimeMillis;
                }
                frameTimeMillis = loopMillis;
                idleSkipped = false;
                if (paused) {
                    ThreadUtil.sleep(50L);
                } else {
                    synchronized (midlet) {
                        // Presses are latched and cleared under the midlet lock, so each press
                        // reaches exactly one update and paintBuffer cannot render mid-update.
                        KeyHandler.keyState = KeyHandler.keyPressed;
                        KeyHandler.keyPressed = 0;
                        // timer-frame update
                        Scene.update((int) loopMillis);
                    }
                    // trigger app exit
                    if (Scene.state == 11) {
                        // null/inactive ref as actual exit
                        gameThread = null;
                        // State 11 ends the loop after this tick. With a pending URL the platform
                        // request is tried, a failure only printed, and the midlet destroyed;
                        // otherwise audio stops and shutdown is called.
                        if (pendingUrl != null) {
                            // start of URL and other cleanup before exit
                            MIDlet midlet2;
                            String url = pendingUrl;
                            midlet2 = midlet;
                            try {
                                try {
                                    midlet2.platformRequest(url);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                midlet2.notifyDestroyed();
                                midlet2.notifyDestroyed();
                            } catch (Exception exception2) {
                                midlet2.notifyDestroyed();
                            }
                            pendingUrl = null;
                        } else {
                            AudioControl.stopAll();
                            midlet.shutdown();
                        }
                    }
                }
                // redraw
                if (!paused) {
                    repaintPending = true;
                    if (useDoubleBuffer && backBuffer != null && backGraphics != null) {
                        paintBuffer(backGraphics);
                    }
                    canvas.repaint();
                    canvas.serviceRepaints();
                }

                long targetFrameMillis = 10 * 10L;
                switch (idleMode) {
                    case 0:
                        targetFrameMillis = 0L - loopMillis;
                        // lower bound of zero
                        if (targetFrameMillis <= 0L) {
                            targetFrameMillis = 0;
                        }
                        break;
                }
                elapsedMillis += loopMillis;
                if (targetFrameMillis > 0L) {
                    ThreadUtil.sleep(targetFrameMillis);
                }
                if (KeyInput.gcWhenIdle && ++gcCounter >= 3) {
                    gcCounter = 0;
                    System.gc();
                }
            } catch (Exception _ex) {
                // A failing tick is printed and the loop goes on.
                _ex.printStackTrace();
            }
        } while (gameThread == runningThread);
        // Cleared only after the loop, so a waiting thread enters once this one has fully left.
        runningThread = null;
    }

    /**
     * Called with backGraphics it renders the scene into the buffer; called with screen graphics
     * it only blits that buffer. Without a back buffer it renders straight to the screen.
     * repaintPending limits this to once per tick.
     */
    public static void paintBuffer(Graphics graphics) {
        if (!repaintPending) {
            return;
        }
        try {

            // Rendering into the buffer leaves repaintPending set, so the following screen paint
            // still blits it; a skipped frame is not blitted.
            if (backGraphics != null && graphics != backGraphics) {
                if (!frameSkipped && useDoubleBuffer && backBuffer != null) {
                    graphics.drawImage(backBuffer, 0, 0, 0);
                }
                repaintPending = false;
                return;
            }

            if (firstFrame) {
                Renderer2.prepare(graphics);
                Renderer2.render(graphics);
                firstFrame = false;
            }

            // call main game graphics updater..
            synchronized (midlet) {
                Scene.render(graphics);
            }

            if (backGraphics == null) {
                if (!frameSkipped && useDoubleBuffer && backBuffer != null) {
                    graphics.drawImage(backBuffer, 0, 0, 0);
                }
                repaintPending = false;
            }
        } catch (Exception _ex) {
            _ex.printStackTrace();
        }
    }

    // stops input and audio; with shouldReleaseThread the game thread is
    // released and the game is marked as paused
    protected static void pauseGame(boolean shouldReleaseThread) {
        if (!paused) {
            if (shouldReleaseThread) {
                // released thread
                gameThread = null;
                paused = true;
                StringTable.suspended = true;
            }
            KeyInput.pauseRequested = true;
            KeyHandler.clearFlag(-1);
            AudioControl.stopAll();
            firstFrame = true;
        }
        frameSkipped = true;
    }

    /**
     * No-op unless paused. The timer reset keeps paused time out of the first delta; the new
     * thread becomes gameThread, which runLoop holds back until any previous loop exits.
     */
    protected static void resumeGame() {
        if (paused) {
            paused = false;
            StringTable.suspended = false;
            ResumeState.resumed = true;
            lastTickMillis = System.currentTimeMillis();
            frameTimeMillis = 1000L;
            gameThread = new Thread(GameState.canvas);
            gameThread.start();
        }
    }

    /**
     * index must be 0 to 8; workerIndex always holds the last started index.
     */
    public static void startWorker(int index) {
        workerIndex = index;
        workers[index] = new Thread(midlet);
        workers[index].start();
    }

}
