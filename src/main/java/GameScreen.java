import javax.microedition.lcdui.Graphics;

/**
 * The game-screen states 100 and up: 100 starts a level, 101 loads it on worker 6 behind the
 * loading text, 102 plays it, 103 (failed) and 104 (complete) show a result page over the
 * finished level, 105 restarts the level, 106 moves on to the next one and 107 ends the game.
 */
public class GameScreen {

    /**
     * The last level; completing it leads to the game-complete page instead of the next level.
     */
    private static final int LAST_LEVEL = 9;

    /**
     * Set while a result page is open over a finished level, in states 103 and 104.
     */
    public static boolean overlayOpen;

    /**
     * Closes the result page and unloads the level with everything it loaded.
     */
    public static void closeOverlay() {
        overlayOpen = false;
        GameController.resetState(true);
    }

    private static void openResultPage(int page) {
        overlayOpen = true;
        // openMenu sets state 8, but changeState assigns the new state after this returns, so
        // the game screen keeps state 103 or 104 under the page.
        GameStateMachine.openMenu(page, false);
    }

    /**
     * Called by changeState before the state field is set.
     */
    public static void enterState(int newState) {
        switch (newState) {
            case 101:
                // Worker 6 loads the level and clears the loading flag when it is ready.
                LevelState.pendingLevel = InputLock.stageIndex;
                LevelState.loading = true;
                CreditsScroller.reset();
                GameEngine.startWorker(6, null);
                break;
            case 103:
                openResultPage(12);
                break;
            case 104:
                // A new best level is saved only outside the trial, as a single byte.
                if (!GameEngine.featureEnabled[2] && InputLock.stageIndex > InputLock.getUnlockedStage()) {
                    SaveStore.writeRecord(1, 1, new byte[]{(byte) InputLock.stageIndex});
                }

                openResultPage(InputLock.stageIndex == LAST_LEVEL ? 15 : 13);
                break;
            case 105:
                // A restart keeps the sprites already loaded, so the same level reloads faster.
                GameController.resetState(false);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the next state, or 0 to stay.
     */
    public static int update(int elapsed) {
        int next = 0;
        switch (GameStateMachine.state) {
            case 100:
                GameStateMachine.uiActive = false;
                next = 101;
                break;
            case 101:
                if (!LevelState.loading) {
                    next = 102;
                }
                break;
            case 102:
                // A pause request that arrives while a message box shows is dropped, so it cannot
                // pause the game once the box has closed.
                if (MessageBox.isActive()) {
                    InputLock.paused = false;
                } else if (KeyInput.isHeld(2097152) || InputLock.paused) {
                    InputLock.paused = false;
                    next = 8;
                    break;
                }

                next = GameController.tick(elapsed);
                break;
            case 105:
                next = 100;
                break;
            case 106:
                // In the trial, reaching the game limit ends the session on the trial page; a
                // limit of 0 means no limit.
                if (GameEngine.featureEnabled[2] && InputLock.stageIndex + 1 >= GameEngine.demoGameLimit && GameEngine.demoGameLimit != 0) {
                    next = 15;
                } else if (InputLock.stageIndex < LAST_LEVEL) {
                    InputLock.stageIndex++;
                    next = 100;
                } else {
                    next = 107;
                }
                break;
            case 107:
                next = 6;
                break;
            default:
                break;
        }

        return next;
    }

    /**
     * The level is drawn while it plays and behind its result page. State 101 is drawn by
     * GameStateMachine as the loading text.
     */
    public static void paint(Graphics g) {
        if (GameStateMachine.state >= 102 && GameStateMachine.state <= 104) {
            GameController.render(g);
        }
    }
}
