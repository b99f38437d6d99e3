import javax.microedition.lcdui.Graphics;

/**
 * Page controller for the menus. A page is an OpcodeTables row, or a negative id for the trial and
 * upsell messages. Actions chosen on a page are queued by queueAction and run on the next
 * update: ids below 1000 open that page, 1000 does nothing, 1001 and up are commands and 2000 + n
 * starts level n.
 */
public class GameManager {

    /**
     * The page shown, after -2 and -3 are resolved; -1 before the first page.
     */
    public static int currentPage;
    /**
     * The row type of the page shown: 0 text, 1 list, 3 splash, 4 image.
     */
    private static int pageType;
    /**
     * Picks the in-game pause and settings pages for -2 and -3.
     */
    public static boolean inGame;
    /**
     * When the pause menu opened; resume is ignored for the first 500 ms, so a key still held from
     * the game cannot close it at once.
     */
    public static long openedAt;
    /**
     * The font of every page.
     */
    public static BitmapFont hintFont;
    /**
     * The scroll arrow, drawn pointing up and flipped to point down.
     */
    public static SpriteImage arrowImage;
    /**
     * Draws lists and messages as plain text, without the header and row sprites. Nothing sets it.
     */
    public static boolean textOnly;
    /**
     * A page to open once the page shown has finished closing, or -1.
     */
    private static int nextPage = -1;
    private static int pendingAction = 1000;
    /**
     * The cheat code on the About page: 7 3 7 7 3 7 7.
     */
    private static final int[] cheatKeys = { 8192, 131072, 8192, 8192, 131072, 8192, 8192 };
    private static int cheatProgress;

    /**
     * Needs the font and ArchetypeCache ready; the header and row sprites are archetype 7.
     */
    public static void init() {
        RectPool.init();
        MessageHud.init();
        MessageHud.showHeader();
        ArchetypeCache.loadQueuedArchetypes();
        hintFont = GameStateMachine.font;
        arrowImage = new SpriteImage(ResourceLoader2.loadResource(33554946));
        ResourceLoader2.unload(33554946);
        currentPage = -1;
    }

    public static void resetPages() {
        MessageHud.layoutHud();
        MenuList.layoutMenuSize();
    }

    /**
     * Drops a queued page and action.
     */
    public static void clearStack() {
        nextPage = -1;
        pendingAction = 1000;
    }

    /**
     * Opens a page at once. With restoreSelection, the main and pause menus get back the row they
     * had when another page was opened from them.
     */
    public static void showPage(int page, boolean restoreSelection) {
        if (page == -2) {
            page = inGame ? 2 : 1;
        } else if (page == -3) {
            page = inGame ? 4 : 3;
        }

        if (page != currentPage && (currentPage == 1 || currentPage == 2)) {
            MenuList.saveSelection();
        }

        currentPage = page;
        if (page < 0) {
            pageType = 0;
            showMessage(page);
            return;
        }

        int[] table = OpcodeTables.getTable(page);
        pageType = table[0];
        if (pageType == 0) {
            GameDialogs.showDialog(table);
        } else if (pageType == 1) {
            MenuList.loadMenu(table);
            if (restoreSelection && (page == 1 || page == 2)) {
                MenuList.restoreSelection();
            }
        } else if (pageType == 3) {
            SplashScreen.start(table);
        } else if (pageType == 4) {
            IntroScreen.start(table);
        }
    }

    /**
     * The trial and upsell messages: -4 more games, -5 buy the full game, -6 and -8 trial over,
     * -7 the trial limits before play. '|' in the texts breaks the line.
     */
    private static void showMessage(int page) {
        if (page == -4) {
            // Listed only with upsell on, which needs wap type 2.
            GameDialogs.showText(ResourceLoader2.getString(570360332), -2, 1009);
        } else if (page == -5) {
            GameDialogs.showText(StringUtil.replaceAll(ResourceLoader2.getString(570360327), "|", "\n"), -2, 1014);
        } else if (page == -6 || page == -8) {
            GameDialogs.showText(StringUtil.replaceAll(ResourceLoader2.getString(570360331), "|", "\n"), 1001, 1014);
        } else if (page == -7) {
            // A line for each limit that is set: plays left, seconds and levels.
            String text = ResourceLoader2.getString(570360326) + "|";
            if (GameEngine.demoPlayLimit != 0) {
                text += StringUtil.formatTemplate(ResourceLoader2.getString(570360334), new String[]{String.valueOf(GameEngine.demoPlayCount)}) + "|";
            }

            if (GameEngine.demoTimeLimitMs != 0) {
                text += StringUtil.formatTemplate(ResourceLoader2.getString(570360335), new String[]{String.valueOf(GameEngine.demoTimeLimitMs / 1000)}) + "|";
            }

            if (GameEngine.demoGameLimit != 0) {
                text += StringUtil.formatTemplate(ResourceLoader2.getString(570360336), new String[]{String.valueOf(GameEngine.demoGameLimit)}) + "|";
            }

            GameDialogs.showText(StringUtil.replaceAll(text, "|", "\n"), -2, 1012);
        }
    }

    /**
     * Starts the closing animation of the page shown.
     */
    private static void closePage() {
        if (pageType == 0) {
            GameDialogs.close();
        } else if (pageType == 1) {
            MenuList.close();
        } else if (pageType == 4) {
            IntroScreen.stop();
        }
    }

    private static void openPage(int page) {
        nextPage = page;
        closePage();
    }

    public static void update(int elapsed) {
        if (pageType == 0) {
            if (GameEngine.cheatsEnabled && currentPage == 5 && KeyInput.heldKeys != 0) {
                // A wrong key starts over, at 1 when it is the first key of the code.
                if (KeyInput.isHeld(cheatKeys[cheatProgress])) {
                    if (++cheatProgress >= cheatKeys.length) {
                        cheatProgress = 0;
                        GameController.debugMode = true;
                        SoundManager.playSound(184549888, false);
                    }
                } else {
                    cheatProgress = KeyInput.isHeld(cheatKeys[0]) ? 1 : 0;
                }
            }

            GameDialogs.update(elapsed);
        } else if (pageType == 1) {
            MenuList.update(elapsed);
        } else if (pageType == 3) {
            SplashScreen.update(elapsed);
        } else if (pageType == 4) {
            IntroScreen.update(elapsed);
        }

        if (nextPage != -1) {
            // A list opens the next page only once its rows have slid out.
            if (pageType != 1 || !MenuList.isAnimating()) {
                int page = nextPage;
                nextPage = -1;
                showPage(page, true);
            }
        } else if (pendingAction != 1000) {
            runAction(pendingAction);
            pendingAction = 1000;
        }
    }

    private static void runAction(int action) {
        if (action < 1000) {
            openPage(action);
        } else if (action == 1001) {
            GameStateMachine.changeState(11);
        } else if (action == 1002) {
            GameStateMachine.changeState(6);
        } else if (action == 1003) {
            SettingsToggles.setSoundOn(!SettingsToggles.isSoundOn());
            if (SettingsToggles.isSoundOn()) {
                SoundManager.playSound(184549888, false);
            } else {
                SoundManager.stopSound();
            }

            MenuList.refreshLabels();
        } else if (action == 1004) {
            SettingsToggles.setVibrationOn(!SettingsToggles.isVibrationOn());
            MenuList.refreshLabels();
        } else if (action == 1005) {
            if (System.currentTimeMillis() - openedAt >= 500) {
                GameStateMachine.changeState(9);
            }
        } else if (action == 1006) {
            GameStateMachine.changeState(10);
        } else if (action == 1007 || action == 1008) {
            openPage(11);
            SettingsToggles.setSoundOn(action == 1007);
        } else if (action == 1009) {
            // The upsell link opens only for wap type 2; otherwise the game just exits.
            GameEngine.exitUrl = GameEngine.wapType.equals("2") ? GameEngine.upsellUrl : null;
            GameStateMachine.changeState(11);
        } else if (action == 1010) {
            if (GameStateMachine.state == 104) {
                GameStateMachine.changeState(106);
            }
        } else if (action == 1011) {
            SaveStore.deleteStore(1);
            openPage(-2);
        } else if (action == 1012) {
            play();
        } else if (action == 1013) {
            // Debug: marks every level as finished.
            SaveStore.writeRecord(1, 1, new byte[]{9});
        } else if (action == 1014) {
            GameEngine.exitUrl = GameEngine.demoUrl;
            GameStateMachine.changeState(11);
        } else if (action == 1016) {
            if (GameEngine.featureEnabled[2]) {
                // The trial shows its limits first, or that no plays are left.
                if (GameEngine.demoPlayLimit != 0 && GameEngine.demoPlayCount <= 0) {
                    nextPage = -6;
                } else {
                    nextPage = -7;
                }
            } else {
                play();
            }
        } else if (action >= 2000) {
            InputLock.stageIndex = action - 2000;
            GameStateMachine.changeState(7);
        }
    }

    /**
     * Without a saved level the first level starts; otherwise the level list opens.
     */
    private static void play() {
        if (InputLock.getUnlockedStage() == -1) {
            InputLock.stageIndex = 0;
            GameStateMachine.changeState(7);
        } else {
            openPage(9);
        }
    }

    public static void paint(Graphics g) {
        ClipStack.fillBackground(g, 0);
        if (pageType == 0) {
            GameDialogs.render(g);
        } else if (pageType == 1) {
            MenuList.render(g);
        } else if (pageType == 3) {
            SplashScreen.render(g);
        } else if (pageType == 4) {
            IntroScreen.render(g);
        }
    }

    /**
     * Queues an action for the next update and returns the new label of a toggle row, or null.
     */
    public static String queueAction(int action) {
        pendingAction = action;
        return getToggleText(action);
    }

    /**
     * The on/off label of the sound (1003) and vibration (1004) rows; null for any other id.
     */
    public static String getToggleText(int action) {
        int textId;
        if (action == 1003) {
            textId = SettingsToggles.isSoundOn() ? 570360102 : 570360103;
        } else if (action == 1004) {
            textId = SettingsToggles.isVibrationOn() ? 570360104 : 570360105;
        } else {
            return null;
        }

        return ResourceLoader2.getString(textId);
    }
}
