/*
 * Static state and routines for a MIDP game screen: frame painting, sound playback, level setup
 * and teardown, and staged resource loading. paint picks what to draw from state, helpVisible,
 * activated and gameMode, and holds the midlet lock while drawing so that other threads locking
 * the same object cannot change shared fields mid-frame. The sound methods keep at most one
 * current Player and can cache Players in a Hashtable keyed by resource id; stopSound decides
 * whether to close or keep a player. updateLoading first releases built groups that the pending
 * pair list no longer names, then turns those pairs into archetype codes. It then waits for
 * finishLoading and builds the HUD sprite players and the opening text item. Nearly all state is
 * static, so every instance and every thread sees one copy.
 */
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Instances are entries held in a 152-slot table reached through getEntry and putEntry; each wraps
 * an image and a flag word.
 */
public final class Dialog
{

    /**
     * Released during loading only when no built group still refers to this entry and isInUse
     * reports false.
     */
    private Image image;
    /**
     * Bits from 24 upward mark archetypes: updateLoading clears bit (archetype + 24) when no built
     * group still references the entry.
     */
    private int flags;

    /**
     * Static fields below are shared by every instance and every thread; paint reads many of them
     * inside the midlet lock.
     */
    private static short[] paletteData;
    private static boolean preloadDone = false;
    private static boolean resourcesReady = false;
    private static short[] moduleXs;
    private static short[] moduleYs;
    private static short[] moduleWidths;
    private static short[] moduleHeights;
    private static short[] frameModuleIds;
    private static short[] frameModuleOffsets;
    private static byte[] imageData;
    /**
     * Public and static, so other classes can read and change this counter.
     */
    public static short spriteCount = 0;
    /**
     * Two-element scratch arrays; their contents are not read anywhere in this code.
     */
    private static int[] quad = new int[2];
    private static int[] clipOrigin = new int[2];
    private static int[] clipSize = new int[2];
    private static int[] touchPoint = new int[2];
    /**
     * Index 0 turns on the blinking selected label in the item list; index 2 turns on the hint
     * drawn in state 12 on level 17.
     */
    private static boolean[] channelFlags = new boolean[3];
    private static GameLoop gameLoop;
    public static COD6 midlet;
    /**
     * startWorker stores a thread at index n, so n must lie in 0..8 or the store throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Thread[] workerThreads = new Thread[9];
    /**
     * Set by startWorker just before it starts the thread; a later startWorker call overwrites it.
     */
    public static int pendingActions;
    /**
     * paint draws only while this is true and clears it at the end of a pass to the screen, so
     * each pass needs it set again.
     */
    private static boolean autoRepeat = true;
    /**
     * True means the loop thread has not been started; startLoop clears it, and setActive(true)
     * sets it again so the loop can be restarted.
     */
    private static boolean running = true;
    /**
     * While true, paint skips copying backgroundImage to the screen; setActive sets it.
     */
    private static boolean dirty = false;
    public static Display display;
    private static int screenHeight;
    private static int screenWidth;
    private static int centerY;
    private static int centerX;
    /**
     * paint copies backgroundImage to the screen only when this is true, dirty is false and the
     * image exists.
     */
    private static boolean backBufferReady;
    private static Image backgroundImage = null;
    /**
     * When non-null, paint draws the frame only into this buffer; a later call with the screen
     * Graphics then copies the buffer image.
     */
    private static Graphics bufferGraphics = null;
    private static String statusText = null;
    private static long startTime;
    private static long frameDuration;
    private static long lastFrameTime;
    private static Thread gameThread;
    private static String lastString;
    /**
     * Starts true, so the first paint resets the clip and clears the screen once; setActive sets
     * it again.
     */
    private static boolean needsLayout = true;
    private static boolean soundEnabled;
    private static boolean vibrationEnabled;
    private static Player currentPlayer;
    private static Hashtable playerCache;
    /**
     * A value of -1 or less disables volume handling; otherwise it is kept in 0..100 by
     * adjustVolume.
     */
    private static int volume;
    /**
     * When true, preloadSound does nothing, playSound always creates a fresh player and stopSound
     * always closes the player.
     */
    private static boolean noPlayerCache;
    private static int itemIndex;
    private static SpritePlayer hudRenderer;
    private static boolean fading;
    private static boolean dialogFlag;
    private static boolean clearBackground;
    private static long lastEventTime;
    private static int boxX;
    private static int boxY;
    private static int boxWidth;
    private static int boxHeight;
    private static int lastUnit;
    private static int cursorTarget;
    private static int lastTouchX;
    public static int baseScale;
    private static int layoutOffset;
    private static Random random;
    private static int lifeCount;
    private static int killCount;
    private static int comboCount;
    private static int modeStep;
    private static int currentMode;
    private static SpritePlayer objectTextures;
    private static SpritePlayer objectSprites;
    private static SpritePlayer objectMeshes;
    private static SpritePlayer objectLights;
    private static SpritePlayer objectCameras;
    private static SpritePlayer objectRoot;
    private static int rootWidth;
    private static int gaugeX;
    private static boolean hudDirty;
    private static boolean softKeyOnRight;
    private static Command command;
    private static int rightKeyOffset;
    private static int leftKeyOffset;
    private static int defaultTarget;
    private static boolean inMenu;
    private static int startItem;
    private static int fadeTimer;
    private static DataInputStream dataStream;
    private static Dialog arrowImage;
    private static BitmapFont fontRenderer;
    private static int gameMode;
    private static int levelIndex;
    private static boolean inputLocked;
    public static int playerLevel;
    private static char[] commandChars;
    private static char[] buttonChars;
    private static boolean frozen;
    private static int[] itemX;
    private static int[] itemY;
    private static int[] itemW;
    private static int[] itemH;
    private static boolean overlayDirty;
    private static String[] menuLabels;
    private static int menuSelection;
    /**
     * Flat list of (group, depth) byte pairs, two bytes per code; updateLoading appends to it at
     * index archetypeCount * 2.
     */
    private static byte[] archetypeCodes;
    private static int archetypeCount;
    private static boolean helpVisible;
    private static byte[] archetypeIds;
    /**
     * Indexed by group; the release pass checks groups 0..9, and a false entry means that group's
     * arrays have been dropped.
     */
    private static boolean[] loadedGroups;
    static byte[][] groupKinds;
    static short[][][] groupNodes;
    static int[][][] groupEdges;
    private static short[][] sectorWidths;
    static short[][][] sectorLayers;
    static int[][][] sectorAnchors;
    private static byte[] groupDepths;
    /**
     * builtFlags[group][depth] marks a built depth; builtData holds the matching bitmask of table
     * entries, tested with isBitSet.
     */
    private static boolean[][] builtFlags;
    private static byte[][][] builtData;
    private static int pairCount;
    /**
     * Flat list of pending (group, depth) pairs: pair p sits at indices 2p and 2p+1, and only the
     * first pairCount pairs count.
     */
    private static byte[] pairs;
    /**
     * Once true, updateLoading skips the release pass and consumes one pending pair per loop
     * iteration.
     */
    private static boolean loadPhaseDone;
    private static String[] menuTexts;
    private static int itemCount;
    private static int menuFocus;
    private static int menuFirst;
    private static int menuVisible;
    private static int contentY;
    private static int cellHeight;
    /**
     * itemOverflow holds, per row, how many pixels the text overflows: -1 means not yet measured
     * and -2 means it fits.
     */
    private static int[] itemOverflow;
    /**
     * Scroll offset of a wide focused row; paint uses its absolute value, and a negative value
     * marks the return sweep.
     */
    private static int[] itemScroll;
    /**
     * Frame countdown for the pause at each end of a row's scroll.
     */
    private static int[] itemTimers;
    /**
     * Focus index whose scroll state is in use, or -1 when paint must restart the scroll on the
     * next pass.
     */
    private static int lastSelected;
    private static String selectedLabel;
    private static Dialog overlayImage;
    private static boolean activated;
    /**
     * Values of 100 and above select the screens in paint's first switch; lower values select the
     * loading and list screens.
     */
    private static int state;
    private static BitmapFont menuFont;
    /**
     * Holds x, y, width and height of the list area; rows are menuRowHeight tall, stacked from y.
     */
    private static int[] menuRect;
    private static int menuRowHeight;
    private static int[] visibleItems;
    private static int menuTopRow;
    private static boolean blinkOn;
    public static int minX;
    public static int minY;
    private static int levelProgress;
    private static int levelStage;
    private static byte[] levelData;
    private static LevelObject[] levelObjects;
    private static int selectionCounter;

    /**
     * Paints into the back buffer when one exists, otherwise directly into the given Graphics.
     */
    public static void paint( Graphics graphics )
    {
        // Without a pending request the call returns at once, so a repaint does nothing until
        // autoRepeat is set again.
        if (!autoRepeat) {
            return;
        }
        try {
            // Drawing runs only for the buffer's own Graphics, or for any Graphics when no buffer
            // exists; a screen call with a buffer skips to the image copy below.
            if (bufferGraphics == null || graphics == bufferGraphics) {

                if (needsLayout) {
                    resetClip( graphics );
                    clearScreen( graphics );
                    needsLayout = false;
                }

                // Other threads that lock the midlet cannot change the shared state while a frame
                // is being drawn.
                synchronized ( midlet )
                {
                    Graphics g = graphics;

                    // State 101 or a visible help screen takes the else branch, which draws only
                    // the text and the overlay.
                    if (state != 101 && !helpVisible) {
                        if (state >= 100) {
                            switch (state) {
                                case 102:
                                    paintBackground( g );
                                    break;
                                case 108:
                                    paintBackground( g );
                                    drawBanner( g, commandChars );
                                    drawSoftKeys( g );
                                    break;
                                case 109:
                                    paintBackground( g );
                                    drawBanner( g, buttonChars );
                                    drawSoftKeys( g );
                                    break;
                                case 110:
                                    drawText( g );
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // States 1, 2 and 4 share one placeholder screen: a cleared screen
                            // with "..." centred; Graphics anchor 17 is TOP|HCENTER.
                            switch (state) {
                                case 1:
                                case 2:
                                case 4:
                                    resetClip( g );
                                    clearScreen( g );
                                    g.setColor( 16777215 );
                                    g.drawString( "...", centerX, centerY, 17 );
                                    break;
                                // State 3 is the scrolling list: a framed highlight bar, the
                                // visible labels, arrows when rows are hidden, and a soft-key
                                // glyph.
                                case 3:
                                    resetClip( g );
                                    clearScreen( g );

                                    g.setColor( 0 );
                                    // The highlight row is drawn at menuTopRow rows below the top
                                    // of the list area, so menuTopRow gives the highlighted row's
                                    // on-screen position.
                                    g.fillRect( menuRect[0], menuRect[1] + menuTopRow * menuRowHeight, menuRect[2], menuRowHeight );

                                    g.setColor( 13056 );
                                    g.drawRect( menuRect[0], menuRect[1] + menuTopRow * menuRowHeight, menuRect[2], menuRowHeight );
                                    // Three nested outlines, 0, 1 and 2 pixels in from the bar
                                    // edge; the middle one is drawn after the colour change below.
                                    g.drawRect( menuRect[0] + 2, menuRect[1] + menuTopRow * menuRowHeight + 2, menuRect[2] - 4, menuRowHeight - 4 );

                                    g.setColor( 11197696 );
                                    g.drawRect( menuRect[0] + 1, menuRect[1] + menuTopRow * menuRowHeight + 1, menuRect[2] - 2, menuRowHeight - 2 );

                                    // visibleItems maps each on-screen row to an index into
                                    // menuLabels; each label is drawn one eighth of a row below
                                    // the row top.
                                    for( int i = 0; i < visibleItems.length; i++ )
                                    {
                                        menuFont.drawString( g, menuLabels[visibleItems[i]], centerX, menuRect[1] + i * menuRowHeight + menuRowHeight / 8, 17 );
                                    }

                                    // Half a row height, the gap between the list area and each
                                    // arrow.
                                    int j = menuRowHeight / 2;
                                    // up arrow when rows are hidden above
                                    if (menuSelection > menuTopRow) {
                                        int k = centerX;
                                        int k2 = menuRect[1] - j;
                                        // Six horizontal lines, 1 to 11 pixels wide, going
                                        // downward, form a triangle whose tip points up; line l
                                        // spans k-l to k+l.
                                        for( int l = 0; l < 6; l++ )
                                        {
                                            g.drawLine( k - l, k2 + l, k + l, k2 + l );
                                        }
                                    }
                                    // down arrow when rows are hidden below
                                    if (menuLabels.length - visibleItems.length > menuSelection - menuTopRow) {
                                        int l = centerX;
                                        int i2 = menuRect[1] + menuRect[3] + j;
                                        // The lines grow wider going upward from i2, so this
                                        // triangle's tip points down.
                                        for( int j2 = 0; j2 < 6; j2++ )
                                        {
                                            g.drawLine( l - j2, i2 - j2, l + j2, i2 - j2 );
                                        }
                                    }

                                    // The glyph goes in the bottom-right or bottom-left corner,
                                    // moved inward by the matching key offset.
                                    if (softKeyOnRight) {
                                        menuFont.drawString( g, "{", screenWidth - menuFont.stringWidth( "{" ) / 2 - rightKeyOffset, screenHeight - menuFont.getHeight() / 2, 40 );
                                        break;
                                    }
                                    menuFont.drawString( g, "{", menuFont.stringWidth( "{" ) / 2 + leftKeyOffset, screenHeight - menuFont.getHeight() / 2, 36 );
                                    break;
                                default:
                                    break;
                            }
                        }

                        // When activated, a black full-screen layer is drawn over whatever the
                        // state drew, and gameMode picks its contents.
                        if (activated) {
                            g.setColor( 0 );
                            g.fillRect( 0, 0, screenWidth, screenHeight );

                            if (gameMode == 3) {
                                paintOverlay( g );
                            } else if (gameMode == 1) {
                                drawTitle( g );

                                int mCellHeight = cellHeight;
                                int mMarginY = mCellHeight / 4;
                                int clipW = screenWidth;
                                // Up and down arrows are needed only when the list holds more
                                // items than fit on screen; the first row then moves below the top
                                // arrow.
                                boolean hasArrows = itemCount > menuVisible;
                                int yPos = contentY;
                                int arrowGap = arrowImage.getHeight() / 4;
                                if (hasArrows) {
                                    yPos += arrowImage.getHeight() + arrowGap;
                                }

                                // Draws rows menuFirst up to menuFirst + menuVisible - 1, so that
                                // range must stay inside menuTexts and the per-row arrays.
                                for( int i = menuFirst; i < menuFirst + menuVisible; i++ )
                                {
                                    // Centres the text: with a 176-pixel screen and 100-pixel
                                    // text, xPos is 88 - 50 = 38.
                                    int xPos = (clipW >> 1) - (fontRenderer.stringWidth( menuTexts[i] ) >> 1);

                                    if (i == menuFocus) {
                                        g.setColor( 13421772 );
                                        // The focus mark is a 1-pixel-high rectangle just under
                                        // the text.
                                        g.drawRect( xPos, yPos + fontRenderer.getHeight(), fontRenderer.stringWidth( menuTexts[i] ), 1 );
                                    }

                                    // Loaded once and kept; it is loaded again only after
                                    // something resets selectedLabel to null.
                                    if (channelFlags[0] && selectedLabel == null) {
                                        selectedLabel = readString( 570360213 );
                                    }

                                    // The matching label blinks: on off frames an empty string is
                                    // drawn, so the row stays blank.
                                    if (channelFlags[0] && menuTexts[i].equals( selectedLabel )) {
                                        // the selected label blinks
                                        if (blinkOn) {
                                            fontRenderer.drawString( g, menuTexts[i], xPos, yPos );
                                        } else {
                                            fontRenderer.drawString( g, "", xPos, yPos );
                                        }
                                    } else if (isFresh()) {
                                        fontRenderer.drawString( g, menuTexts[i], xPos, yPos );
                                    } else {
                                        // Measured again while the focus is new. Because xPos
                                        // centres the text, the span equals xPos: 200-pixel text
                                        // on a 176-pixel screen gives xPos -12, span -12, overflow
                                        // 12.
                                        if (itemOverflow[i] == -1 || lastSelected != menuFocus) {
                                            int itemSpan = screenWidth - fontRenderer.stringWidth( menuTexts[i] ) - xPos;
                                            if (itemSpan < 0) {
                                                itemOverflow[i] = -itemSpan;
                                                itemTimers[i] = 8;
                                            } else {
                                                itemOverflow[i] = -2;
                                            }
                                        }

                                        if (itemOverflow[i] <= 0) {
                                            fontRenderer.drawString( g, menuTexts[i], xPos, yPos );
                                        } else if (i == menuFocus) {
                                            // focused item too wide: scroll it back and forth
                                            if (lastSelected != menuFocus) {
                                                itemScroll[i] = 0;
                                                itemTimers[i] = 8;
                                                lastSelected = menuFocus;
                                            }

                                            char[] arrayText = menuTexts[i].toCharArray();
                                            // The row is clipped to the region from xPos to the
                                            // clip's right edge and moved left by the absolute
                                            // scroll offset.
                                            fontRenderer.drawChars( g, arrayText, 0, menuTexts[i].length(), xPos - Math.abs( itemScroll[i] ), yPos, xPos, g.getClipY(), g.getClipWidth() - xPos, g.getClipHeight(), 20 );

                                            // With overflow 6 the offset runs 0 (pause), 2, 4, 6,
                                            // flips to -6 (pause), then -4 and -2, then resets to
                                            // 0 and pauses; the shown offset goes out and comes
                                            // back.
                                            if (itemTimers[i] > 0) {
                                                itemTimers[i]--;
                                            } else if (itemScroll[i] < 0 && itemScroll[i] >= -2) {
                                                itemScroll[i] = 0;
                                                itemTimers[i] = 8;
                                            } else {
                                                itemScroll[i] += 2;
                                                if (itemScroll[i] >= itemOverflow[i]) {
                                                    itemScroll[i] = -itemOverflow[i];
                                                    itemTimers[i] = 8;
                                                }
                                            }
                                        } else {
                                            // unfocused item too wide: cut off and append ".."
                                            int itemSpan = g.getClipWidth() - xPos - fontRenderer.stringWidth( ".." );
                                            fontRenderer.drawChars( g, menuTexts[i].toCharArray(), 0, menuTexts[i].length(), xPos, yPos, xPos, g.getClipY(), itemSpan, g.getClipHeight(), 20 );
                                            fontRenderer.drawString( g, "..", xPos + itemSpan, yPos );
                                        }
                                    }

                                    // Row pitch is one cell plus a quarter cell: 16-pixel cells
                                    // advance 20 pixels.
                                    yPos += mCellHeight + mMarginY;
                                }

                                // If no scrolling focused row claimed lastSelected on this pass,
                                // it drops to -1 so the next pass measures again and restarts the
                                // scroll.
                                if (lastSelected != menuFocus) {
                                    lastSelected = -1;
                                }

                                // The base frame is drawn at the top of the list and layer 1 just
                                // below the last row, one arrow gap lower.
                                if (hasArrows) {
                                    int arrowX = (clipW - arrowImage.getWidth()) / 2;
                                    int arrowY = yPos - mMarginY;
                                    arrowImage.draw( g, arrowX, contentY );
                                    arrowImage.drawLayer( g, arrowX, arrowY + arrowGap, 1 );
                                }
                            } else if (gameMode == 0) {
                                drawTitle( g );
                                drawLines( g );
                            } else if (gameMode == 4) {
                                g.setColor( 0 );
                                g.fillRect( 0, 0, screenWidth, screenHeight );
                                if (overlayImage != null) {
                                    int sx = (screenWidth - overlayImage.getWidth()) / 2;
                                    int sy = (screenHeight - overlayImage.getHeight()) / 2;
                                    overlayImage.draw( g, sx, sy );
                                }
                                drawTitle( g );
                            }
                        }

                        // Draws the hint with a clip reset to the full screen, so clipping left by
                        // earlier drawing cannot cut it off.
                        if (channelFlags[2] && state == 12 && levelIndex == 17 && fontRenderer != null) {
                            g.setClip( 0, 0, screenWidth, screenHeight );
                            fontRenderer.drawString( g, readString( 570360228 ), screenWidth / 2, screenHeight - fontRenderer.getHeight() - 10, 17 );
                        }
                    } else {
                        drawText( g );
                        paintOverlay( g );
                    }
                }
                // A pass into the back buffer stops here and leaves autoRepeat set, so a later
                // screen call can still copy the finished image.
                if (bufferGraphics != null) {
                    return;
                }
            }

            // Copies the buffered frame to the screen, but not while dirty is set.
            if (!dirty && backBufferReady && backgroundImage != null) {
                graphics.drawImage( backgroundImage, 0, 0, 0 );
            }
            // Clears the request, so this method paints nothing more until autoRepeat is set
            // again.
            autoRepeat = false;

        } catch (Exception ex) {
            // On any drawing error the trace is printed and the thread reference is dropped;
            // autoRepeat stays as it was.
            ex.printStackTrace();
            gameThread = null;
        }
    }

    /**
     * Acts only once the loop has started (running false): it locks input, leaves the current
     * screen, stops sound and asks for a fresh layout. With true it also drops the thread
     * reference and allows startLoop again.
     */
    protected static void setActive( boolean b )
    {
        if (!running) {
            if (b) {
                gameThread = null;
                running = true;
                overlayDirty = true;
            }
            inputLocked = true;
            changeScreen( -1 );
            stopSound();
            needsLayout = true;
        }
        // Always set, which holds back the buffered-image copy in paint.
        dirty = true;
    }

    /**
     * Does nothing while the loop is already started, because running is cleared here and only
     * setActive(true) sets it again.
     */
    protected static void startLoop()
    {
        if (running) {
            running = false;
            overlayDirty = false;
            frozen = true;

            startTime = System.currentTimeMillis();

            // One second per frame until other code changes frameDuration.
            frameDuration = 1000L;

            // gameLoop must already be assigned; new Thread with a null target would run nothing.
            gameThread = new Thread( gameLoop );
            gameThread.start();
        }
    }

    private static void startWorker( int n )
    {
        // Written before start, so the new thread sees this value; Thread.start orders the write
        // before the thread's run.
        pendingActions = n;

        // Every worker runs the midlet's run method; the slot index tells the actions apart only
        // through pendingActions.
        workerThreads[n] = new Thread( midlet );

        workerThreads[n].start();
    }

    /**
     * Id 0 and a disabled cache are ignored; the cache is created on first use, and an id already
     * cached is not loaded twice.
     */
    private static void preloadSound( int n )
    {
        if (noPlayerCache) {
            return;
        }
        if (n == 0) {
            return;
        }

        if (playerCache == null) {
            playerCache = new Hashtable();
        }

        Integer n2 = new Integer( n );
        if (playerCache.get( n2 ) == null) {
            Player player = createPlayer( n );
            // A failed creation is not cached, so a later call retries it.
            if (player != null) {
                playerCache.put( n2, player );
            }
        }
    }

    /**
     * Returns null if the stream or Player cannot be created; all exceptions are swallowed.
     */
    private static Player createPlayer( int n )
    {
        Player player = null;
        String s;
        // Bits 24 to 28 of the id select the MIME type; any value other than the two listed falls
        // back to audio/x-wav.
        int type = n & 0x1F000000;
        if (type == 0xB000000) {
            s = "audio/midi";
        } else if (type == 0xA000000) {
            s = "audio/mpeg";
        } else {
            s = "audio/x-wav";
        }
        try {
            DataInputStream dataInputStream = openStream( n );
            player = Manager.createPlayer( dataInputStream, s );
            // A volume is applied only when volume handling is on; realize runs first so the
            // VolumeControl can be fetched.
            if (volume > -1) {
                player.realize();
                VolumeControl volumeControl = (VolumeControl) ((Controllable) player).getControl( "VolumeControl" );
                if (volumeControl != null) {
                    volumeControl.setLevel( volume );
                }
            }
        } catch (Exception ex) {
        }
        return player;
    }

    /**
     * Plays a sound by id, looping it when b is true; it uses the cached player when caching is
     * on, otherwise it creates one.
     */
    private static void playSound( int n, boolean b )
    {
        if (!soundEnabled || n == 0) {
            return;
        }
        if (!soundEnabled || n == 0) {
            return;
        }
        // Only one sound plays at a time: the previous player is stopped, and closed if it is not
        // cached.
        stopSound();
        Player player = null;
        if (!noPlayerCache && playerCache != null) {
            Integer n2 = new Integer( n );
            player = (Player) playerCache.get( n2 );
        }
        if (player == null) {
            player = createPlayer( n );
        }
        // Recorded before start, so stopSound and adjustVolume act on this player.
        currentPlayer = player;
        try {
            // A loop count of -1 repeats the sound indefinitely until it is stopped; a cached
            // player may still hold it.
            player.setLoopCount( b ? -1 : 1 );
            player.start();
        } catch (Exception ex) {
        }
    }

    /**
     * Steps the volume by 10 and clamps it to 0..100, so 95 goes to 100 and 5 goes to 0. Only the
     * current player is updated.
     */
    private static void adjustVolume( boolean b )
    {
        if (volume <= -1) {
            return;
        }
        if (b) {
            volume += 10;
            if (volume > 100) {
                volume = 100;
            }
        } else {
            volume -= 10;
            if (volume < 0) {
                volume = 0;
            }
        }
        try {
            final Controllable controllable;
            if ((controllable = currentPlayer) != null) {
                final VolumeControl volumeControl = (VolumeControl) controllable.getControl( "VolumeControl" );
                if (volumeControl != null) {
                    volumeControl.setLevel( volume );
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stops the current player and clears currentPlayer; errors from stop or deallocate are
     * ignored.
     */
    private static void stopSound()
    {
        final Player player;
        if ((player = currentPlayer) == null) {
            return;
        }
        try {
            player.stop();
            // deallocate keeps a cached player reusable. Only when caching is off, or the player is
            // not cached, is it closed, because an uncached player is never used again.
            player.deallocate();
        } catch (Exception ex) {
        }
        if (noPlayerCache || playerCache == null || !playerCache.contains( player )) {
            player.close();
        }
        // Cleared even when closing was skipped, so a cached player is no longer current.
        currentPlayer = null;
    }

    private static void vibrate()
    {
        if (!vibrationEnabled) {
            return;
        }
        // Vibrates for 800 ms when vibration is on.
        display.vibrate( 800 );
    }

    /**
     * Fits text item itemIndex into the box: 6-pixel side margins, raised 20 pixels at the top,
     * with the bottom 6 pixels inside the box.
     */
    private static void setupItem( int n, boolean j )
    {
        itemX[itemIndex] = boxX + 6;

        itemW[itemIndex] = boxWidth - 12;

        // Example: box at y 100 with height 80 gives y 86 and height 88, so the bottom edge is 174
        // = 180 - 6.
        itemY[itemIndex] = boxY + 6 - 20;

        itemH[itemIndex] = boxHeight - 12 + 20;
        // With j true only the rectangle is set; otherwise the text whose id is n plus a fixed
        // base is shown in the slot.
        if (!j) {
            showText( readString( n + 570360156 ), itemIndex, true, false, false, dialogFlag );
        }
        lastEventTime = System.currentTimeMillis();
    }

    /**
     * Reset state, open the level's stream, create its root unit and record its id, then clear the
     * selection fields and start the timer.
     */
    public static final void loadLevel( int levelId )
    {
        setLoadStep( 8, 0 );
        reset();
        dataStream = openStream( levelId + 587661640 );

        // The unit id is levelId + 6, and it is kept in lastUnit for applyToSlot after loading.
        Unit unit = Unit.create( levelId + 6, 0, 0, (byte) -1, (byte) 0 );
        lastUnit = unit.getId();
        measureUnit( unit );
        resetState();
        layoutOffset = 0;
        selectionCounter = 0;
        defaultTarget = -1;
        initTimer();
    }

    /**
     * Tears the level down; b true also discards saved progress, level data and objects, while
     * false keeps them.
     */
    public static final void unloadLevel( boolean b )
    {
        reset();
        if (b) {
            levelProgress = 0;
            levelStage = 0;
            levelData = null;
            levelObjects = null;
        }
        // Resources are released before every unit is cleared.
        releaseResources();
        Unit.clearAll();
        resetState();
        lastTouchX = -1;

        layoutOffset = 0;
        selectionCounter = 0;
        defaultTarget = -1;
        clearBackground = false;
        fading = false;

        lastUnit = -1;
        cursorTarget = 0;
        // Runs after all references above are dropped, so the old level's objects can be
        // reclaimed.
        System.gc();
    }

    /**
     * Loops until loading finishes, so when it returns b is always true and the setup block runs.
     */
    public static final boolean updateLoading()
    {
        boolean b = false;
        boolean done;
        while( !b )
        {
            if (pairCount > 0) {
                // Release pass: every built (group, depth) not named in the pending pairs is
                // unbuilt, and entries no longer referenced are freed.
                if (!loadPhaseDone) {
                    // release every built group that is not in the pending pair list
                    boolean[][] flags;
                    if ((flags = builtFlags) != null) {
                        for( int i = 0; i < flags.length; i++ )
                        {
                            if (flags[i] != null) {
                                for( int k = 0; k < flags[i].length; k++ )
                                {
                                    boolean anotherFlag = true;
                                    if (flags[i][k]) {
                                        for( int j2 = 0; j2 < pairCount; j2++ )
                                        {
                                            // Pair j2 starts at index 2 * j2 in the flat pairs
                                            // array.
                                            int m = j2 << 1;
                                            if (pairs[m] == i && pairs[m + 1] == k) {
                                                anotherFlag = false;
                                                break;
                                            }
                                        }
                                        if (anotherFlag) {
                                            final int n3 = k;
                                            final int n4 = i;
                                            if (n4 != -1 && n3 != -1 && loadedGroups[n4]) {
                                                boolean released;
                                                // released ends up true only when this depth was
                                                // built and is now cleared.
                                                if (builtFlags[n4][n3]) {
                                                    builtFlags[n4][n3] = false;
                                                    // Checks each of the 152 table entries that exists.
                                                    for( int k2 = 0; k2 < 152; k2++ )
                                                    {
                                                        final Dialog dialog;
                                                        if ((dialog = getEntry( k2, false )) != null) {
                                                            boolean stillUsed = false;
                                                            // An entry is kept if any built depth of groups 0..9
                                                            // still has its bit set in builtData.
                                                            for( int j3 = 0; j3 < 10 && !stillUsed; j3++ )
                                                            {
                                                                if (loadedGroups[j3]) {
                                                                    for( int l = 0; l < groupDepths[j3]; l++ )
                                                                    {
                                                                        if (builtFlags[j3][l] && isBitSet( builtData[j3][l], k2 )) {
                                                                            stillUsed = true;
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            if (!stillUsed) {
                                                                final byte archetype = archetypeIds[k2];
                                                                // Shift binds looser than +, so this clears bit
                                                                // archetype + 24: archetype 2 clears bit 26.
                                                                dialog.flags &= ~(1 << archetype + 24);
                                                                if (!dialog.isInUse()) {
                                                                    dialog.image = null;
                                                                }
                                                                if (!dialog.isInUse()) {
                                                                    putEntry( k2, (Dialog) null );
                                                                }
                                                            }
                                                        }
                                                    }
                                                    released = true;
                                                } else {
                                                    released = false;
                                                }
                                                if (released) {
                                                    // A group with no built depth left is marked
                                                    // unloaded and all its per-group arrays are dropped.
                                                    boolean anyBuilt = false;
                                                    for( int l2 = 0; l2 < groupDepths[n4]; l2++ )
                                                    {
                                                        if (builtFlags[n4][l2]) {
                                                            anyBuilt = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!anyBuilt && loadedGroups[n4]) {
                                                        loadedGroups[n4] = false;
                                                        groupKinds[n4] = null;
                                                        groupNodes[n4] = null;
                                                        groupEdges[n4] = null;
                                                        sectorWidths[n4] = null;
                                                        sectorLayers[n4] = null;
                                                        sectorAnchors[n4] = null;
                                                        builtFlags[n4] = null;
                                                        builtData[n4] = null;
                                                    }
                                                }
                                            }
                                            System.gc();
                                            // flags is the same array as builtFlags, so if this
                                            // group's row was just dropped, scanning its depths
                                            // stops instead of reading a null row.
                                            if (flags[i] != null) {
                                                continue;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    System.gc();
                    // Once set, later iterations skip the release pass and consume one pair each.
                    loadPhaseDone = true;

                } else if (pairCount > 0) {
                    // Subtraction binds tighter than the shift, so this is (pairCount - 1) * 2:
                    // with 3 pairs it is 4, the last pair.
                    final int n29 = pairCount - 1 << 1;
                    System.out.println( new StringBuffer().append( "loadArchetypeCharacter " ).append( pairs[n29] ).append( " " ).append( pairs[n29 + 1] ).toString() );
                    final byte b5 = pairs[n29];
                    final byte b6 = pairs[n29 + 1];
                    // Pairs are taken from the end, so archetypeCodes receives them in reverse of
                    // their order in pairs.
                    archetypeCodes[archetypeCount << 1] = b5;
                    archetypeCodes[(archetypeCount << 1) + 1] = b6;
                    archetypeCount++;
                    pairCount--;
                }
                done = false;
            } else {
                done = true;
                preloadPending();
            }
            // Completion needs both an empty pair list and a true result from finishLoading; until
            // then the loop repeats.
            b = done && finishLoading();
        }
        if (b) {
            // A temporary player measures sequence 6; its bounds[5] value is scaled by 1024
            // (shifted left 10) into baseScale.
            SpritePlayer sizer = new SpritePlayer();
            sizer.setIndices( 0, 0 );
            sizer.setSequenceIndex( 6 );
            sizer.computeBounds();
            baseScale = sizer.bounds[5] << 10;

            // Six HUD players share indices (5, 0); five get their own sequence, and
            // objectTextures gets none here.
            objectSprites = new SpritePlayer();
            objectMeshes = new SpritePlayer();
            objectLights = new SpritePlayer();
            objectCameras = new SpritePlayer();
            objectRoot = new SpritePlayer();
            objectTextures = new SpritePlayer();
            objectSprites.setIndices( 5, 0 );
            objectMeshes.setIndices( 5, 0 );
            objectLights.setIndices( 5, 0 );
            objectCameras.setIndices( 5, 0 );
            objectRoot.setIndices( 5, 0 );
            objectTextures.setIndices( 5, 0 );
            currentMode = -1;
            modeStep = 0;
            objectSprites.setSequence( 3, false, 0 );
            objectMeshes.setSequence( 4, false, 0 );
            objectLights.setSequence( 5, false, 0 );
            objectCameras.setSequence( 0, false, 0 );
            objectRoot.setSequence( 1, false, 0 );

            // Only these three need bounds now: the root's width and the sprite width feed the
            // layout below.
            objectRoot.computeBounds();
            objectCameras.computeBounds();
            objectSprites.computeBounds();

            rootWidth = objectRoot.bounds[4];

            // Right-aligns a gauge ten sprite widths wide with a 5-pixel margin: screen 240 and
            // width 8 give x 155.
            gaugeX = screenWidth - 5 - objectSprites.bounds[4] * 10;

            // Addition binds tighter than the shift, so x is (minX + rootWidth) / 2 and y is minY
            // / 2.
            objectRoot.setOffset( minX + rootWidth >> 1, minY >> 1 );

            // The HUD counters start at three lives and no kills or combos.
            lifeCount = 3;
            killCount = 0;
            comboCount = 0;
            hudDirty = false;
            hudRenderer.setIndices( 8, 0 );

            applyToSlot( lastUnit, 169 );

            preloadSound( 184549709 );
            // Id 0 returns at once in preloadSound, so these calls load nothing.
            preloadSound( 0 );
            preloadSound( 0 );
            preloadSound( 0 );
            preloadSound( 0 );
            preloadSound( 0 );

            // The opening text id is a fixed base plus playerLevel.
            int n34 = 570360148 + playerLevel;

            inMenu = true;

            fadeTimer = 0;

            // A slot is allocated only the first time and is reused on later loads.
            if (startItem == -1) {
                startItem = nextId();
            }

            int slot = startItem;
            itemX[slot] = 0;
            itemY[slot] = 0;
            itemW[slot] = screenWidth;
            // The item covers the whole screen except one font line at the bottom, where the soft
            // key glyph is drawn.
            itemH[slot] = screenHeight - menuFont.getHeight();

            showText( readString( n34 ), startItem, true, false, true, false );

            // Uses the same id that was preloaded above.
            playEffect( 184549709, true );
        }
        return b;
    }

}
