/*
 * Wraps a MIDP Image and packs its width, its height and up to eight flag bits into a single int.
 * It draws the image whole, with a transform, or as a horizontal strip, always through a
 * drawRegion wrapper that prints and swallows exceptions. The class also carries a large block of
 * static game state, which field initializers and the static block set up in textual order. Its
 * entity slot table is filled by two methods: resetSlots clears every record, handle and link to
 * empty, and attachEntity gives an entity a 16-short record, maps its id to that slot and counts
 * it under its type and every parent type. resetSlots must run first, because attachEntity finds
 * free records by the -1 markers it writes.
 */
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

// Image wrapper with width and height packed into one int, plus a large shared game state.
public final class Dialog {

    /**
     * Width takes bits 0–11 and height bits 12–23, so each dimension must lie between 0 and 4095;
     * a wider width would spill into the height field.
     */
    private static final int PACK_BITS = 12;        // pack/unpack helpers for
    private static final int PACK_MASK = 4095;      //   width/height in one int

    private Image image;
    /**
     * Bits 24–31 hold the flag bits. setSize assigns the whole int, so flag bits must be set after
     * the size or they are lost.
     */
    private int flags;                              // low 24 = size, high 8 = flag bits

    public final int getWidth() {
        // Keeps the low 12 bits; for flags 0x500A0 this gives 0x0A0, a width of 160.
        return flags & PACK_MASK;
    }

    public final int getHeight() {
        // 16773120 is 0xFFF000, bits 12–23. For flags 0x500A0 the masked value 0x50000 shifted
        // right by 12 gives a height of 80.
        return (flags & 16773120) >>> PACK_BITS;
    }

    private void setSize(int n4, int n5) {
        // Assigns rather than ORs, so any earlier flag bits are wiped; both image-loading paths
        // call this before setFlagBit for that reason.
        flags = n4 | n5 << PACK_BITS;
    }

    private void setFlagBit(int n2) {
        // PACK_BITS << 1 is 24, so n2 selects bit 24 + n2. Values 0 to 7 stay inside the int, and
        // 7 lands on the sign bit.
        flags |= 1 << (n2 + (PACK_BITS << 1));
    }

    private boolean hasExtraFlags() {
        // True once any of bits 24–31 is set by a setFlagBit call made after the last setSize.
        return (flags & 0xFF000000) != 0;
    }

    /**
     * Leaves image null and flags 0, so getWidth and getHeight both read 0 until something loads
     * an image.
     */
    protected Dialog() {
    }

    /**
     * Reaches the same state as decoding bytes with flag 0: the size comes from the image and flag
     * bit 0 is set.
     */
    protected Dialog(Image image) {
        this.image = image;
        this.setSize(image.getWidth(), image.getHeight());
        this.setFlagBit(0);
    }

    protected Dialog(byte[] array) {
        // Decodes the bytes as an image and marks flag bit 0.
        this.loadImage(array, 0);
    }

    private Dialog(byte[] array, int n4) {
        int n5 = 7;
        while (true) {
            if (n5 < 0) {
                return;
            }
            // The mask 1 tests only bit 0, so of n5 = 7 down to 0 only n5 = 0 passes. loadImage
            // therefore runs exactly once, with flag 0.
            if ((1 & 1 << n5) != 0) {
                this.loadImage(array, n5);
            }
            --n5;
        }
    }

    private void loadImage(byte[] b, int n2) {
        // Only the first call decodes and sets the size. Later calls keep the existing image and
        // only add another flag bit, so their byte arrays are not decoded.
        if (this.image == null) {
            // createImage throws if the bytes are not a decodable image, so nothing below runs and
            // image stays null.
            this.image = Image.createImage(b, 0, b.length);
            this.setSize(this.image.getWidth(), this.image.getHeight());
        }
        // Runs after setSize, so the flag bit survives the size assignment.
        this.setFlagBit(n2);
    }

    public final void drawAt(Graphics g, int x, int y) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y name the top-left corner of the
        // drawn image.
        this.drawTransformed(g, x, y, 20, 0);
    }

    public final void drawAt(Graphics g, int x, int y, int t) {
        // The same top-left drawing, with transform t passed through; 0 draws unchanged.
        this.drawTransformed(g, x, y, 20, t);
    }

    private void drawAligned(Graphics g, int x, int y, int anchor) {
        // Draws untransformed with a caller-chosen anchor instead of the fixed top-left one.
        this.drawTransformed(g, x, y, anchor, 0);
    }

    private void drawTransformed(Graphics g, int x, int y, int anchor, int t) {
        // A nonzero transform needs drawRegion, covering the whole image from row 0 with the
        // packed width and height. Transform 0 takes the plain drawImage path and bypasses the
        // exception wrapper.
        if (t != 0) {
            Dialog.drawRegionSafe(g, this.image, 0, this.getWidth(), this.getHeight(), t, x, y, anchor);
            return;
        }
        g.drawImage(this.image, x, y, anchor);
    }

    /**
     * Draws a w by h strip that starts at image row src and always at source column 0. It is
     * placed at 0,0, top-left anchored and untransformed, so callers position it by translating
     * the Graphics.
     */
    public final void drawRegionAt(Graphics g, int src, int w, int h) {
        Dialog.drawRegionSafe(g, this.image, src, w, h, 0, 0, 0, 20);
    }

    private static void drawRegionSafe(Graphics g, Image img, int srcY, int w, int h, int t, int x, int y, int anchor) {
        try {
            // drawRegion throws when the region falls outside the image or an argument is invalid.
            // Catching the exception here means a bad region draws nothing instead of aborting the
            // caller's paint.
            g.drawRegion(img, 0, srcY, w, h, t, x, y, anchor);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static short[] slotRecords;                     // 16 shorts per slot: type, id, state, ...
    private static short[] drawOrder;
    private static int slotCount;
    private static int counter;
    private static boolean loaded = false;
    private static boolean active = false;
    /**
     * Maps an entity id to its slot number, or -1 when the id has no slot. resetSlots clears 200
     * entries, so ids used here must be below 200.
     */
    private static short[] slotByHandle;
    /**
     * Indexed by type: -1 means no attached id, 0 or more is the single attached id, and -3, -4
     * and so on mean two, three and more ids (count = -value - 1).
     */
    private static short[] links;
    private static short[] parentTypes;
    private static short[] typeWeights;
    private static short[] groupStarts;
    private static short[] keys;
    private static short[] valueStarts;
    private static short[] valueStats;
    private static short[] valueAmounts;
    private static short[] bandIds;
    private static int currentIndex;
    private static short[] flagTable;
    public static int frameIndex;
    private static byte[] dataBuffer;
    private static int dataLength;
    private static short[] argValues;
    private static short[] accumulators;
    private static byte[] byteBuffer2;

    public static short flagValue = 0;
    public static short offsetY1 = 0;
    public static short viewRight = 0;
    public static short viewBottom = 0;

    private static int[] anchorPos = new int[2];
    private static int[] savedOffset = new int[2];
    private static int[] timeSlots = new int[2];
    /**
     * minX is still 0 at this point, because its assignment to 24 only runs later in the static
     * block.
     */
    private static int defaultZoom = Dialog.minX << 2 << 10;
    private static int[] savedSlots = new int[2];
    private static int dragTicks = 0;
    /**
     * Copies defaultZoom, which is already 0 when this line runs, so currentZoom also starts at 0.
     */
    private static int currentZoom = defaultZoom;
    private static int scaleUnit = 512;
    private static int[] cornerCoords = new int[8];
    private static byte lastDirection = -1;
    private static byte directionCount = 0;
    private static int[] touchStart = new int[2];
    private static int[] touchEnd = new int[2];
    private static int[] touchLast = new int[2];
    private static int[] dragStart = new int[2];
    private static int[] dragDelta = new int[2];
    private static int[] dragLast = new int[2];
    private static boolean[] keyStates = new boolean[3];
    private static GameCanvas canvas;
    public static COD6 app;
    private static int threadCount = 0;
    public static Thread[] threads = new Thread[9];
    public static int threadIndex;
    private static boolean running = true;
    private static boolean visible = true;
    private static boolean suspended = false;
    public static Display display;
    private static int displayWidth;
    private static int displayHeight;
    private static int viewWidth;
    private static int viewHeight;
    private static boolean fullScreen;
    private static Image offscreen = null;
    private static Graphics gfx = null;
    private static String errorText = null;
    private static long startTime;
    private static long frameTime;
    private static long lastTime;
    public static int frameCount = 0;
    private static Thread gameThread;
    private static Thread downloadThread;
    private static String gameId;
    private static String logText;
    private static int retryCount;
    private static int headerSize;
    private static int logLevel;
    private static int saveEnabled;
    private static int xPos;
    private static String midletVersion;
    private static String statusMessage;
    private static boolean debugMode;
    private static boolean inGame = false;
    private static boolean menuOpen = false;
    private static boolean noVibration = false;
    public static boolean ignoreNotify = true;
    private static int canvasVariance;
    private static String platformName;
    private static boolean topToBottom = true;
    private static int scrollY = 0;
    private static int scrollX = 0;
    private static boolean paused = false;
    private static boolean flipped;
    private static boolean hasSelection;
    private static Player player;
    private static Hashtable resourceTable;
    private static int lastX;
    private static boolean handleState;
    private static int itemIndex;
    private static SpritePlayer hudRenderer;
    private static int menuTopY;
    private static MenuItem2[] menuItems;
    private static int[] menuState;
    private static int lineIndex;
    private static boolean fadingOut;
    private static boolean fading;
    private static boolean flagV;
    private static boolean clearBackground;
    private static long lastEventTime;
    private static int[] scrollState;
    private static int coins;
    private static boolean finished;
    private static int boxX;
    private static int boxY;
    private static int boxWidth;
    private static int boxHeight;
    private static int lastTarget;
    private static int cursorTarget;
    private static int lastTouchX;
    public static int baseScale;
    private static int lastTouchY;
    private static int layoutV;
    public static boolean debugView;
    private static Dialog activeScreen;
    private static int sineCounter;
    private static int targetCounter;
    private static int gameState;
    private static int gameTimer;
    private static byte[] stateData;
    private static int[] stateValues;
    private static final long[] vecA;
    private static final long[] vecB;
    private static final long[] vecC;
    private static Random random;
    private static Stack clipStack;
    private static int layerCount;
    private static int layerIndex;
    private static int currentMode;
    private static int modeTimer;
    private static int modeStep;
    private static int modeValue;
    private static SpritePlayer objectTextures;
    private static SpritePlayer objectSprites;
    private static SpritePlayer objectMeshes;
    private static SpritePlayer objectLights;
    private static SpritePlayer objectCameras;
    private static SpritePlayer objectRoot;
    private static int rootWidth;
    private static int rootHeight;
    private static int activeSlot;
    private static int previousSlot;
    private static boolean dirty;
    private static boolean autoAdvance;
    private static int pendingTicks;
    private static int ticksAccum;
    private static int keysHeld;
    private static int leftKeyCode;
    private static int rightKeyCode;
    private static int lastKeyCode;
    private static boolean leftHeld;
    private static Command okCommand;
    private static Command backCommand;
    private static int softKeyLeft;
    private static int softKeyRight;
    private static int leftOffset;
    private static int leftKeyOffset;
    private static boolean enabled;
    private static int[] keyMap;
    private static char[] charBuffer;
    private static int defaultTarget;
    private static boolean inMenu;
    private static int startItem;
    private static int fadeTimer;
    private static int boundsWidth;
    private static int boundsHeight;
    private static Effect[] behaviourRules;
    private static DataInputStream dataStream;
    private static byte scriptCount;
    public static byte difficulty;
    private static int animTick;
    private static Dialog fontHandle;
    private static int extraCount;
    private static boolean ready;
    private static boolean pendingRedraw;
    private static String menuTitle2;
    private static String statusText2;
    private static final int[] cmdTableA;
    private static final int[] cmdTableB;
    private static final int[] cmdTableC;
    private static int[] demoTable;
    private static int[] demoIndex;
    private static final int[] cmdTableF;
    private static final int[] cmdTableG;
    private static final int[] cmdTableH;
    private static final int[] cmdTableI;
    private static final int[] cmdTableJ;
    private static final int[] cmdTableK;
    private static final int[] cmdTableL;
    private static final int[] cmdTableM;
    private static final int[] cmdTableN;
    private static final int[] cmdTableO;
    private static final int[] cmdTableP;
    private static final int[] cmdTableQ;
    private static final int[] cmdTableR;
    private static final int[] cmdTableS;
    private static int[][] menuTables;
    private static int[][] menuTablesAlt;
    private static Dialog gameEngine;
    private static Font2 fontRenderer;
    private static int gameMode;
    private static int nextState;
    private static int commandId;
    private static int levelIndex;
    private static int timeoutMs;
    private static long commandStartTime;
    private static final int[] comboKeys;
    private static int comboIndex;
    private static boolean inputLocked;
    public static int playerLevel;
    private static char[] bannerChars;
    private static char[] cmdTextA;
    private static char[] buttonChars;
    private static int delayMs;
    public static boolean resetRequested;
    private static int introTimer;
    private static int scrollPage;
    private static int scrollTimer;
    private static String bannerText;
    private static boolean scrollPending;
    private static boolean hasCommand;
    private static int lastPick;
    private static int[] softKeys;
    private static int menuCount;
    private static int[] resourceStarts;
    private static int[] resourceEnds;
    private static int[] resourceKeys;
    private static int[] resourceLengths;
    private static int resourceIndex;
    private static boolean testLocalisation;
    private static int index;
    private static boolean overlayDirty;
    private static int numResources;
    private static int currentChunk;
    private static int[] chunkIds;
    private static int[] chunkPositions;
    private static DataInputStream chunkStream;
    private static byte[] cachedBytes;
    private static byte[] copyBuffer;
    private static String[] menuLabels;
    private static String[] labels;
    private static int[] chunkRefs;
    private static int[] chunkAddresses;
    private static int chunkSlot;
    private static byte[] archetypeCodes;
    private static int archetypeCount;
    private static boolean helpVisible;
    private static short[] blockSizes;
    private static Dialog[] cache;
    private static byte[] archetypeIds;
    private static byte[] subtypes;
    private static short[] cacheSlot;
    static int[] extraIds;
    static short[] extraX;
    static short[] extraY;
    static byte[] extraFlags;
    private static boolean[] loadedGroups;
    private static short[] groupCounts;
    static byte[][] groupKinds;
    static short[][][] groupNodes;
    static int[][][] groupEdges;
    private static short[] subCounts;
    private static short[][] sectorWidths;
    static short[][][] sectorLayers;
    static int[][][] sectorAnchors;
    private static byte[] groupDepths;
    private static boolean[][] builtFlags;
    private static byte[][][] builtData;
    public static int dirtyFlag;
    public static boolean fullRedraw;
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    public static int clipWidth;
    public static int clipHeight;
    private static byte[] slotUsed;
    private static SpritePlayer[] itemSlots;
    private static int pairCount;
    private static byte[] slotFlags;
    private static boolean loadPhaseDone;
    private static boolean secondStage;
    private static String[] labels2;
    private static int[] itemIds;
    private static int itemCount;
    private static int menuFocus;
    private static int menuFirst;
    private static int menuVisible;
    private static int contentX;
    private static int[] actionTable;
    private static int cellSize;
    private static int pickedIndex;
    private static int hoverIndex;
    private static int animTimer;
    private static long lastTick;
    private static int[] itemColors;
    private static int[] itemScroll;
    private static int[] itemTimers;
    private static int lastSelected;
    private static String selectedLabel;
    private static int lastSprite;
    private static int[] npcTable;
    private static Dialog overlayScreen;
    private static int accumTime;
    private static boolean activated;
    private static String[] demoMenuItems;
    private static int gameState2;
    private static Font2 font;
    private static int[] menuBounds;
    private static int rowHeight;
    private static int[] rowOffsets;
    private static int scrollOffset;
    private static int blinkTimer;
    private static boolean blinkOn;
    private static boolean textVisible;
    private static String currentText2;
    private static boolean singleLine;
    private static boolean showIcons;
    private static boolean hasTail;
    private static int visibleChars;
    private static int firstVisibleChar;
    private static int baseY;
    private static boolean wrapped;
    private static char[][] textLines;
    private static int lineCount;
    private static boolean textDirty;
    private static int currentSlot;
    private static int altSlot;
    public static int minX;
    public static int minY;
    private static int levelIndex2;
    private static int levelSubIndex;
    private static byte[] levelData;
    private static byte slotIndex;
    private static MenuItem[] menuItems2;
    private static int hpValue;
    private static int atkValue;
    private static int[] edgeFlagsA;
    private static int[] edgeFlagsB;
    private static int[] edgeCornersA;
    private static int[] edgeCornersB;
    private static int[] edgeBoundsA;
    private static int[] edgePointsA;
    private static int[] edgePointsB;
    private static int[] edgeBoundsB;
    private static int defValue;
    private static int spdValue;
    private static int lukValue;
    private static int mpValue;
    private static int bytesLimit;
    private static int rangeValue;
    private static int critValue;
    private static int rateValue;
    private static int[] angleLookup;
    private static int resistValue;
    private static int powerValue;
    private static int dodgeValue;
    private static int hitValue;
    private static int bestTarget;
    private static int accValue;
    private static int spellValue;
    private static int[] sweepPointA;
    private static int[] sweepPointB;
    private static int[] sweepPointC;
    private static int[] sweepDelta;
    private static int[] sweepVector;
    private static int[] sweepResult;
    private static int[] sweepBounds;
    private static int evasionValue;
    private static int luckValue;
    private static int[] deltaBuffer;
    private static int[] sweepScratch;
    private static int[] positionBuffer;
    private static int[] neighborBuffer;
    private static int[] directionBuffer;
    private static int[] angleBuffer;
    private static int speedValue;
    private static int baseValue;
    private static int spacing;
    private static int stepState;
    private static int selectionCounter;

    static {
        // Runs after all the field initializers above it, in textual order. Values assigned here,
        // such as minX = 24, were therefore not yet visible to those initializers.
        Font.getFont(0, 0, 8);
        new StringBuffer();
        new Hashtable<>();
        System.currentTimeMillis();
        Font.getFont(0, 0, 8);
        flipped = true;
        hasSelection = true;
        player = null;
        resourceTable = null;
        lastX = 70;
        handleState = true;
        menuTopY = 20;
        flagV = false;
        clearBackground = false;
        lastEventTime = -1L;
        scrollState = new int[10];
        lastTarget = -1;
        cursorTarget = 0;
        lastTouchX = -1;
        baseScale = 0;
        lastTouchY = 0;
        layoutV = 0;
        debugView = false;
        vecA = new long[2];
        vecB = new long[2];
        vecC = new long[2];
        // Seeded from the clock, so the sequence of random values differs from one run to the
        // next.
        random = new Random(System.currentTimeMillis());
        clipStack = new Stack<>();
        autoAdvance = false;
        leftOffset = 0;
        leftKeyOffset = 0;
        enabled = true;
        keyMap = null;
        charBuffer = new char[]{' '};
        defaultTarget = -1;
        inMenu = false;
        startItem = -1;
        fadeTimer = 0;
        behaviourRules = null;
        dataStream = null;
        scriptCount = 0;
        difficulty = 0;
        int[] powersOfTwo = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144,
                524288, 1048576, 2097152, 4194304, 8388608, 16777216, 33554432, 67108864, 134217728, 268435456,
                536870912, 1073741824, Integer.MIN_VALUE};
        // In each table whose first value is 1, the value at index 6 equals the number of value
        // pairs that follow it. For example, cmdTableA has 2 there and four values after it.
        cmdTableA = new int[]{1, -1, 1001, 570360111, 1000, 570360108, 2, 570360105, 1008, 570360104, 1007};
        cmdTableB = new int[]{4, 570556824, 17};
        cmdTableC = new int[]{4, -1, -2};
        demoTable = new int[]{1, -1, 8, 570360111, 1000, 570360108, 7, 570360210, -5, 570360077, 1016, 570360213, -4,
                570360093, -3, 570360094, 6, 570360095, 5, 570360096, 8};
        demoIndex = new int[]{1, 570360083, 1005, 570360110, 1000, 570360108, 5, 570360097, 1005, 570360098, 10, 570360093,
                -3, 570360094, 6, 570360082, 7};
        cmdTableF = new int[]{0, 570360092, -2, 570360109, 1006, 570360112, 1};
        // Index 6 holds 20, and exactly 40 values, 20 pairs, follow it.
        cmdTableG = new int[]{1, 570360077, -2, 570360110, 1000, 570360108, 20, 570360143, 2000, 570360144, 2001, 570360145,
                2002, 570360146, 2003, 570360147, 2004, 0, 2005, 0, 2006, 0, 2007, 0, 2008, 0, 2009, 0, 2010, 0, 2011,
                0, 2012, 0, 2013, 0, 2014, 0, 2015, 0, 2016, 0, 2017, 0, 2018, 0, 2019};
        cmdTableH = new int[]{0, 570360089, -2, 570360109, 1001, 570360112, 1};
        cmdTableI = new int[]{0, 570360088, -2, 570360109, 1002, 570360112, 1};
        cmdTableJ = new int[]{0, 570360218, -2, 570360110, 1000, 0, 0};
        cmdTableK = new int[]{0, 570360229, -2, 570360110, 1000, 0, 0};
        cmdTableL = new int[]{1, -1, -2, 570360110, 1000, 570360108, 4, 0, 1003, 0, 1004, 570360086, 14, 570360084, 1013};
        cmdTableM = new int[]{1, -1, -2, 570360110, 1000, 570360108, 2, 0, 1003, 0, 1004};
        cmdTableN = new int[]{1, -1, -2, 570360110, 1000, 570360108, 3, 0, 1003, 0, 1004, 570360086, 14};
        cmdTableO = new int[]{0, 570360091, -3, 570360109, 1011, 570360112, 1};
        cmdTableP = new int[]{3};
        cmdTableQ = new int[]{0, 570360099, 1002, 570360109, 1006, 570360112, 1};
        cmdTableR = new int[]{0, 570360100, 1002, 570360109, 1010, 570360112, 1};
        cmdTableS = new int[]{0, 570360103, 1000, 0, 1002, 570360108, 1};
        // menuTables and menuTablesAlt list the same 18 tables in the same order except at index
        // 3. There menuTables uses cmdTableL, with 4 pairs, and menuTablesAlt uses cmdTableN,
        // which stops one pair earlier and has 3 at index 6.
        menuTables = new int[][]{cmdTableA, demoTable, demoIndex, cmdTableL, cmdTableM, cmdTableK, cmdTableJ, cmdTableI, cmdTableH, cmdTableG, cmdTableF, cmdTableP, cmdTableQ, cmdTableR, cmdTableO, cmdTableS, cmdTableB, cmdTableC};
        menuTablesAlt = new int[][]{cmdTableA, demoTable, demoIndex, cmdTableN, cmdTableM, cmdTableK, cmdTableJ, cmdTableI, cmdTableH, cmdTableG, cmdTableF, cmdTableP, cmdTableQ, cmdTableR, cmdTableO, cmdTableS, cmdTableB, cmdTableC};
        timeoutMs = 500;
        comboKeys = new int[]{8192, 131072, 8192, 8192, 131072, 8192, 8192};
        comboIndex = 0;
        resetRequested = false;
        introTimer = 0;
        scrollPage = 1;
        scrollTimer = 0;
        bannerText = null;
        scrollPending = true;
        hasCommand = true;
        lastPick = -1;
        copyBuffer = new byte[128];
        new Hashtable<>();
        archetypeCodes = new byte[40];
        archetypeCount = 0;
        helpVisible = false;
        pairCount = 0;
        slotFlags = new byte[40];
        secondStage = false;
        labels2 = new String[20];
        itemIds = new int[20];
        pickedIndex = -1;
        hoverIndex = -1;
        itemColors = new int[20];
        itemScroll = new int[20];
        itemTimers = new int[20];
        lastSelected = -1;
        // Sets all 20 item colours to -1. itemScroll is already 0 by default, and itemTimers keeps
        // its default zeros.
        for (int i1 = 0; i1 < 20; i1++) {
            itemColors[i1] = -1;
            itemScroll[i1] = 0;
        }
        selectedLabel = null;
        lastSprite = -1;
        demoMenuItems = new String[4];
        gameState2 = 1;
        blinkTimer = 0;
        blinkOn = false;
        // minX and minY are set after defaultZoom was computed but before bytesLimit and spacing,
        // so those two use 24.
        minX = 24;
        minY = 24;
        levelIndex2 = 0;
        levelSubIndex = 0;
        levelData = null;
        slotIndex = -1;
        menuItems2 = null;
        new Hashtable<>();
        new Vector<>(0, 1);
        hpValue = Entity.minValue;
        atkValue = Entity.minValue;
        edgeFlagsA = new int[2];
        edgeFlagsB = new int[2];
        edgeCornersA = new int[2];
        edgeCornersB = new int[2];
        edgeBoundsA = new int[4];
        edgePointsA = new int[2];
        edgePointsB = new int[2];
        edgeBoundsB = new int[4];
        defValue = Entity.minValue;
        spdValue = Entity.minValue;
        lukValue = Entity.maxValue;
        mpValue = Entity.minValue;
        // Multiplication binds tighter than the shift: 15 * 24 = 360, and 360 << 10 = 368640.
        bytesLimit = 15 * minX << 10;
        rangeValue = Entity.maxValue;
        critValue = Entity.minValue;
        rateValue = Entity.minValue;
        // The first eight values repeat from index 8, giving 14 entries, so indexes up to 13 read
        // the same repeating pattern without wrapping.
        angleLookup = new int[]{0, 707, 1024, 707, 0, -707, -1024, -707, 0, 707, 1024, 707, 0, -707};
        resistValue = Entity.minValue;
        powerValue = Entity.minValue;
        dodgeValue = Entity.minValue;
        hitValue = Entity.minValue;
        bestTarget = -1;
        accValue = Entity.minValue;
        spellValue = Entity.minValue;
        sweepPointA = new int[2];
        sweepPointB = new int[2];
        sweepPointC = new int[2];
        sweepDelta = new int[2];
        sweepVector = new int[2];
        sweepResult = new int[2];
        sweepBounds = new int[4];
        evasionValue = Entity.minValue;
        luckValue = Entity.maxValue;
        deltaBuffer = new int[2];
        sweepScratch = new int[2];
        positionBuffer = new int[2];
        neighborBuffer = new int[2];
        directionBuffer = new int[2];
        angleBuffer = new int[2];
        speedValue = Entity.minValue;
        baseValue = Entity.minValue;
        // 5 * 24 = 120, and 120 << 10 gives 122880.
        spacing = 5 * minX << 10;
        stepState = 0;
        selectionCounter = 0;
    }

    /**
     * Empties the slot tables by writing -1 to records, handles and links, zeroing the draw order
     * and item slots, and resetting the counters. Every array it touches must already be allocated
     * to at least the lengths looped over, and every itemSlots element must be non-null, or it
     * throws.
     */
    private static void resetSlots() {
        // 1600 shorts are 100 records of 16, the same stride attachEntity uses. A type short of -1
        // marks a record as free.
        for (int i1 = 0; i1 < 1600; i1++) {
            slotRecords[i1] = -1;
        }
        for (int i1 = 0; i1 < 200; i1++) {
            drawOrder[i1] = 0;
        }
        for (int i1 = 0; i1 < 200; i1++) {
            slotByHandle[i1] = -1;
        }
        // links is cleared across the length of parentTypes, so links must be at least that long.
        for (int i1 = 0; i1 < parentTypes.length; i1++) {
            links[i1] = -1;
        }
        for (int i1 = 0; i1 < 133; i1++) {
            // Zeroes all six bound values of the slot.
            itemSlots[i1].bounds[0] = 0;
            itemSlots[i1].bounds[1] = 0;
            itemSlots[i1].bounds[2] = 0;
            itemSlots[i1].bounds[3] = 0;
            itemSlots[i1].bounds[4] = 0;
            itemSlots[i1].bounds[5] = 0;
            // Points currentBounds back at the slot's own bounds array, so any other array it
            // referred to is no longer used by this slot.
            itemSlots[i1].currentBounds = itemSlots[i1].bounds;
            slotUsed[i1] = 0;
        }
        // Counters are cleared last. attachEntity depends on slotCount being 0 and on the -1
        // markers written above to find free records.
        pairCount = 0;
        loadPhaseDone = false;
        slotCount = 0;
        counter = 0;
    }

    // Returns the slot of the entity, taking a free one if it has none; -1 when all slots are in use.
    private static int attachEntity(Entity entity) {
        int existing;
        // An entity that already holds a slot gets that slot back, so attaching twice neither
        // allocates a record nor counts the id again in links.
        if ((existing = findSlot(entity.getId())) != -1) {
            return existing;
        }
        int type = entity.getType();
        int id = entity.getId();
        int typeIndex = type;
        int entityId = id;
        int base = 0;
        int allocated;
        // Allocation is refused once slotCount reaches 99, and allocated becomes -1.
        if (slotCount != 99) {
            // Scans records 0 through slotCount for a type short of -1. For example, with
            // slotCount 3 and records 0–2 in use, i5 = 3 finds record 3 free and base becomes 48.
            for (int i5 = 0; i5 <= slotCount; i5++) {
                base = i5 << 4;
                if (slotRecords[base] == -1) {
                    break;
                }
            }
            // Clears the whole 16-short record before filling fields 0–2, so no value left by an
            // earlier occupant survives.
            for (int i5 = 0; i5 < 16; i5++) {
                slotRecords[base + i5] = -1;
            }
            slotRecords[base] = (short) typeIndex;
            slotRecords[base + 1] = (short) entityId;
            // Field 0 holds the type, field 1 the id, and field 2 starts at 0.
            slotRecords[base + 2] = 0;
            slotCount++;
            // base >> 4 turns the short offset back into a slot number. The id must be a valid
            // index into slotByHandle.
            slotByHandle[entityId] = (short) (base >> 4);
            int linkedId = entityId;
            int chainType = typeIndex;
            // Record the id under its type and every parent type; values below -1 count several ids.
            do {
                short link;
                // For one type, attaching ids 5, 8 and 9 in turn leaves 5, then -3, then -4 here.
                if ((link = links[chainType]) == -1) {
                    links[chainType] = (short) linkedId;
                } else if (link >= 0) {
                    links[chainType] = -3;
                } else {
                    links[chainType]--;
                }
            } while ((chainType = parentType(chainType)) != -1);
            // Looks the entity up again by id and marks it attached.
            Entity.byId(entityId).setAttached(true);
            // Converts the record offset to the slot number the method returns, e.g. base 48 gives
            // slot 3.
            allocated = base >> 4;
        } else {
            allocated = -1;
        }
        int slot = allocated;
        // Writes the slot's frame from typeWeights, indexed by the entity's type, and then the
        // state value 72.
        setSlotFrame(slot, typeWeights[type]);
        setSlotState(slot, 72);
        int property;
        // Only a property 8 value other than -1 is applied with the entity's state and then bound
        // to the entity.
        if ((property = entity.getProperty(8)) != -1) {
            applyProperty(property, entity.state);
            bindProperty(entity, property);
        }
        return slot;
    }
}
