/*
 * MIDlet entry point that hands itself to GameEngine, tracks the current Displayable and runs
 * background jobs. Lifecycle calls map to engine pause and resume and to sound shutdown. run is
 * the body of worker threads: each picks its job from GameEngine.workerIndex and clears its own
 * workerThreads entry when done.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class COD6 extends MIDlet implements Runnable {
    private static boolean started = false;
    private static GameCanvas mainScreen;
    private static Displayable currentDisplayable;

    public COD6() {
        GameEngine.midlet = this;

        // create the main screen instance
        currentDisplayable = mainScreen = GameEngine.createCanvas();
    }

    @Override
    public void destroyApp(boolean unconditional) {
        SoundManager.stopSound();
        SoundManager.releaseAll();
    }

    public void exitApp() {
        // clean up resources
        SoundManager.stopSound();
        SoundManager.releaseAll();

        // notify the app framework
        notifyDestroyed();
    }

    @Override
    public void pauseApp() {
        GameEngine.pause(true);
    }

    public void setCurrent(Displayable d) {
        if (d != null) {
            currentDisplayable = d;
            // Skips setCurrent when d is already on screen.
            if (GameEngine.display.getCurrent() != d) {
                GameEngine.display.setCurrent(d);
            }
        }
    }

    @Override
    public void startApp() {
        setCurrent(currentDisplayable);

        // Resumes the engine only when the main canvas is the current screen.
        if (currentDisplayable == mainScreen) {
            GameEngine.resume();
        }
    }

    public void run() {
        // useFrameLimit counts running workers; it is raised here and lowered after the job even
        // if the job threw, since exceptions are caught and only printed.
        GameEngine.useFrameLimit++;

        try {
            // Cases 6, 7 and 8 end by clearing LevelState.loading; an index with no case runs no
            // job.
            switch (GameEngine.workerIndex) {
            case 0:
                GameStateMachine.finishLoading();
                break;

            case 2: {
                // Opens workerArgs[0] as a platform request, waits 100 ms, then exits.
                this.platformRequest((String) GameEngine.workerArgs[0]);
                RandomUtil.sleep(100L);
                exitApp();
                break;
            }

            case 3:
                exitApp();
                break;

            case 4:
                ArchetypeCache.loadQueuedArchetypes();
                break;

            case 6: {
                GameController.startLevel(LevelState.pendingLevel);
                GameController.waitForReady();
                LevelState.loading = false;
                break;
            }

            case 7:
                GameController.resetState(true);
                LevelState.loading = false;
                break;

            case 8:
                ArchetypeCache.loadQueuedArchetypes();
                LevelState.loading = false;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        GameEngine.useFrameLimit--;
        GameEngine.workerThreads[GameEngine.workerIndex] = null;
    }

    /**
     * Get an application property and trim leading and trailing whitespace.
     */
    public String getPropertyOr(String propertyName, String defValue) {
        // A missing property yields defValue as given, untrimmed.
        String p = this.getAppProperty(propertyName);
        if (p == null) {
            p = defValue;
        } else {
            p = p.trim();
        }
        return p;
    }
}
