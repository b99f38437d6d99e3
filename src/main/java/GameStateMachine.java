import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Top-level state driver: states below 100 cover boot, language choice, loading and menus, while
 * 100 and up are handed to the game screen.
 */
public class GameStateMachine {

    public static int state = 1;
    public static boolean uiActive;
    public static final String[] labels = new String[4];
    public static BitmapFont font;
    private static Sprite splash;
    private static int[] menuBounds;
    private static int lineHeight;
    private static int[] visibleIndices;
    private static int scrollOffset;
    public static int frameTick = 0;
    public static boolean blinkOn = false;
    private static long startTime = 0L;

    public static void openMenu(int page, boolean outsideGame) {
        Menu.inGame = !outsideGame;
        Menu.showPage(page, false);
        uiActive = true;
        Input.clearKeys();
        // This sets the state directly, so none of the changeState side effects run; a menu opened
        // from game-screen states goes to 8, otherwise to 6.
        state = state >= 100 ? 8 : 6;
    }

    public static void changeState(int newState) {
        // Any open overlay is closed first, whatever the target state is.
        if (GameScreen.overlayOpen) {
            GameScreen.closeOverlay();
        }

        switch(newState) {
            case 6:
            case 15:
                GameScreen.closeOverlay();
                Menu.inGame = false;
                Menu.resetPages();
                Cinematics.stop();
                Menu.clearStack();
                // State 15 is the time-up path from update, so play time restarts from zero here.
                if (newState == 15) {
                    Menu.showPage(-8, false);
                    Main.playTime = 0;
                } else {
                    Menu.showPage(1, false);
                }

                Sound.load(184549884);
                Sound.play(184549884, false);
                uiActive = true;
                break;
            case 8:
                Menu.openedAt = System.currentTimeMillis();
                Sound.stopAll();
                if (Addon.enabled) {
                    Addon.onEnterGame();
                }

                Hud.hide();
                Menu.inGame = true;
                Menu.showPage(2, false);
                uiActive = true;
                Input.clearKeys();
                break;
            case 9:
                uiActive = false;
                // State 9 is rewritten to game-screen state 102, so the title screen below always
                // opens.
                newState = 102;
                Input.clearKeys();
                Input.keyStates = 0;
                LevelManager.reset();
                if (Addon.enabled) {
                    Addon.onLeaveGame();
                }

                if (newState == 102) {
                    TitleScreen.open();
                }
                break;
            case 10:
                uiActive = false;
                // State 10 is redirected to game-screen state 105.
                newState = 105;
                break;
            case 12:
                if (Main.firstLaunch) {
                    SettingsToggles.setSoundOn(false);
                    Menu.showPage(11, false);
                } else {
                    Menu.showPage(0, false);
                }

                uiActive = true;
                break;
            default:
                break;
        }

        // States from 100 up are run by the game screen.
        if (newState >= 100) {
            GameScreen.enterState(newState);
        } else {
            switch(newState) {
                case 5:
                    Main.showDialog(0, null);
                    break;
                case 7:
                    // Each entry into play uses up one play. Only the low 8 bits of the count are
                    // written, as a single byte.
                    if (Main.features[2] && Main.playLimit > 0) {
                        Main.playsLeft--;
                        Storage.write(2, 1, new byte[]{(byte) Main.playsLeft});
                    }

                    Input.keyStates = 0;
                    uiActive = false;
                    break;
                default:
                    break;
            }

            Main.repaintNeeded = true;
        }

        // The state is assigned last, so the code above still sees the previous state in the state
        // field.
        state = newState;
    }

    /**
     * Lays out the language list. A line is 1.25 font heights, and two lines are kept free for the
     * scroll arrows. For example, a 320 px screen with a 16 px font gives 20 px lines and 14 rows.
     */
    static void initMenu(int width, int height) {
        scrollOffset = 0;
        // The highlight starts on the first entry, so it matches visibleIndices starting at 0.
        Resources.languageIndex = 0;
        menuBounds = new int[4];
        lineHeight = font.getHeight() * 5 / 4;
        // The screen must hold at least two lines; otherwise the count is negative and the array
        // creation throws.
        int visibleCount = Math.min(height / lineHeight - 2, Resources.languageNames.length);
        visibleIndices = new int[visibleCount];

        for(int i = 0; i < Resources.languageNames.length; ++i) {
            if (i < visibleCount) {
                visibleIndices[i] = i;
            }

            menuBounds[2] = Math.max(font.stringWidth(Resources.languageNames[i]), menuBounds[2]);
        }

        // The box is as wide as the longest name plus one font height of padding on each side, and
        // it is centered on screen.
        menuBounds[2] += font.getHeight() * 2;
        menuBounds[3] = visibleCount * lineHeight;
        menuBounds[0] = width / 2 - (menuBounds[2] >> 1);
        menuBounds[1] = height / 2 - (menuBounds[3] >> 1);
    }

    public static void update(int elapsed) {
        int nextState = 0;
        // The tick cycles through 1..9 then 0, so blinkOn is true on ticks 3 to 8, which is 6 of
        // every 10 updates.
        if (Main.features[0]) {
            frameTick++;
            if (frameTick >= 10) {
                frameTick = 0;
            }

            if (frameTick == 3) {
                blinkOn = true;
            }

            if (frameTick == 9) {
                blinkOn = false;
            }
        }

        // While a cinematic plays, menus, the game screen and all state transitions are frozen.
        if (state == 101 || Cinematics.playing) {
            CinematicView.update(elapsed);
        }

        if (!Cinematics.playing) {
            if (uiActive) {
                Menu.update(elapsed);
            }

            nextState = 0;
            if (state >= 100) {
                boolean timeUp = false;
                // Limited play time ends the game and returns to the menu.
                if (state >= 102 && Main.features[2] && Main.timeLimit > 0 && !Popup.isActive() && (!Addon.enabled || !Addon.showing)) {
                    // Time counts only in states 102 and up, and not while a popup or addon
                    // overlay is showing.
                    Main.playTime += elapsed;
                    if (Main.timeLimit > 0 && Main.playTime > Main.timeLimit) {
                        timeUp = true;
                        nextState = 15;
                    }
                }

                // When time runs out, the game screen skips its update for that frame.
                if (!timeUp) {
                    nextState = GameScreen.update(elapsed);
                }
            }

            switch(state) {
                case 1:
                    // Goes to state 2 without changeState, leaving one update before resource
                    // setup starts.
                    state = 2;
                    break;
                case 2:
                    Resources.init();
                    Main.setFullScreen(false);
                    Main.setScreenSize(((Displayable)Main.canvas).getWidth(), ((Displayable)Main.canvas).getHeight());
                    Main.computeLayout();
                    font = new BitmapFont(144116317702586630L);
                    // A language index of -1 means no language has been chosen yet, so the
                    // language menu is shown.
                    if (Resources.languageIndex == -1) {
                        nextState = 3;
                        initMenu(Main.screenWidth, Main.screenHeight);
                    } else {
                        nextState = 16;
                    }
                    break;
                case 3:
                    if (Input.isPressed(16777216)) {
                        nextState = 16;
                    } else if (Input.isPressed(256)) {
                        // scrollOffset is the highlighted row inside the window. At the window
                        // edge the whole window shifts by one instead, so
                        // visibleIndices[scrollOffset] stays equal to languageIndex.
                        if (Resources.languageIndex > 0) {
                            --Resources.languageIndex;
                            if (scrollOffset > 0) {
                                --scrollOffset;
                            } else if (scrollOffset == 0) {
                                for(int i = 0; i < visibleIndices.length; ++i) {
                                    --visibleIndices[i];
                                }
                            }
                        }
                    } else if (Input.isPressed(128) && Resources.languageIndex < Resources.languageNames.length - 1) {
                        ++Resources.languageIndex;
                        if (scrollOffset < visibleIndices.length - 1) {
                            ++scrollOffset;
                        } else if (scrollOffset == visibleIndices.length - 1) {
                            for(int i = 0; i < visibleIndices.length; ++i) {
                                ++visibleIndices[i];
                            }
                        }
                    }
                    break;
                case 4:
                    // The language menu data is released before the blocking string and module
                    // load.
                    splash = null;
                    visibleIndices = null;
                    menuBounds = null;
                    loadStrings();
                    nextState = 13;
                    break;
                case 5:
                    // Waits until pending dialog 0 is cleared, then moves on to the main menu.
                    if (Main.pending[0] == null) {
                        nextState = 6;
                    }
                    break;
                case 7:
                    // Sounds and memory are freed before the game screen takes over in state 100.
                    Sound.stopAll();
                    Sound.freeAll();
                    Main.freeMemory();
                    nextState = 100;
                    break;
                case 13:
                    Menu.clearStack();
                    uiActive = true;
                    nextState = 12;
                    break;
                case 16:
                    nextState = 4;
            }

            // 0 means no transition this update.
            if (nextState != 0) {
                changeState(nextState);
            }

        }
    }

    public static void paint(Graphics g) {
        if (state != 101 && !Cinematics.playing) {
            if (state >= 100) {
                GameScreen.paint(g);
            } else {
                switch(state) {
                    case 1:
                    case 2:
                    case 4:
                        Background.clear(g);
                        Background.draw(g, 0);
                        g.setColor(16777215);
                        g.drawString("...", Main.centerX, Main.centerY, 17);
                    // States 1, 2 and 4 fall through to the break after drawing the loading text.
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    default:
                        break;
                    case 3:
                        Background.clear(g);
                        Background.draw(g, 0);
                        g.setColor(0);
                        // The highlight bar sits on row scrollOffset, and three nested rectangles
                        // give it a two-colour border.
                        g.fillRect(menuBounds[0], menuBounds[1] + scrollOffset * lineHeight, menuBounds[2], lineHeight);
                        g.setColor(13056);
                        g.drawRect(menuBounds[0], menuBounds[1] + scrollOffset * lineHeight, menuBounds[2], lineHeight);
                        g.drawRect(menuBounds[0] + 2, menuBounds[1] + scrollOffset * lineHeight + 2, menuBounds[2] - 4, lineHeight - 4);
                        g.setColor(11197696);
                        g.drawRect(menuBounds[0] + 1, menuBounds[1] + scrollOffset * lineHeight + 1, menuBounds[2] - 2, lineHeight - 2);

                        int row;
                        for(row = 0; row < visibleIndices.length; ++row) {
                            // Anchor 17 is HCENTER|TOP. The lineHeight/8 offset pads each name
                            // from the top of its row.
                            font.drawString(g, Resources.languageNames[visibleIndices[row]], Main.centerX, menuBounds[1] + row * lineHeight + lineHeight / 8, 17);
                        }

                        // Reused as the arrow size: 6 lines give a triangle up to 11 px wide.
                        row = 6;
                        int arrowGap = lineHeight / 2;
                        // Arrows show that more entries are hidden above or below.
                        if (Resources.languageIndex > scrollOffset) {
                            int upX = Main.centerX;
                            int upY = menuBounds[1] - arrowGap;

                            for(int line = 0; line < row; ++line) {
                                g.drawLine(upX - line, upY + line, upX + line, upY + line);
                            }
                        }

                        // The first visible index is languageIndex - scrollOffset. Entries remain
                        // below while it is less than the count hidden outside the window.
                        if (Resources.languageNames.length - visibleIndices.length > Resources.languageIndex - scrollOffset) {
                            int downX = Main.centerX;
                            int downY = menuBounds[1] + menuBounds[3] + arrowGap;

                            for(int line = 0; line < row; ++line) {
                                g.drawLine(downX - line, downY - line, downX + line, downY - line);
                            }
                        }
                }
            }

            if (uiActive) {
                Menu.paint(g);
            }

            if (Main.features[2] && state == 12 && Menu.currentPage == 17 && Menu.hintFont != null) {
                // The clip is widened to the full screen so earlier clipping cannot cut off the
                // hint.
                g.setClip(0, 0, Main.screenWidth, Main.screenHeight);
                Menu.hintFont.drawString(g, Resources.getString(570360328), Main.screenWidth / 2, Main.screenHeight - Menu.hintFont.getHeight() - 10, 17);
            }

        } else {
            // A cinematic replaces all other painting.
            CinematicView.paint(g);
            CinematicOverlay.paint(g);
        }
    }

    public static void loadStrings() {
        Sound.load(184549888);
        Sound.load(184549849);
        // Text-entry character sets come from localized strings, so a language must already be
        // selected.
        Input.digitChars = Resources.getString(570360065).toCharArray();
        Input.lowerChars = Resources.getString(570360066).toCharArray();
        Input.upperChars = Resources.getString(570360067).toCharArray();
        Input.symbolChars = Resources.getString(570360068).toCharArray();
        Input.punctuationChars = Resources.getString(570360069).toCharArray();
        Input.extraChars = Resources.getString(570360094).toCharArray();
        // The loading flag stays set from here until finishLoading clears it.
        Resources.loading = true;
        Timing.sleep(10L);
        Cinematics.init();
        Effects.init();
        Menu.init();
        Menu.resetPages();
        Addon.init();
        finishLoading();
    }

    public static void finishLoading() {
        Timing.sleep(20L);
        Resources.loading = false;
        AiController.loadScripts(Resources.load(50332170), 200);
        // The raw script resource is released as soon as the scripts have been read from it.
        Resources.unload(50332170);
        Cinematics.stop();
    }
}
