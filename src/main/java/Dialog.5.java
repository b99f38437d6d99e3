/*
 * Runs the program's frame loop and the state machine behind it, with every value kept in static
 * fields. runLoop first claims the loop for the calling thread under the canvas lock. Each pass
 * then waits at least 10 ms, latches the keys gathered since the last pass, updates whichever menu
 * is open and turns one queued menu action into a menu or state change. It then steps the play
 * states from 100 up, followed by the boot, language, setup and menu states below 100. State
 * changes go through setState, and state 11 quits or opens an exit URL. Each unpaused pass then
 * repaints the canvas, and the loop repeats until ownerThread stops matching the running thread.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * All state is static and shared by the loop thread. The one instance built here, held in sprite,
 * is made from resource bytes during setup state 4 and then loaded with loadRes.
 */
public final class Dialog {
   private Image image;
   private static short[] shortTable;
   private static int areaWidth;
   private static int areaHeight;
   private static boolean initialized = false;
   private static short[] shortData;
   private static short[] shortIndex;
   private static short[] shortOffsets;
   private static short[] shortLengths;
   private static short[] shortFlags;
   private static int shortCount;
   private static short[] shortValues;
   private static byte[] byteData;
   private static int byteCount;
   public static short currentId = 0;
   private static int[] touchStart = new int[2];
   private static int touchState = 0;
   private static int scaleFactor = 512;
   private static byte lastKey = -1;
   private static int[] touchLast = new int[2];
   private static int[] touchDelta = new int[2];
   private static int[] touchOrigin = new int[2];
   private static int[] touchCurrent = new int[2];
   private static boolean[] featureFlags = new boolean[3];
   private static GameCanvas canvas;
   public static COD6 midlet;
   private static int frameTimeLimit = 0;
   /**
    * Worker thread slots; state 5 waits until slot 0 is empty before moving on to state 6.
    */
   public static Thread[] workers = new Thread[9];
   private static boolean repaintNeeded = true;
   private static boolean paused = true;
   private static boolean tickFlag = false;
   private static int screenHeight;
   private static int screenWidth;
   private static boolean offscreenEnabled;
   private static Image offscreenImage = null;
   private static Graphics offscreenGraphics = null;
   private static String exitUrl = null;
   private static long lastTickTime;
   private static long lastFrameDelta;
   private static long totalTime;
   public static int syncMode = 0;
   /**
    * ownerThread names the thread allowed to run the loop and loopThread the one running it now.
    * The loop continues only while the two are the same, so setting ownerThread to null or to
    * another thread stops it after the current pass.
    */
   private static Thread ownerThread;
   private static Thread loopThread;
   private static String buyUrl;
   private static int trialPlays;
   private static int remainingPlays;
   private static int trialTimeLimit;
   private static int trialTimeElapsed;
   private static int trialLevelLimit;
   private static String moreGamesMode;
   private static String moreGamesUrl;
   private static boolean cheatsAllowed;
   private static boolean skipFrameCheck = false;
   private static boolean musicEnabled;
   private static boolean silentMode;
   private static Player currentPlayer;
   private static Hashtable players;
   private static boolean playersLocked;
   private static int sceneHandle;
   private static Scene scene;
   private static SceneLayer[] sceneLayers;
   private static int[] layerIds;
   private static int layerCursor;
   private static boolean levelFinished;
   private static boolean resultShown;
   private static long pauseStartTime;
   private static boolean needsRedraw;
   private static int offsetX;
   private static int offsetY;
   public static int loopMode;
   public static boolean cheatUnlocked;
   private static final long[] timeTable;
   private static Random random;
   /**
    * pendingKeys holds key bits set between frames; each frame moves them into pressedKeys and
    * clears pendingKeys under the midlet lock.
    */
   private static int pressedKeys;
   private static int pendingKeys;
   private static boolean gamePaused;
   private static Dialog sprite;
   private static BitmapFont currentFont;
   private static int menuType;
   /**
    * nextMenu uses -1 and pendingAction uses 1000 to mean nothing is queued. For pendingAction,
    * values below 1000 name a menu, 2000 to 2999 a level, and 3000 and above a language index.
    */
   private static int nextMenu;
   private static int pendingAction;
   private static int menuPage;
   private static int menuLockDelay;
   private static long menuOpenedTime;
   private static final int[] cheatSequence;
   private static int cheatProgress;
   private static boolean pauseRequested;
   public static int currentLevel;
   private static int stateTimer;
   public static boolean loadingInProgress;
   private static int splashTimer;
   private static int typedChars;
   private static int typeTimer;
   private static String typedText;
   private static boolean typeTick;
   private static boolean typeWrapped;
   /**
    * menuActions and listActions are read at index 2 for the left soft key and index 4 for the
    * right soft key, where 1000 means the key has no action.
    */
   private static int[] menuActions;
   private static int eventCount;
   private static int[] eventIds;
   private static int[] eventParams;
   private static int[] eventTimes;
   private static int[] eventFlags;
   private static String[] languageCodes;
   private static String[] languageNames;
   private static int[] languageIds;
   private static int[] resourceOffsets;
   /**
    * A value of -1 makes setup state 2 build the language list; any other value sends setup
    * straight on to state 16.
    */
   private static int selectedLanguage;
   private static boolean textOverlay;
   private static String[] listItemTexts;
   private static int[] listItemIds;
   private static int listSize;
   private static int listSelection;
   private static int listTop;
   private static int listVisibleRows;
   private static int[] listActions;
   private static int menuHandle;
   private static int[] listItemMarks;
   private static int[] listItemScroll;
   private static int[] infoActions;
   private static int infoTimer;
   private static boolean menuActive;
   /**
    * Values from 100 up are the play states, stepped before the setup and menu switch; lower
    * values are boot, menu and exit states.
    */
   private static int gameState;
   private static BitmapFont font;
   private static int[] languageBox;
   private static int lineHeight;
   private static int[] visibleLanguages;
   private static int languageCursor;
   private static int blinkCounter;
   private static boolean blinkOn;
   private static int gameHandle;
   private static int hudHandle;

   // Main loop: one thread at a time owns the loop until ownerThread changes.
   public static void runLoop() {
      // The canvas lock makes claiming the loop atomic. A caller that is not ownerThread leaves at
      // once while another thread runs the loop, and the owner spins here until the old loop
      // thread clears loopThread on its way out.
      Thread thread = Thread.currentThread();
      synchronized (canvas) {
         while (loopThread != null) {
            if (ownerThread != thread) {
               return;
            }
            try {
               Thread.sleep(0L);
            } catch (InterruptedException ex) {}
         }
         loopThread = thread;
      }
      do {
         tickFlag = false;
         try {
            long now;
            long elapsed;
            // Busy-waits until at least 10 ms have passed since the last pass, so elapsed is never
            // below 10 on the frame that uses it.
            while ((elapsed = (now = System.currentTimeMillis()) - lastTickTime) < 10L) {}
            lastTickTime = now;
            // The slow-frame check sees the raw gap before it is clamped. skipFrameCheck
            // suppresses it for one pass only, since it is cleared just below.
            if (frameTimeLimit > 0 && !skipFrameCheck && elapsed > frameTimeLimit) {
               handleSlowFrame(false);
            }
            // A gap over one second, such as after the app was suspended, is replaced by the
            // previous frame's delta so timers do not jump. For example, a 5000 ms gap after a 33
            // ms frame is treated as 33 ms.
            if (elapsed > 1000L) {
               elapsed = lastFrameDelta;
            }
            lastFrameDelta = elapsed;
            skipFrameCheck = false;
            // While paused, the pass only yields: no input, menu or state logic runs, and nothing
            // is repainted below.
            if (paused) {
               try {
                  Thread.sleep(0L);
               } catch (InterruptedException ex) {}
            } else {
               synchronized (midlet) {
                  // Latching and clearing under the midlet lock means a key gathered between
                  // frames is seen by every isKeyPressed call in exactly this frame and not again.
                  pressedKeys = pendingKeys;
                  pendingKeys = 0;
                  int delta = (int) elapsed;
                  // The blink counter cycles 0 to 9, one step per frame. blinkOn turns on at 3 and
                  // off at 9, so it is on for six of every ten frames.
                  if (featureFlags[0]) {
                     if (++blinkCounter >= 10) {
                        blinkCounter = 0;
                     }
                     if (blinkCounter == 3) {
                        blinkOn = true;
                     }
                     if (blinkCounter == 9) {
                        blinkOn = false;
                     }
                  }
                  // advance the typed text by one character every 100 ms
                  if ((gameState == 101 || textOverlay) && (typeTimer += delta) >= 100) {
                     // Resetting to 0 rather than subtracting 100 drops the excess, so a 250 ms
                     // frame still adds only one character. When typedChars passes the text length
                     // it restarts at 1, and typeWrapped records the wrap.
                     typeTimer = 0;
                     typeTick = true;
                     if (++typedChars > typedText.length()) {
                        typedChars = 1;
                        typeWrapped = true;
                     }
                  }
                  // While a text overlay is shown, menus, queued actions and every state update
                  // are skipped; only the typing timer above advances.
                  if (!textOverlay) {
                     if (menuActive) {
                        int menuDelta = delta;
                        // menuType picks the handler: 3 updates a dialog, 1 a scrolling list, 0
                        // the main menu with its cheat sequence, and 4 a timed info screen.
                        if (menuType == 3) {
                           updateDialog(menuDelta);
                        } else if (menuType == 1) {
                           updateMenu(menuDelta);
                           // List navigation waits until the menu animation ends. Up and down wrap
                           // around and keep the selection inside the window of listVisibleRows
                           // rows. With 8 items and 5 rows, up from item 0 selects 7 with top 3,
                           // and down from item 4 with top 0 selects 5 with top 1.
                           if (!isMenuAnimating()) {
                              boolean upPressed = isKeyPressed(256);
                              boolean downPressed = isKeyPressed(128);
                              if (upPressed) {
                                 if (listSelection == 0) {
                                    selectListItem(listSize - 1, listSize - listVisibleRows);
                                 } else if (listSelection - 1 < listTop) {
                                    selectListItem(listSelection - 1, listSelection - 1);
                                 } else {
                                    selectListItem(listSelection - 1, listTop);
                                 }
                              } else if (downPressed) {
                                 if (listSelection == listSize - 1) {
                                    selectListItem(0, 0);
                                 } else if (listSelection + 1 >= listTop + listVisibleRows) {
                                    selectListItem(listSelection + 1, listSelection - listVisibleRows + 2);
                                 } else {
                                    selectListItem(listSelection + 1, listTop);
                                 }
                              } else if (isKeyPressed(8388608)) {
                                 executeAction(listActions[2]);
                              } else if (isKeyPressed(16777216)) {
                                 // A right-soft action of 1000 lets the item act itself: its id
                                 // goes to executeAction, and a non-null string result replaces
                                 // the item's text, sets its mark to -1 and resets its scroll.
                                 if (listActions[4] == 1000) {
                                    String text;
                                    if ((text = executeAction(listItemIds[listSelection])) != null) {
                                       listItemTexts[listSelection] = text;
                                       listItemMarks[listSelection] = -1;
                                       listItemScroll[listSelection] = 0;
                                    }
                                 } else {
                                    executeAction(listActions[4]);
                                 }
                              }
                           }
                        } else if (menuType == 0) {
                           // The cheat sequence is tracked only on menu page 5 and only in frames
                           // with a key press. A wrong key restarts progress, but counts as step
                           // one if it matches the first key of the sequence. Finishing sets
                           // cheatUnlocked and plays a sound.
                           if (cheatsAllowed && menuPage == 5 && pressedKeys != 0) {
                              if (isKeyPressed(cheatSequence[cheatProgress])) {
                                 if (++cheatProgress >= cheatSequence.length) {
                                    cheatProgress = 0;
                                    cheatUnlocked = true;
                                    playSound(721551773, false);
                                 }
                              } else {
                                 cheatProgress = isKeyPressed(cheatSequence[0]) ? 1 : 0;
                              }
                           }
                           updateMenu(menuDelta);
                           updateMainMenu();
                           boolean leftSoftPressed = isKeyPressed(8388608);
                           boolean rightSoftPressed = isKeyPressed(16777216);
                           if (leftSoftPressed || rightSoftPressed) {
                              // The left soft key wins when both are pressed, and a slot holding
                              // 1000 makes that key do nothing.
                              if (leftSoftPressed && menuActions[2] != 1000) {
                                 executeAction(menuActions[2]);
                              } else if (rightSoftPressed && menuActions[4] != 1000) {
                                 executeAction(menuActions[4]);
                              }
                           }
                        } else if (menuType == 4) {
                           int infoDelta = menuDelta;
                           int previousInfoTimer = infoTimer;
                           infoTimer += infoDelta;
                           // timedOut is 1 only on the frame infoTimer crosses 3000, so the
                           // timeout fires once even though the timer keeps growing. For example,
                           // 2990 plus a 20 ms delta gives 3010.
                           int timedOut = previousInfoTimer < 3000 && infoTimer >= 3000 ? 1 : 0;
                           updateMenu(infoDelta);
                           // The right soft key also dismisses the screen unless key bit 4194304
                           // is set in the same frame. An action of -2 restarts a sound after it
                           // runs.
                           if (timedOut != 0 || isKeyPressed(16777216) && !isKeyPressed(4194304)) {
                              executeAction(infoActions[2]);
                              if (infoActions[2] == -2) {
                                 stopSound(721551767);
                                 playSound(721551767, false);
                              }
                           }
                        }
                        // A queued menu opens only once the list menu has stopped animating. A
                        // pending action is checked only when no menu is queued, so each frame
                        // handles at most one of the two.
                        if (nextMenu != -1) {
                           if (!(menuType != 3 && menuType == 1 ? isMenuAnimating() : false)) {
                              openMenu(nextMenu);
                              nextMenu = -1;
                           }
                        } else if (pendingAction != 1000) {
                           // Actions below 1000 close the current menu and queue that menu id,
                           // which the branch above opens on a later frame.
                           if (pendingAction < 1000) {
                              nextMenu = pendingAction;
                              closeMenu();
                           } else if (pendingAction == 1001) {
                              setState(11);
                           } else if (pendingAction == 1003) {
                              setMusicEnabled(!musicEnabled);
                              if (musicEnabled) {
                                 playSound(721551773, false);
                              } else {
                                 stopAllSounds();
                              }
                              refreshSettingsMenu();
                           } else if (pendingAction == 1004) {
                              boolean enabled;
                              // Turning silent mode on also turns music off and stops every sound
                              // before the mode is applied. The settings menu is rebuilt either
                              // way so it shows the new values.
                              silentMode = enabled = !silentMode;
                              if (enabled) {
                                 musicEnabled = false;
                                 stopAllSounds();
                              }
                              applySilentMode();
                              if (silentMode) {
                                 onSilentModeEnabled();
                              }
                              refreshSettingsMenu();
                           } else if (pendingAction == 1007) {
                              nextMenu = 11;
                              closeMenu();
                              setMusicEnabled(true);
                           } else if (pendingAction == 1008) {
                              nextMenu = 11;
                              closeMenu();
                              setMusicEnabled(false);
                           } else if (pendingAction == 1005) {
                              // This action takes effect only once menuLockDelay ms have passed
                              // since the menu opened. An earlier press is dropped, because
                              // pendingAction is reset below either way.
                              if (System.currentTimeMillis() - menuOpenedTime >= menuLockDelay) {
                                 setState(9);
                              }
                           } else if (pendingAction == 1006) {
                              setState(10);
                           } else if (pendingAction == 1002) {
                              setState(6);
                           } else if (pendingAction == 1009) {
                              // exitUrl is set to the more-games link only when moreGamesMode is
                              // "2"; otherwise state 11 simply quits.
                              exitUrl = moreGamesMode.equals("2") ? moreGamesUrl : null;
                              setState(11);
                           } else if (pendingAction == 1014) {
                              exitUrl = buyUrl;
                              setState(11);
                           } else if (pendingAction == 1010) {
                              if (gameState == 104) {
                                 setState(106);
                              }
                           } else if (pendingAction == 1012) {
                              startGame();
                           } else if (pendingAction == 1016) {
                              // When featureFlags[2] is set, this shows menu -6 if a play limit
                              // exists and no plays remain, and menu -7 otherwise. When the flag
                              // is clear, the game starts at once.
                              if (featureFlags[2]) {
                                 if (trialPlays != 0 && remainingPlays <= 0) {
                                    nextMenu = -6;
                                 } else {
                                    nextMenu = -7;
                                 }
                              } else {
                                 startGame();
                              }
                           } else if (pendingAction == 1011) {
                              deleteRecord(1);
                              nextMenu = -2;
                              closeMenu();
                           } else if (pendingAction == 1013) {
                              writeRecord(1, 1, new byte[]{4});
                           } else if (pendingAction >= 2000 && pendingAction < 3000) {
                              currentLevel = pendingAction - 2000;
                              setState(7);
                           } else if (pendingAction >= 3000) {
                              loadLanguage(languageCodes[pendingAction - 3000]);
                           }
                           // Resetting to 1000 makes each queued action run only once.
                           pendingAction = 1000;
                        }
                     }
                     int nextState = 0;
                     if (gameState >= 100) {
                        int trialExpired = 0;
                        // trial mode: end the game once the time limit has run out
                        if (gameState >= 102 && featureFlags[2] && trialTimeLimit > 0 && !gamePaused && (!levelFinished || !resultShown)) {
                           // The clock runs only in states 102 and above, while not paused and not
                           // resting on a finished level's result. Once it passes the limit, state
                           // 15 is chosen and the normal state step is skipped for that frame.
                           trialTimeElapsed += delta;
                           if (trialTimeLimit > 0 && trialTimeElapsed > trialTimeLimit) {
                              trialExpired = 1;
                              nextState = 15;
                           }
                        }
                        if (trialExpired == 0) {
                           int stepDelta = delta;
                           int next = 0;
                           switch (gameState) {
                              case 100:
                                 menuActive = false;
                                 next = 101;
                                 break;
                              case 101:
                                 // prepareState(6) runs once, on the frame the splash timer
                                 // crosses 2000 ms; later frames fail the below-2000 test. For
                                 // example, 1950 plus 60 gives 2010. Play starts only after
                                 // loading has finished.
                                 if (splashTimer < 2000 && (splashTimer += stepDelta) >= 2000) {
                                    prepareState(6);
                                 }
                                 if (!loadingInProgress) {
                                    next = 102;
                                 }
                                 break;
                              case 102:
                                 {
                                    boolean pausePressed = isKeyPressed(2097152);
                                    // A pause request is dropped while the game is already paused.
                                    // Otherwise the pause key or a pending request moves to state
                                    // 8, and the game is not updated that frame.
                                    if (gamePaused && pauseRequested) {
                                       pauseRequested = false;
                                    }
                                    if (!gamePaused && (pausePressed || pauseRequested)) {
                                       next = 8;
                                       break;
                                    }
                                    next = updateGame(stepDelta);
                                    break;
                                 }
                              case 105:
                                 next = 100;
                                 break;
                              case 106:
                                 // Advancing first checks the level cap: with trialLevelLimit 3
                                 // and currentLevel 2, 2 + 1 >= 3, so state 15 is chosen.
                                 // Otherwise levels 0 to 3 move on to the next level, and level 4
                                 // ends in state 107.
                                 if (featureFlags[2] && currentLevel + 1 >= trialLevelLimit && trialLevelLimit != 0) {
                                    next = 15;
                                    break;
                                 }
                                 if (currentLevel < 4) {
                                    currentLevel++;
                                    next = 100;
                                    break;
                                 }
                                 next = 107;
                                 break;
                              case 107:
                                 endSession(true);
                                 next = 6;
                                 break;
                              case 108:
                                 {
                                    updateGame(stepDelta);
                                    // State 108 keeps the game updating while stateTimer counts
                                    // down and then goes to 103. State 109 counts down without
                                    // updating and then goes to 104.
                                    if ((stateTimer -= stepDelta) <= 0) {
                                       next = 103;
                                    }
                                    break;
                                 }
                              case 109:
                                 if ((stateTimer -= stepDelta) <= 0) {
                                    next = 104;
                                 }
                                 break;
                              case 110:
                                 if (!loadingInProgress) {
                                    resumeGame();
                                    next = 102;
                                 }
                                 break;
                              default:
                                 break;
                           }
                           nextState = next;
                        }
                     }
                     // The setup and menu states run after the play states in every frame, and a
                     // nextState set here replaces any value chosen above.
                     switch (gameState) {
                        case 1:
                           // State 1 assigns state 2 directly rather than through setState.
                           gameState = 2;
                           break;
                        case 2:
                           {
                              try {
                                 DataInputStream stream;
                                 // The index resource starts with an int count and that many int
                                 // offsets. An unsigned byte language count follows, then for each
                                 // language a UTF code, a UTF name and an int id. A read failure
                                 // is ignored, keeping whatever was filled so far.
                                 resourceOffsets = new int[(stream = openResource(537788816)).readInt()];
                                 for (int index = 0; index < resourceOffsets.length; index++) {
                                    resourceOffsets[index] = stream.readInt();
                                 }
                                 int languageCount;
                                 languageCodes = new String[languageCount = stream.readUnsignedByte()];
                                 languageNames = new String[languageCount];
                                 languageIds = new int[languageCount];
                                 for (int index = 0; index < languageCount; index++) {
                                    languageCodes[index] = stream.readUTF();
                                    languageNames[index] = stream.readUTF();
                                    languageIds[index] = stream.readInt();
                                 }
                                 stream.close();
                              } catch (IOException ex) {}
                              setFullScreen(false);
                              setScreenSize(((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
                              int settingsLoaded = 0;
                              // The labelled blocks route every path through stream closing. A
                              // good read closes both streams and leaves the settings block. An
                              // IOException deletes the bad record and falls through to the shared
                              // close, and any other throwable closes the streams and is rethrown.
                              settings: {
                                 if (recordExists(0)) {
                                    ByteArrayInputStream stream = null;
                                    DataInputStream dataStream = null;
                                    readFailed: {
                                       try {
                                          try {
                                             // Record 0 stores the silent-mode flag as its first
                                             // boolean.
                                             byte[] record = readRecord(0, 1);
                                             stream = new ByteArrayInputStream(record);
                                             silentMode = (dataStream = new DataInputStream(stream)).readBoolean();
                                             settingsLoaded = 1;
                                          } catch (IOException ex) {
                                             deleteRecord(0);
                                             ex.printStackTrace();
                                             break readFailed;
                                          }
                                       } catch (Throwable ex) {
                                          try {
                                             if (stream != null) {
                                                stream.close();
                                             }
                                             if (dataStream != null) {
                                                dataStream.close();
                                             }
                                          } catch (IOException ex2) {}
                                          throw ex;
                                       }
                                       try {
                                          stream.close();
                                          dataStream.close();
                                          break settings;
                                       } catch (IOException ex) {
                                          break settings;
                                       }
                                    }
                                    try {
                                       if (stream != null) {
                                          stream.close();
                                       }
                                       if (dataStream != null) {
                                          dataStream.close();
                                       }
                                    } catch (IOException ex) {}
                                 }
                              }
                              // Without a readable settings record, silent mode defaults to off.
                              if (settingsLoaded == 0) {
                                 silentMode = false;
                              }
                              if (featureFlags[2]) {
                                 if (recordExists(2)) {
                                    // The remaining play count is the first byte of record 2, read
                                    // as a signed byte; with no record it starts at the full
                                    // trialPlays.
                                    remainingPlays = readRecord(2, 1)[0];
                                 } else {
                                    remainingPlays = trialPlays;
                                 }
                              }
                              font = new BitmapFont(144116326292521224L);
                              // no language chosen yet: lay out the language list
                              if (selectedLanguage == -1) {
                                 nextState = 3;
                                 int width = screenWidth;
                                 int height = screenHeight;
                                 int boxWidth = width;
                                 languageCursor = 0;
                                 selectedLanguage = 0;
                                 languageBox = new int[4];
                                 // Rows are lineHeight apart, which is 5/4 of the font height, and
                                 // two rows of screen height are left free. A 320 px screen with a
                                 // 16 px font gives lineHeight 20 and room for 14 rows, so five
                                 // languages take five rows.
                                 lineHeight = font.getHeight() * 5 / 4;
                                 int rows;
                                 visibleLanguages = new int[rows = Math.min(height / lineHeight - 2, languageNames.length)];
                                 for (int index = 0; index < languageNames.length; index++) {
                                    if (index < rows) {
                                       visibleLanguages[index] = index;
                                    }
                                    languageBox[2] = Math.max(font.stringWidth(languageNames[index]), languageBox[2]);
                                 }
                                 // The box is as wide as the widest name plus one font height of
                                 // padding on each side, and it is centered on the screen.
                                 languageBox[2] += font.getHeight() << 1;
                                 languageBox[3] = rows * lineHeight;
                                 languageBox[0] = boxWidth / 2 - (languageBox[2] >> 1);
                                 languageBox[1] = height / 2 - (languageBox[3] >> 1);
                                 break;
                              }
                              nextState = 16;
                              break;
                           }
                        case 3:
                           // Confirming moves to state 16, which hands on to state 4 on the next
                           // frame. Up and down move selectedLanguage and the cursor row. At the
                           // edge of the window the cursor stays put and every visible index
                           // shifts by one, which scrolls the list.
                           if (isKeyPressed(16777216)) {
                              nextState = 16;
                              break;
                           }
                           if (isKeyPressed(256)) {
                              if (selectedLanguage > 0) {
                                 selectedLanguage--;
                                 if (languageCursor > 0) {
                                    languageCursor--;
                                    break;
                                 }
                                 if (languageCursor == 0) {
                                    for (int index = 0; index < visibleLanguages.length; index++) {
                                       visibleLanguages[index]--;
                                    }
                                 }
                              }
                              break;
                           }
                           if (isKeyPressed(128) && selectedLanguage < languageNames.length - 1) {
                              selectedLanguage++;
                              if (languageCursor < visibleLanguages.length - 1) {
                                 languageCursor++;
                                 break;
                              }
                              if (languageCursor == visibleLanguages.length - 1) {
                                 for (int index = 0; index < visibleLanguages.length; index++) {
                                    visibleLanguages[index]++;
                                 }
                              }
                           }
                           break;
                        case 4:
                           {
                              // Setup drops the language list, stops sounds and loads game data.
                              // It then allocates handles in a fixed order: menu, game, hud, one
                              // whose result is not kept, and the scene handle after resources are
                              // ready.
                              visibleLanguages = null;
                              languageBox = null;
                              stopSound(721551773);
                              stopSound(0);
                              getText(570360067).toCharArray();
                              getText(570360068).toCharArray();
                              getText(570360069).toCharArray();
                              getText(570360070).toCharArray();
                              getText(570360071).toCharArray();
                              getText(570360096).toCharArray();
                              long delay = 10L;
                              try {
                                 Thread.sleep(delay);
                              } catch (InterruptedException ex) {}
                              loadGameData();
                              eventIds = new int[7];
                              eventParams = new int[7];
                              eventTimes = new int[7];
                              eventFlags = new int[7];
                              eventCount = 0;
                              menuPage = -1;
                              menuHandle = allocateHandle();
                              gameHandle = allocateHandle();
                              hudHandle = allocateHandle();
                              allocateHandle();
                              nextMenu = -1;
                              pendingAction = 1000;
                              currentFont = font;
                              byte[] spriteData = loadResourceBytes(33554833);
                              (sprite = new Dialog(spriteData)).loadRes(spriteData, 1);
                              initResources();
                              sceneHandle = allocateHandle();
                              offsetX = 0;
                              offsetY = 0;
                              needsRedraw = true;
                              scene = new Scene();
                              sceneLayers = new SceneLayer[3];
                              for (int index = 0; index < 3; index++) {
                                 sceneLayers[index] = new SceneLayer();
                              }
                              // Layer ids of -1 mark the three scene layers as empty.
                              layerIds = new int[]{-1, -1, -1};
                              layerCursor = 0;
                              levelFinished = false;
                              resetSession();
                              // Setup ends in state 13, which opens the main menu, activates menus
                              // and enters state 12.
                              nextState = 13;
                              break;
                           }
                        case 5:
                           if (workers[0] == null) {
                              nextState = 6;
                           }
                           break;
                        case 7:
                           // Entering play stops sound. Unless players are locked, it also closes
                           // and removes every cached player except the one under key 0, then
                           // drops the whole table before asking for garbage collection.
                           stopAllSounds();
                           currentPlayer = null;
                           if (!playersLocked && players != null) {
                              Enumeration enumeration = players.keys();
                              while (enumeration.hasMoreElements()) {
                                 Integer key = (Integer) enumeration.nextElement();
                                 int keyValue = key;
                                 if (!playersLocked && (keyValue != 0 && players != null)) {
                                    Integer boxedKey = new Integer(keyValue);
                                    Player player;
                                    if ((player = (Player) players.remove(boxedKey)) != null) {
                                       player.close();
                                    }
                                 }
                              }
                              players = null;
                           }
                           System.gc();
                           nextState = 100;
                           break;
                        case 13:
                           openMainMenu();
                           menuActive = true;
                           nextState = 12;
                           break;
                        case 16:
                           nextState = 4;
                           break;
                        default:
                           break;
                     }
                     // Zero means no state change this frame.
                     if (nextState != 0) {
                        setState(nextState);
                     }
                  }
               }
               // exit state: open the pending URL if there is one, else quit
               if (gameState == 11) {
                  // Clearing ownerThread ends the do-while after this pass. With a URL, the
                  // platform request is tried first and a failure is only logged, so the app is
                  // destroyed either way.
                  ownerThread = null;
                  if (exitUrl != null) {
                     MIDlet owner = midlet;
                     String url = exitUrl;
                     MIDlet dlet = owner;
                     try {
                        try {
                           dlet.platformRequest(url);
                        } catch (Exception ex) {
                           ex.printStackTrace();
                        }
                        dlet.notifyDestroyed();
                        dlet.notifyDestroyed();
                     } catch (Exception ex) {
                        dlet.notifyDestroyed();
                     }
                     exitUrl = null;
                  } else {
                     stopAllSounds();
                     midlet.quit();
                  }
               }
            }
            if (!paused) {
               repaintNeeded = true;
               // Drawing goes to the offscreen image first when one exists. Then a repaint is
               // requested, and serviceRepaints waits until the canvas has painted.
               if (offscreenEnabled && offscreenImage != null && offscreenGraphics != null) {
                  renderOffscreen(offscreenGraphics);
               }
               ((Canvas) canvas).repaint();
               ((Canvas) canvas).serviceRepaints();
            }
            // Each pass sleeps at least 10 ms, and totalTime adds up the clamped frame deltas.
            long sleepTime = 0L;
            if (syncMode == 0) {
               sleepTime = Math.max(0L - elapsed, 0L);
            }
            totalTime += elapsed;
            long max;
            if ((max = Math.max(sleepTime, 10L)) > 0L) {
               long delay = max;
               try {
                  Thread.sleep(delay);
               } catch (InterruptedException ex) {}
            }
         } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception in a pass is logged and clears ownerThread, so the loop stops instead
            // of retrying.
            ownerThread = null;
         }
      } while (ownerThread == loopThread);
      // Releasing loopThread lets a waiting owner in the claim loop above take over.
      loopThread = null;
   }
}
