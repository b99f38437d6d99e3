import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameEngine {
    private static void log(String message) {
    }

    // Feature flags from the JAD: 0 = upsell, 2 = demo
    public static final boolean[] featureEnabled = new boolean[3];
    public static String version;

    public static GameCanvas canvas;
    public static COD6 midlet;
    public static Display display;

    // Canvas dimensions
    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;
    public static int canvasVariance;

    // Double buffering
    public static boolean doubleBuffer;
    public static boolean needsPaintInit = true;
    public static Image backBuffer = null;
    public static Graphics backGraphics = null;

    // Exit URL — opened when the game ends
    public static String exitUrl = null;

    // Frame timing
    public static boolean needsRepaint = true;
    private static long lastFrameTime;
    private static long frameDelta;
    public static int useFrameLimit = 0; // 0 = compensated sleep, otherwise a fixed 100 ms
    public static boolean skipDraw = false;

    // Pause/idle
    public static boolean paused = true;
    private static long totalTime; // accumulated frame time
    public static int idleThreshold = 0;
    public static boolean inactivityReset = false;
    private static boolean loopBlocked;

    // Threading
    public static Thread loopThread;
    public static Thread runningThread;
    public static Thread[] workerThreads = new Thread[9];
    public static int workerIndex;
    public static Object[] workerArgs;

    // Demo mode — settings from JAD properties
    public static String demoUrl;
    public static String demoText;
    public static String wapTitle;
    public static String wapLabel;
    public static String wapSuffix;
    public static String wapPrefix;
    public static int demoPlayLimit;
    public static int demoPlayCount;
    public static int demoTimeLimitMs;
    public static int demoTimeUsed;
    public static int demoGameLimit;
    public static String wapType;

    // Upsell mode — upgrade URL
    public static String upsellUrl;

    // Game config flags
    public static int backgroundColor = 0;
    public static boolean cheatsEnabled;
    public static boolean releaseAllKeys = false;
    public static boolean noSound = false;
    public static boolean noVibration = false;
    public static boolean ignoreNotify = true;

    // Size override from Glu-screen-size (width,height)
    public static int screenOverrideWidth = 0;
    public static int screenOverrideHeight = 0;

    // Creates the canvas, initialises the display and reads the canvas variance.
    public static GameCanvas createCanvas() {
        log("initDevice()");
        canvas = new GameCanvas();
        // midlet must already be set, because the display is looked up from it.
        display = Display.getDisplay(midlet);
        // The init pass runs before resizeBuffer so canvasVariance is already added to the height.
        loadConfig(true);
        canvas.setFullScreenMode(true);
        resizeBuffer(canvas.getWidth(), canvas.getHeight());
        return canvas;
    }

    // Forces the JVM to reclaim unused memory
    public static void gc() {
        System.gc();
    }

    // Reads JAD properties into game state.
    // With init set only the canvas variance is read; otherwise all other properties.
    public static void loadConfig(boolean init) {
        if (init) {
            // Like the other plain parseInt calls here, a non-numeric value throws
            // NumberFormatException out of loadConfig; only the key-trans and screen-size parses
            // are caught.
            canvasVariance = Integer.parseInt(midlet.getPropertyOr("Glu-Canvas-Variance", "0"));
        } else {
            version = midlet.getPropertyOr("MIDlet-Version", "1.0.0");

            // Key mapping override (encoded as integer pairs)
            String keyTrans = midlet.getPropertyOr("Glu-Key-Trans", null);
            // A missing or empty value keeps the current KeyInput.keyMap.
            if (keyTrans != null && !keyTrans.equals("")) {
                try {
                    String[] parts = StringUtil.splitOnChar(keyTrans, ' ');
                    // Space-separated integers taken in pairs. An odd count is ignored, and any
                    // bad number leaves keyMap unchanged because the array is assigned only after
                    // every part parses.
                    if ((parts.length & 1) == 0) {
                        int[] keys = new int[parts.length];
                        for (int i = 0; i < keys.length; i++) {
                            keys[i] = Integer.parseInt(parts[i]);
                        }
                        KeyInput.keyMap = keys;
                    }
                } catch (Exception e) {
                }
            }

            KeyInput.keyLeft = Integer.parseInt(midlet.getPropertyOr("Glu-Left-Key-Code", String.valueOf(-21)));
            KeyInput.keyRight = Integer.parseInt(midlet.getPropertyOr("Glu-Right-Key-Code", String.valueOf(-22)));
            KeyInput.keyBack = Integer.parseInt(midlet.getPropertyOr("Glu-Back-Key-Code", String.valueOf(8)));
            KeyInput.initCommands(StringUtil.isTrue(midlet.getPropertyOr("Glu-Softkey-Reverse", null)));

            KeyInput.leftLabelOffset = Integer.parseInt(midlet.getPropertyOr("Glu-Left-Key-Offset", "5"));
            KeyInput.rightLabelOffset = Integer.parseInt(midlet.getPropertyOr("Glu-Right-Key-Offset", "5"));

            // WAP type determines which modules are active
            wapType = midlet.getPropertyOr("Glu-Wap-Type", "0");
            // Demo and upsell settings are read only when the type is exactly "2"; any other value
            // leaves featureEnabled[0] and [2] as they were.
            if (wapType.equals("2")) {
                // Demo mode — load limits from JAD
                featureEnabled[2] = StringUtil.isTrue(midlet.getPropertyOr("Glu-Demo-Enabled", null));
                if (featureEnabled[2]) {
                    OpcodeTables.mainEntries[9] = 570360326;
                    OpcodeTables.altEntries[16] = -8;

                    demoUrl = midlet.getPropertyOr("Glu-Demo-URL", null);
                    demoText = midlet.getPropertyOr("Glu-Demo-Text", null);
                    GameStateMachine.labels[3] = midlet.getPropertyOr("Glu-Demo-Menu", null);

                    demoPlayLimit = Integer.parseInt(midlet.getPropertyOr("Glu-Demo-Play-Limit", "0"));
                    // The property is in seconds: "30" gives 30000 ms.
                    demoTimeLimitMs = Integer.parseInt(midlet.getPropertyOr("Glu-Demo-Time-Limit", "0")) * 1000;
                    demoGameLimit = Integer.parseInt(midlet.getPropertyOr("Glu-Demo-Game-Limit", "0"));

                    // Ensure at least one limit is set
                    if (demoPlayLimit == 0 && demoTimeLimitMs == 0 && demoGameLimit == 0) {
                        demoGameLimit = 1;
                    }
                }

                // Upsell mode — check if enabled
                featureEnabled[0] = StringUtil.isTrue(midlet.getPropertyOr("Glu-Upsell-Enabled", null));
                if (featureEnabled[0]) {
                    upsellUrl = midlet.getPropertyOr("Glu-Upsell-URL", null);
                }
            }

            ignoreNotify = StringUtil.isTrue(midlet.getPropertyOr("Glu-Ignore-Notify", null));

            noSound = StringUtil.isTrue(midlet.getPropertyOr("Glu-No-Sound", null));
            SoundManager.volume = Integer.parseInt(midlet.getPropertyOr("Glu-Sound-Volume-Initial", "-1"));
            SoundManager.noCache = StringUtil.isTrue(midlet.getPropertyOr("Glu-Sound-CPET", "false"));

            noVibration = StringUtil.isTrue(midlet.getPropertyOr("Glu-No-Vibration", null));

            // Check for double buffering request
            doubleBuffer = StringUtil.isTrue(midlet.getPropertyOr("Glu-Use-Double-Buffer", null));

            // Check for screen size override (e.g. "176,220")
            String screenSize = midlet.getPropertyOr("Glu-screen-size", null);
            if (screenSize != null) {
                try {
                    String[] parts = StringUtil.splitOnChar(screenSize, ',');
                    // Needs exactly two comma-separated parts; any other count leaves both
                    // overrides at 0 and doubleBuffer as read above.
                    if (parts.length == 2) {
                        screenOverrideWidth = Integer.parseInt(parts[0]);
                        screenOverrideHeight = Integer.parseInt(parts[1]);
                        doubleBuffer = true; // Size override always uses double buffer
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            releaseAllKeys = StringUtil.isTrue(midlet.getPropertyOr("Glu-Release-All-Keys", null));

            cheatsEnabled = StringUtil.isTrue(midlet.getPropertyOr("Glu-Cheats-Enable", null));
            ResourceLoader2.rawIds = StringUtil.isTrue(midlet.getPropertyOr("Glu-Test-Localisation", null));

            // Idle threshold in milliseconds (0 = disabled)
            idleThreshold = Integer.parseInt(midlet.getPropertyOr("Glu-Idle-Threshold", "0"));

            // Locale
            ResourceLoader2.setLocale(midlet.getPropertyOr("Glu-Locale", null));
        }
    }

    // Loads persistent settings from save record 0
    public static void loadSettings() {
        boolean loaded = false;

        if (SaveStore.hasSavedData(0)) {
            ByteArrayInputStream byteIn = null;
            DataInputStream dataIn = null;
            try {
                log("loadSettings() Loading...");
                byte[] data = SaveStore.readRecord(0, 1);
                byteIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(byteIn);

                // Record 0 holds this single boolean, written by saveSettings and followed by zero
                // padding.
                SoundManager.vibrationEnabled = dataIn.readBoolean();

                loaded = true;
            } catch (IOException e) {
                // An unreadable record is deleted and the defaults below apply.
                SaveStore.deleteStore(0);
                e.printStackTrace();
            } finally {
                try {
                    if (byteIn != null) {
                        byteIn.close();
                    }
                    if (dataIn != null) {
                        dataIn.close();
                    }
                } catch (IOException e2) {
                }
            }
        }

        if (!loaded) {
            log("loadSettings() Using default settings...");
            SoundManager.vibrationEnabled = false;
        }

        // Load demo play count (separate from settings record)
        if (featureEnabled[2]) {
            // Record 2 is read only in demo mode; without it demoPlayCount starts at
            // demoPlayLimit.
            if (SaveStore.hasSavedData(2)) {
                // Only the first byte of record 2 is used; as a signed byte, stored values above
                // 127 read back negative.
                demoPlayCount = SaveStore.readRecord(2, 1)[0];
            } else {
                demoPlayCount = demoPlayLimit;
            }
        }
    }

    // Saves persistent settings to save record 0 (512 bytes, zero-padded)
    public static void saveSettings() {
        ByteArrayOutputStream byteOut = null;
        DataOutputStream dataOut = null;
        try {
            log("saveSettings() Saving settings...");
            byteOut = new ByteArrayOutputStream(512);
            dataOut = new DataOutputStream(byteOut);

            dataOut.writeBoolean(SoundManager.vibrationEnabled);

            // Pad to 512 bytes
            for (int remaining = 512 - byteOut.size(); remaining > 0; remaining--) {
                byteOut.write(0);
            }

            byteOut.close();
            SaveStore.writeRecord(0, 1, byteOut.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (byteOut != null) {
                    byteOut.close();
                }
                if (dataOut != null) {
                    dataOut.close();
                }
            } catch (IOException e2) {
            }
        }
    }

    // Resizes the back buffer when canvas dimensions change.
    // Screen-size override takes priority over actual canvas size.
    public static void resizeBuffer(int w, int h) {
        // canvasVariance adjusts the reported height; an override height replaces the sum
        // entirely.
        int actualHeight = h + canvasVariance;

        if (screenOverrideWidth > 0) {
            w = screenOverrideWidth;
        }
        if (screenOverrideHeight > 0) {
            actualHeight = screenOverrideHeight;
        }

        // The image is recreated only when missing or when either side grows, so shrinking keeps
        // the larger buffer. With doubleBuffer off no buffer is made.
        if (doubleBuffer && (backBuffer == null || actualHeight > screenHeight || w > screenWidth)) {
            // References are dropped first so the old image is unreferenced while the new one is
            // allocated.
            backGraphics = null;
            backBuffer = null;
            backBuffer = Image.createImage(w, actualHeight);
            backGraphics = backBuffer.getGraphics();
        }

        screenWidth = w;
        // Unsigned shift halves the size, e.g. 176 gives 88.
        halfWidth = w >>> 1;
        screenHeight = actualHeight;
        halfHeight = actualHeight >>> 1;
    }

    // Starts the control loop thread
    public static void startControlLoop() {
        lastFrameTime = System.currentTimeMillis();
        // Seeds the fallback delta used when the first frame sees a gap over 1000 ms.
        frameDelta = 1000;
        log("startControlLoop() starting thread loop");
        loopThread = new Thread(canvas);
        loopThread.start();
    }

    // Main game loop (runs on its own thread)
    public static void run() {
        Thread currentThread = Thread.currentThread();

        // Wait for any previous thread to finish
        synchronized (canvas) {
            // A new loop thread waits here until the previous one clears runningThread at its end.
            // If it has been replaced as loopThread in the meantime, it quits without running.
            while (runningThread != null) {
                if (loopThread != currentThread) {
                    return;
                }
                RandomUtil.sleep(50);
            }
            runningThread = currentThread;
        }

        log("run() started");
        for (;;) {
            skipDraw = false;
            try {
                long now;
                long delta;
                // Busy-waits until at least 10 ms have passed, so delta is never below 10.
                do {
                    now = System.currentTimeMillis();
                    delta = now - lastFrameTime;
                } while (delta < 10);
                lastFrameTime = now;

                // Check for idle pause
                if (idleThreshold > 0 && !inactivityReset && delta > idleThreshold) {
                    log("run() Trying to pause due to inactivity.");
                    pause(false);
                }

                // Reuse the previous delta after a long stall
                if (delta > 1000) {
                    delta = frameDelta;
                }
                frameDelta = delta;

                inactivityReset = false;

                if (paused || loopBlocked) {
                    RandomUtil.sleep(50);
                } else {
                    // Snapshot key state and update game under lock
                    synchronized (midlet) {
                        KeyInput.heldKeys = KeyInput.pressedMask;
                        KeyInput.pressedMask = 0;
                        GameStateMachine.update((int) delta);
                    }

                    // Check if the game wants to exit
                    if (GameStateMachine.state == 11) {
                        log("run() Ending program execution now.");
                        // Clearing loopThread makes the check at the end of this iteration stop
                        // the loop.
                        loopThread = null;
                        if (exitUrl != null) {
                            // With an exit URL the URL is opened and exitApp is not called here.
                            GameCanvas.launchMidlet(midlet, exitUrl);
                            exitUrl = null;
                        } else {
                            SoundManager.stopSound();
                            midlet.exitApp();
                        }
                    }
                }

                // Trigger repaint
                if (!paused) {
                    needsRepaint = true;
                    // With double buffering the frame is drawn into the back buffer on this
                    // thread, and the repaint below only blits it.
                    if (doubleBuffer && backBuffer != null && backGraphics != null) {
                        paint(backGraphics);
                    }
                    canvas.repaint();
                    // Blocks until the pending paint has run, so the next update starts after the
                    // blit.
                    canvas.serviceRepaints();
                }

                // Calculate sleep between frames
                long sleepTime = 100;
                if (useFrameLimit == 0) {
                    sleepTime = Math.max(0 - delta, 0);
                }
                totalTime += delta;

                sleepTime = Math.max(sleepTime, 10);
                if (sleepTime > 0) {
                    RandomUtil.sleep(sleepTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception ends the loop after this iteration.
                loopThread = null;
            }

            // Stops when the exit path, pause(true) or an error cleared loopThread, or when
            // resume started a replacement thread.
            if (loopThread != runningThread) {
                break;
            }
        }
        log("run() Thread ending.");
        // Lets a waiting replacement thread pass the handoff at the top of run.
        runningThread = null;
    }

    // Paint handler — uses double buffer if available, otherwise direct
    public static void paint(Graphics g) {
        try {
            // Game rendering happens when painting directly or when drawing into the back buffer.
            // A screen Graphics with a back buffer present skips straight to the blit.
            if (backGraphics == null || g == backGraphics) {
                // Lazy-init the first paint call (set up clip, fill background)
                if (needsPaintInit) {
                    // pause sets needsPaintInit again, so the first paint after a pause repeats
                    // this setup.
                    ClipStack.resetClip(g);
                    ClipStack.fillBackground(g, backgroundColor);
                    needsPaintInit = false;
                }

                // Render game state under lock
                synchronized (midlet) {
                    GameStateMachine.paint(g);
                }

                // Rendering into the back buffer ends here
                if (backGraphics != null) {
                    // The blit happens later, when repaint calls paint with the screen Graphics.
                    return;
                }
            }

            // Blit back buffer to screen
            if (!skipDraw && doubleBuffer && backBuffer != null) {
                g.drawImage(backBuffer, 0, 0, 0); // TOP | LEFT anchor
            }
            needsRepaint = false;
        } catch (Exception e) {
            e.printStackTrace();
            // A painting error also stops the loop thread at its next check.
            loopThread = null;
        }
    }

    // Pauses the game.
    // With stopLoop set, the loop thread is stopped as well.
    protected static void pause(boolean stopLoop) {
        log("pause()");
        if (!paused) {
            // Only with stopLoop is paused set and the loop ended; an idle pause from run keeps
            // the loop going and only releases keys and stops sound.
            if (stopLoop) {
                loopThread = null;
                paused = true;
                ResourceLoader2.paused = true;
            }
            InputLock.paused = true;
            KeyInput.markReleased(-1); // Release all keys
            SoundManager.stopSound();
            needsPaintInit = true; // Re-init paint on resume
        }
        // Suppresses the blit for the current frame; run clears skipDraw at the start of each
        // iteration.
        skipDraw = true;
    }

    // Resumes the game
    protected static void resume() {
        log("resume()");
        if (paused) {
            paused = false;
            ResourceLoader2.paused = false;
            CreditsScroller.fullRedraw = true; // Refresh credits scroller
            // Starts a new thread; it waits in run until the old one has cleared runningThread.
            startControlLoop();
        }
    }

    // Starts a background worker thread on the midlet.
    public static void startWorker(int threadIndex, Object[] args) {
        workerIndex = threadIndex;
        workerArgs = args;
        // threadIndex must be 0 to 8, the size of workerThreads.
        workerThreads[threadIndex] = new Thread(midlet);
        workerThreads[threadIndex].start();
    }
}
