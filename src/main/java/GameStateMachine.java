/*
 * Drives the program's top-level flow as an integer state machine. update advances the state each
 * frame and, when a step yields a nonzero next state, passes it to changeState, which runs that
 * state's entry actions; paint draws according to the same state. States below 100 cover startup,
 * loading, an entry picker over ResourceLoader2.values (state 3) and menu pages shown through
 * GameManager, while states 100 and up are handed to GameScreen. Startup runs 1, 2, then 3 or 16,
 * then 4, 13 and 12. The picker fields are built by initMenu, used by state 3 in update and paint,
 * and cleared in state 4.
 */
import javax.microedition.lcdui.Graphics;

public class GameStateMachine {

    /**
     * Startup begins in state 1; states 100 and up belong to GameScreen.
     */
    public static int state = 1;
    /**
     * Gates GameManager's update and paint; set by menu-entering states and cleared by 7, 9 and
     * 10.
     */
    public static boolean uiActive;
    public static final String[] labels = new String[4];
    public static BitmapFont font;
    private static SpriteImage splash;
    private static int[] menuBounds;
    private static int lineHeight;
    private static int[] visibleIndices;
    private static int scrollOffset;
    /**
     * Counts 0 to 9 each frame while featureEnabled[0] is set; blinkOn is true from tick 3 through
     * tick 8, six frames in ten.
     */
    public static int frameTick = 0;
    public static boolean blinkOn = false;
    private static long startTime = 0L;

    /**
     * Shows a menu page and sets state directly, bypassing changeState's entry actions: 8 when
     * called from a game-screen state (100 or more), otherwise 6. outsideGame true marks
     * GameManager as not in game.
     */
    public static void openMenu(int page, boolean outsideGame) {
        GameManager.inGame = !outsideGame;
        GameManager.showPage(page, false);
        uiActive = true;
        KeyInput.clearHeld();
        state = state >= 100 ? 8 : 6;
    }

    /**
     * Runs the entry actions for newState, then stores it in state. Cases 9 and 10 rewrite the
     * target to game-screen states 102 and 105 before dispatch, so 9 and 10 are never stored.
     */
    public static void changeState(int newState) {
        // Every transition first closes an open overlay.
        if (GameScreen.overlayOpen) {
            GameScreen.closeOverlay();
        }

        switch(newState) {
            // 6 and 15 both tear down game-side state and restart the menu pages; 15 opens page -8
            // and zeroes demoTimeUsed so the play-time limit counts afresh.
            case 6:
            case 15:
                GameScreen.closeOverlay();
                GameManager.inGame = false;
                GameManager.resetPages();
                Cinematics.stop();
                GameManager.clearStack();
                if (newState == 15) {
                    GameManager.showPage(-8, false);
                    GameEngine.demoTimeUsed = 0;
                } else {
                    GameManager.showPage(1, false);
                }

                SoundManager.prefetchSound(184549884);
                SoundManager.playSound(184549884, false);
                uiActive = true;
                break;
            case 8:
                // State 8 is the in-game menu: it stops sound, keeps combat text if combat is
                // shown, and forgets the saved list selection.
                GameManager.openedAt = System.currentTimeMillis();
                SoundManager.stopSound();
                if (CombatView.active) {
                    CombatView.saveTextState();
                }

                MenuList.clearSavedSelection();
                GameManager.inGame = true;
                GameManager.showPage(2, false);
                uiActive = true;
                KeyInput.clearHeld();
                break;
            case 9:
                uiActive = false;
                // State 9 is rewritten to game-screen state 102, so the soft-key countdown below
                // always starts.
                newState = 102;
                KeyInput.clearHeld();
                KeyInput.activeKeys = 0;
                GameManager.clearStack();
                if (CombatView.active) {
                    CombatView.startCurrentPhase();
                }

                if (newState == 102) {
                    GameController.beginCountdown();
                }
                break;
            case 10:
                uiActive = false;
                // 10 is stored as game-screen state 105 with the UI off.
                newState = 105;
                break;
            case 12:
                // With GameEngine.noSound set, sound is switched off (which also saves settings)
                // and page 11 shows instead of page 0.
                if (GameEngine.noSound) {
                    SettingsToggles.setSoundOn(false);
                    GameManager.showPage(11, false);
                } else {
                    GameManager.showPage(0, false);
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
                    // Starts worker 0; update moves from 5 to 6 once GameEngine.workerThreads[0]
                    // is null again.
                    GameEngine.startWorker(0, null);
                    break;
                case 7:
                    // Entering 7 spends one play when plays are limited and stores the new count
                    // as one byte in record 2, slot 1.
                    if (GameEngine.featureEnabled[2] && GameEngine.demoPlayLimit > 0) {
                        GameEngine.demoPlayCount--;
                        SaveStore.writeRecord(2, 1, new byte[]{(byte) GameEngine.demoPlayCount});
                    }

                    KeyInput.activeKeys = 0;
                    uiActive = false;
                    break;
                default:
                    break;
            }

            // Every change to a state below 100 asks the engine to redo its paint setup.
            GameEngine.needsPaintInit = true;
        }

        state = newState;
    }

    /**
     * Sizes the state-3 picker: a row is 5/4 of the font height, the window shows as many rows as
     * fit minus two, capped by the entry count, and the box is centred in width by height.
     * Example: font height 16 gives lineHeight 20; height 200 gives 8 rows, so with 12 entries
     * visibleIndices starts as 0 to 7.
     */
    static void initMenu(int width, int height) {
        scrollOffset = 0;
        ResourceLoader2.currentIndex = 0;
        menuBounds = new int[4];
        lineHeight = font.getHeight() * 5 / 4;
        int visibleCount = Math.min(height / lineHeight - 2, ResourceLoader2.values.length);
        visibleIndices = new int[visibleCount];

        for(int i = 0; i < ResourceLoader2.values.length; ++i) {
            if (i < visibleCount) {
                visibleIndices[i] = i;
            }

            // Box width is the widest entry, plus two font heights added after the loop.
            menuBounds[2] = Math.max(font.stringWidth(ResourceLoader2.values[i]), menuBounds[2]);
        }

        menuBounds[2] += font.getHeight() * 2;
        menuBounds[3] = visibleCount * lineHeight;
        menuBounds[0] = width / 2 - (menuBounds[2] >> 1);
        menuBounds[1] = height / 2 - (menuBounds[3] >> 1);
    }

    /**
     * Per-frame step: advances the blink counter and the credits scroller, then, unless a
     * cinematic plays, updates GameManager, asks GameScreen for a next state in states 100 and up,
     * runs the startup steps of lower states and passes any nonzero result to changeState. A
     * result of 0 keeps the current state.
     */
    public static void update(int elapsed) {
        int nextState = 0;
        if (GameEngine.featureEnabled[0]) {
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

        // Credits advance in state 101 and during cinematics; the rest of the step is skipped
        // while a cinematic plays.
        if (state == 101 || Cinematics.playing) {
            CreditsScroller.update(elapsed);
        }

        if (!Cinematics.playing) {
            if (uiActive) {
                GameManager.update(elapsed);
            }

            nextState = 0;
            if (state >= 100) {
                boolean timeUp = false;
                // Limited play time ends the game and returns to the menu.
                if (state >= 102 && GameEngine.featureEnabled[2] && GameEngine.demoTimeLimitMs > 0 && !MessageBox.isActive() && (!CombatView.active || !CombatView.clearBackground)) {
                    // Time counts only in states 102 and up, and not while a message box is open
                    // or combat clears the background. Example: limit 60000 with 16 ms frames
                    // passes after 3751 counted frames (60016), giving state 15.
                    GameEngine.demoTimeUsed += elapsed;
                    if (GameEngine.demoTimeLimitMs > 0 && GameEngine.demoTimeUsed > GameEngine.demoTimeLimitMs) {
                        timeUp = true;
                        nextState = 15;
                    }
                }

                // When time is up, GameScreen.update is skipped for that frame.
                if (!timeUp) {
                    nextState = GameScreen.update(elapsed);
                }
            }

            // This switch also runs for states 100 and up, but none of its cases match there, so
            // GameScreen's result stands; unlisted states leave nextState at 0.
            switch(state) {
                case 1:
                    // State 1 passes to 2 without changeState, so one frame paints the loading
                    // mark before the load in 2.
                    state = 2;
                    break;
                case 2:
                    ResourceLoader2.init();
                    GameEngine.loadConfig(false);
                    GameEngine.resizeBuffer(GameEngine.canvas.getWidth(), GameEngine.canvas.getHeight());
                    GameEngine.loadSettings();
                    font = new BitmapFont(144116317702586630L);
                    // currentIndex -1 after loading means no entry is chosen, so the picker (3)
                    // opens; otherwise the flow goes through 16 to 4.
                    if (ResourceLoader2.currentIndex == -1) {
                        nextState = 3;
                        initMenu(GameEngine.screenWidth, GameEngine.screenHeight);
                    } else {
                        nextState = 16;
                    }
                    break;
                case 3:
                    // Key 16777216 accepts the highlighted entry; 256 moves the highlight up and
                    // 128 moves it down.
                    if (KeyInput.isHeld(16777216)) {
                        nextState = 16;
                    } else if (KeyInput.isHeld(256)) {
                        // scrollOffset is the highlighted row inside the window. At the window
                        // edge the whole window shifts by one instead, so
                        // visibleIndices[scrollOffset] stays equal to currentIndex.
                        if (ResourceLoader2.currentIndex > 0) {
                            --ResourceLoader2.currentIndex;
                            if (scrollOffset > 0) {
                                --scrollOffset;
                            } else if (scrollOffset == 0) {
                                for(int i = 0; i < visibleIndices.length; ++i) {
                                    --visibleIndices[i];
                                }
                            }
                        }
                    } else if (KeyInput.isHeld(128) && ResourceLoader2.currentIndex < ResourceLoader2.values.length - 1) {
                        // Example: 12 entries, 8 rows, scrollOffset 7 and currentIndex 7; down
                        // makes currentIndex 8 and shifts visibleIndices to 1 to 8, keeping
                        // scrollOffset 7.
                        ++ResourceLoader2.currentIndex;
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
                    // Picker data is dropped before strings and subsystems load, so state 3 must
                    // not be entered again without initMenu.
                    splash = null;
                    visibleIndices = null;
                    menuBounds = null;
                    loadStrings();
                    nextState = 13;
                    break;
                case 5:
                    if (GameEngine.workerThreads[0] == null) {
                        nextState = 6;
                    }
                    break;
                case 7:
                    // State 7 stops and releases all sounds and collects memory before entering
                    // game-screen state 100.
                    SoundManager.stopSound();
                    SoundManager.releaseAll();
                    GameEngine.gc();
                    nextState = 100;
                    break;
                case 13:
                    GameManager.clearStack();
                    uiActive = true;
                    nextState = 12;
                    break;
                case 16:
                    // 16 steps on to 4 at the next update, so paint shows the loading mark again
                    // in between.
                    nextState = 4;
            }

            if (nextState != 0) {
                changeState(nextState);
            }

        }
    }

    /**
     * While in state 101 or during a cinematic only credits and splash are drawn. Otherwise states
     * 100 and up go to GameScreen, 1, 2 and 4 draw a loading mark, 3 draws the picker, and
     * GameManager's pages go on top when uiActive is set.
     */
    public static void paint(Graphics g) {
        if (state != 101 && !Cinematics.playing) {
            if (state >= 100) {
                GameScreen.paint(g);
            } else {
                switch(state) {
                    case 1:
                    case 2:
                    case 4:
                        // After drawing, 1, 2 and 4 fall through to the shared break.
                        ClipStack.resetClip(g);
                        ClipStack.fillBackground(g, 0);
                        g.setColor(16777215);
                        g.drawString("...", GameEngine.halfWidth, GameEngine.halfHeight, 17);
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
                        ClipStack.resetClip(g);
                        ClipStack.fillBackground(g, 0);
                        g.setColor(0);
                        // The highlight sits on row scrollOffset: a filled row with three nested
                        // outlines.
                        g.fillRect(menuBounds[0], menuBounds[1] + scrollOffset * lineHeight, menuBounds[2], lineHeight);
                        g.setColor(13056);
                        g.drawRect(menuBounds[0], menuBounds[1] + scrollOffset * lineHeight, menuBounds[2], lineHeight);
                        g.drawRect(menuBounds[0] + 2, menuBounds[1] + scrollOffset * lineHeight + 2, menuBounds[2] - 4, lineHeight - 4);
                        g.setColor(11197696);
                        g.drawRect(menuBounds[0] + 1, menuBounds[1] + scrollOffset * lineHeight + 1, menuBounds[2] - 2, lineHeight - 2);

                        int row;
                        for(row = 0; row < visibleIndices.length; ++row) {
                            // Anchor 17 is Graphics.HCENTER | Graphics.TOP; text is lowered by an
                            // eighth of a row.
                            font.drawText(g, ResourceLoader2.values[visibleIndices[row]], GameEngine.halfWidth, menuBounds[1] + row * lineHeight + lineHeight / 8, 17);
                        }

                        // row is reused as the arrow size: 6 lines, each 2 pixels wider than the
                        // last, make a triangle half a row outside the box.
                        row = 6;
                        int arrowGap = lineHeight / 2;
                        // Arrows show that more entries are hidden above or below.
                        if (ResourceLoader2.currentIndex > scrollOffset) {
                            int upX = GameEngine.halfWidth;
                            int upY = menuBounds[1] - arrowGap;

                            for(int line = 0; line < row; ++line) {
                                g.drawLine(upX - line, upY + line, upX + line, upY + line);
                            }
                        }

                        // The first visible index is currentIndex - scrollOffset. Entries remain
                        // below while it is less than the count hidden outside the window.
                        if (ResourceLoader2.values.length - visibleIndices.length > ResourceLoader2.currentIndex - scrollOffset) {
                            int downX = GameEngine.halfWidth;
                            int downY = menuBounds[1] + menuBounds[3] + arrowGap;

                            for(int line = 0; line < row; ++line) {
                                g.drawLine(downX - line, downY - line, downX + line, downY - line);
                            }
                        }
                }
            }

            if (uiActive) {
                GameManager.paint(g);
            }

            // On page 17 of state 12, when featureEnabled[2] is set, a hint string is drawn above
            // the bottom edge over a full-screen clip.
            if (GameEngine.featureEnabled[2] && state == 12 && GameManager.currentPage == 17 && GameManager.hintFont != null) {
                g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                GameManager.hintFont.drawText(g, ResourceLoader2.getString(570360328), GameEngine.screenWidth / 2, GameEngine.screenHeight - GameManager.hintFont.getHeight() - 10, 17);
            }

        } else {
            CreditsScroller.render(g);
            SplashScreen.render(g);
        }
    }

    /**
     * Loads the key-entry character sets from resource strings, then initialises subsystems with
     * LevelState.loading set; finishLoading clears the flag, builds characters from stream
     * 50332170 with 200 as its second argument, unloads that stream and stops cinematics.
     */
    public static void loadStrings() {
        SoundManager.prefetchSound(184549888);
        SoundManager.prefetchSound(184549849);
        KeyInput.digitChars = ResourceLoader2.getString(570360065).toCharArray();
        KeyInput.lowerChars = ResourceLoader2.getString(570360066).toCharArray();
        KeyInput.upperChars = ResourceLoader2.getString(570360067).toCharArray();
        KeyInput.symbolChars = ResourceLoader2.getString(570360068).toCharArray();
        KeyInput.punctuationChars = ResourceLoader2.getString(570360069).toCharArray();
        KeyInput.extraChars = ResourceLoader2.getString(570360094).toCharArray();
        LevelState.loading = true;
        RandomUtil.sleep(10L);
        Cinematics.init();
        ArchetypeCache.init();
        GameManager.init();
        GameManager.resetPages();
        CombatView.init();
        finishLoading();
    }

    public static void finishLoading() {
        RandomUtil.sleep(20L);
        LevelState.loading = false;
        CharacterManager.initialize(ResourceLoader2.openStream(50332170), 200);
        ResourceLoader2.unload(50332170);
        Cinematics.stop();
    }
}
