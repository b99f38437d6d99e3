/*
 * Keeps a game's shared static state and drives its numbered state changes, its text box and its
 * incremental asset loading. handleState does the work for one state and records the state in
 * gameState2. initData fills fixed tables, reads five counted tables of shorts from a stream, then
 * runs initTables and resetTimers. showText wraps a string into two slot boxes, advanceCursor
 * pages and scrolls the wrapped lines on key input, and drawLines renders them, so showText must
 * run before the other two. loadSlots loads at most one item per call, and the small helpers read
 * or write fields of a unit record in Unit.data at fixed offsets from its index.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog {

	private Image image;

	/**
	 * Allocated with 1600 entries by initData.
	 */
	private static short[] slotRecords;

	/**
	 * Allocated with 200 entries by initData, as is slotByHandle.
	 */
	private static short[] drawOrder;
	private static int counter;

	private static int drawCount;

	private static boolean loaded = false;
	private static boolean active = false;

	private static short[] slotByHandle;
	/**
	 * Sized by initData to parentTypes.length after the stream is read, so it has one entry per
	 * type.
	 */
	private static short[] links;

	/**
	 * Parallel with typeWeights: initData reads count1 interleaved pairs from the stream into
	 * these two arrays.
	 */
	private static short[] parentTypes;
	private static short[] typeWeights;

	private static short[] groupStarts;

	/**
	 * keys and valueStarts form count3 interleaved pairs, and valueStats and valueAmounts form
	 * count4 pairs, all read in stream order by initData.
	 */
	private static short[] keys;
	private static short[] valueStarts;
	private static short[] valueStats;
	private static short[] valueAmounts;
	private static short[] bandIds;
	private static int currentIndex;

	/**
	 * Holds running totals: entry 0 stays 0 and each later entry adds a fixed step to the one
	 * before. The steps sum to 7224, which ends up in flagTable[24] and in frameIndex.
	 */
	private static short[] flagTable;
	public static int frameIndex;

	/**
	 * Two 24-byte halves: initData writes entry i and entry i + 24 as a pair for each i from 0 to
	 * 23.
	 */
	private static byte[] dataBuffer;
	/**
	 * initData only adds to this and never resets it, so each call raises it by 1250.
	 */
	private static int dataLength;
	/**
	 * One value per entry for 21 entries: entries 2 and 13 are set to 1, and the others are copied
	 * from the matching defaultArg field.
	 */
	private static short[] argValues;
	private static short[] accumulators;
	private static byte[] byteBuffer2;

	public static short status = 0;
	private static int[] lastTouch = new int[2];
	// Qualified access avoids an illegal forward reference; minX is still 0 at this point.
	private static int scaledMinX = Dialog.minX << 2 << 10;
	private static int tickCount = 0;
	/**
	 * Copies scaledMinX when the class initializes. Shifting left by 2 and then by 10 multiplies
	 * by 4096, so this starts out as 0.
	 */
	private static int initialScaledX = scaledMinX;
	private static int fixedScale = 512;
	private static int[] motion = new int[2];
	/**
	 * Entry 2 decides whether the level is saved to record 1 and whether credits are spent from
	 * record 2 in handleState.
	 */
	private static boolean[] channelFlags = new boolean[3];
	private static int frameCounter = 0;
	private static boolean firstRun = true;
	private static int areaWidth;
	private static int areaX;
	private static int areaY;
	private static int areaHeight;
	private static long startTime;
	private static long lastTime;
	public static int globalCounter = 0;
	private static int maxCredits;
	private static int credits;
	private static int checkpoint;
	private static int levelLimit;
	private static String message;
	private static boolean menuOpen = false;
	private static boolean needsLayout = true;
	private static boolean redrawAll;
	private static boolean skipFrame;
	private static int[] menuState;
	private static int lineIndex;
	private static boolean alphaDir2;
	private static int[] scrollState;
	private static int choice;
	public static int gameMode;
	private static Random random;
	private static int pendingTicks;
	private static int keysHeld;
	private static boolean inMenu;
	private static int animTick;
	private static Dialog gameEngine;
	private static Font2 fontRenderer;
	private static long lastState;
	private static boolean stateReady;
	public static int playerLevel;
	private static char[] bannerChars;
	private static char[] cmdTextA;
	private static char[] buttonChars;
	private static int delayMs;
	public static boolean resetRequested;
	private static int introTimer;
	/**
	 * Slot geometry arrays, indexed by slot number, used by showText and drawLines for the text
	 * box position and size.
	 */
	private static int[] itemX;
	private static int[] itemY;
	private static int[] itemW;
	private static int[] itemH;
	private static byte[] slotUsed;
	private static SpritePlayer[] itemSlots;
	private static int pickedIndex;
	private static int hoverIndex;
	private static boolean activated;
	private static int gameState2;
	private static boolean textVisible;
	private static String currentText2;
	private static boolean singleLine;
	private static boolean showIcons;
	private static boolean scrollArrows;
	private static int visibleChars;
	/**
	 * Index of the first wrapped line shown. It indexes the line tables of textLayers, not the
	 * characters.
	 */
	private static int firstVisibleChar;
	private static int baseY;
	private static boolean atEnd;
	private static char[][] textLayers;
	private static int textCursor;
	private static boolean atStart;
	private static int currentSlot;
	private static int altSlot;
	public static int minX;
	public static int minY;
	private static int levelIndex2;
	private static int levelSubIndex;
	private static byte[] levelData;
	private static byte slotIndex;
	private static MenuItem[] menuItems2;
	private static int defaultArg0;
	private static int defaultArg6;
	private static int defaultArg7;
	private static int defaultArg16;
	private static int defaultArg10;
	private static int defaultArg19;
	private static int defaultArg12;
	private static int defaultArg20;
	private static int defaultArg9;
	private static int defaultArg15;
	private static int defaultArg4;
	private static int defaultArg17;
	private static int defaultArg18;
	private static int defaultArg3;
	private static int defaultArg14;
	private static int defaultArg8;
	private static int defaultArg5;
	private static int defaultArg11;
	private static int defaultArg1;

	// States of 100 and above are handled as transitions and do not request a new layout.
	private static void handleState(int state) {
		// Setup for states below 100 runs first. Cases 9 and 10 then rewrite state to 102 and 105,
		// so the second stage treats them as those transitions. Example: state 10 clears
		// activated, becomes 105, runs setRunning(false), and gameState2 ends as 105.
		switch (state) {
		case 6:
		case 15:
			setRunning(true);
			loadLevel();

			resetTimers();
			startLevel();

			// Both start states run the same setup; state 15 then shows screen -8 and clears
			// checkpoint, while state 6 shows screen 1.
			if (state == 15) {
				setScreen(-8);
				checkpoint = 0;
			} else {
				setScreen(1);
			}

			// The option is applied first and only then cleared to false, with the same id for
			// both calls.
			applyOption(721551767);
			setOption(721551767, false);
			activated = true;
			break;
		case 8:
			lastState = System.currentTimeMillis();

			resetInput();

			// Snapshots the text box into scrollState: slots 1, 3, 5 and 7 take the first line,
			// baseY, cursor and line count, slots 6 and 9 store the two booleans as 0 or 1, and
			// slot 8 is set to 1. scrollState needs at least ten entries.
			if (alphaDir2) {
				int[] scroll;

				(scroll = scrollState)[0] = 0;
				scroll[1] = firstVisibleChar;
				scroll[2] = 0;
				scroll[3] = baseY;
				scroll[4] = 0;
				scroll[5] = textCursor;
				scroll[7] = visibleChars;
				scroll[6] = atStart ? 1 : 0;
				scroll[9] = showIcons ? 1 : 0;
				scroll[8] = 1;
			}

			pickedIndex = -1;
			hoverIndex = -1;

			setScreen(2);

			activated = true;
			pendingTicks = 0;
			break;
		case 9:
			activated = false;
			state = 102;
			pendingTicks = 0;
			keysHeld = 0;
			leaveScreen();
			if (alphaDir2) {
				restoreOption(menuState[lineIndex], true);
			}
			refreshMenu();
			break;
		case 10:
			activated = false;
			state = 105;
			break;
		case 12:
			if (menuOpen) {
				setMenuVisible(false);
				setScreen(11);
			} else {
				setScreen(0);
			}
			activated = true;
			break;
		default:
			break;
		}

		// Every transition state clears stateReady before its own case runs.
		if (state >= 100) {
			stateReady = false;
			switch (state) {
			case 100:
				bannerChars = getText(570360153).toCharArray();
				cmdTextA = getText(570360155).toCharArray();
				buttonChars = getText(570360154).toCharArray();
				break;
			case 101:
				resetRequested = true;
				resetGame();
				introTimer = 0;
				break;
			case 103:
				queueState(12);
				break;
			case 104:
				// The level is saved only when channelFlags[2] is false and it beats the saved
				// level. It is stored as a single byte, so values above 127 wrap when cast.
				if (!channelFlags[2] && playerLevel > getSavedLevel()) {
					writeRecord(1, 1, new byte[] { (byte) playerLevel });
				}

				// Level 4 queues state 15 and leaves the switch, so neither state 13 nor state -8
				// is queued.
				if (playerLevel == 4) {
					queueState(15);
					break;
				}

				queueState(13);

				// Example: with channelFlags[2] set, levelLimit 3 and playerLevel 2, 2 + 1 >= 3
				// holds, so -8 is queued after 13. A levelLimit of 0 never triggers it.
				if (channelFlags[2] && playerLevel + 1 >= levelLimit && levelLimit != 0) {
					queueState(-8);
				}
				break;
			case 105:
				setRunning(false);
				break;
			case 106:
				setRunning(true);
				break;
			case 108:
			case 109:
				delayMs = 2000;
				break;
			case 110:
				resetRequested = true;
				resetGame();
				changeState(8);
				break;
			default:
				break;
			}
		} else {
			switch (state) {
			case 5:
				changeState(0);
				break;
			case 7:
				// One credit is spent and written to record 2 only when channelFlags[2] is set and
				// maxCredits is positive.
				if (channelFlags[2] && maxCredits > 0) {
					credits--;
					writeRecord(2, 1, new byte[] { (byte) credits });
				}

				keysHeld = 0;
				activated = false;
				break;
			default:
				break;
			}

			needsLayout = true;
		}

		// Stores the state after any rewrite, so handling state 9 leaves 102 here.
		gameState2 = state;
	}

	public static void initData() {
		// Pauses for 20 ms before opening the stream. An interrupt is ignored and loading goes on.
		long delay = 20L;
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e1) {
		}
		DataInputStream stream = openStream(50332054);
		int index = 0;
		DataInputStream stream1 = stream;
		slotRecords = new short[1600];
		drawOrder = new short[200];
		slotByHandle = new short[200];
		argValues = new short[21];
		accumulators = new short[21];
		byteBuffer2 = new byte[21];
		flagTable = new short[25];
		dataBuffer = new byte[48];
		// Each of the 24 blocks below writes one running total, one dataBuffer pair, usually one
		// argValues entry, and one dataLength step. The running totals sum as follows: 5, 25, 65,
		// and so on up to 7224.
		flagTable[1] = (short) (flagTable[0] + 5);
		dataBuffer[0] = 1;
		dataBuffer[24] = 1;
		argValues[0] = (short) defaultArg0;
		dataLength += 5;
		flagTable[2] = (short) (flagTable[1] + 20);
		dataBuffer[1] = 2;
		dataBuffer[25] = 2;
		argValues[1] = (short) defaultArg1;
		dataLength += 10;
		flagTable[3] = (short) (flagTable[2] + 40);
		dataBuffer[2] = 5;
		dataBuffer[26] = 5;
		argValues[2] = (short) 1;
		dataLength += 8;
		flagTable[4] = (short) (flagTable[3] + 100);
		dataBuffer[3] = 1;
		dataBuffer[27] = 1;
		argValues[3] = (short) defaultArg3;
		dataLength += 100;
		flagTable[5] = (short) (flagTable[4] + 150);
		dataBuffer[4] = 3;
		dataBuffer[28] = 2;
		argValues[4] = (short) defaultArg4;
		dataLength += 50;
		flagTable[6] = (short) (flagTable[5] + 350);
		dataBuffer[5] = 7;
		dataBuffer[29] = 5;
		argValues[5] = (short) defaultArg5;
		dataLength += 50;
		flagTable[7] = (short) (flagTable[6] + 700);
		dataBuffer[6] = 7;
		dataBuffer[30] = 4;
		argValues[6] = (short) defaultArg6;
		dataLength += 100;
		flagTable[8] = (short) (flagTable[7] + 300);
		dataBuffer[7] = 6;
		dataBuffer[31] = 5;
		argValues[7] = (short) defaultArg7;
		dataLength += 50;
		flagTable[9] = (short) (flagTable[8] + 500);
		dataBuffer[8] = 5;
		dataBuffer[32] = 5;
		argValues[8] = (short) defaultArg8;
		dataLength += 100;
		flagTable[10] = (short) (flagTable[9] + 500);
		dataBuffer[9] = 10;
		dataBuffer[33] = 4;
		argValues[9] = (short) defaultArg9;
		dataLength += 50;
		flagTable[11] = (short) (flagTable[10] + 600);
		dataBuffer[10] = 6;
		dataBuffer[34] = 4;
		argValues[10] = (short) defaultArg10;
		dataLength += 100;
		flagTable[12] = (short) (flagTable[11] + 600);
		dataBuffer[11] = 6;
		dataBuffer[35] = 6;
		argValues[11] = (short) defaultArg11;
		dataLength += 100;
		flagTable[13] = (short) (flagTable[12] + 400);
		dataBuffer[12] = 8;
		dataBuffer[36] = 6;
		argValues[12] = (short) defaultArg12;
		dataLength += 50;
		flagTable[14] = (short) (flagTable[13] + 200);
		dataBuffer[13] = 2;
		dataBuffer[37] = 2;
		argValues[13] = (short) 1;
		dataLength += 100;
		flagTable[15] = (short) (flagTable[14] + 550);
		dataBuffer[14] = 11;
		dataBuffer[38] = 7;
		argValues[14] = (short) defaultArg14;
		dataLength += 50;
		flagTable[16] = (short) (flagTable[15] + 1100);
		dataBuffer[15] = 11;
		dataBuffer[39] = 8;
		argValues[15] = (short) defaultArg15;
		dataLength += 100;
		flagTable[17] = (short) (flagTable[16] + 250);
		dataBuffer[16] = 5;
		dataBuffer[40] = 3;
		argValues[16] = (short) defaultArg16;
		dataLength += 50;
		flagTable[18] = (short) (flagTable[17] + 60);
		dataBuffer[17] = 6;
		dataBuffer[41] = 5;
		argValues[17] = (short) defaultArg17;
		dataLength += 10;
		flagTable[19] = (short) (flagTable[18] + 69);
		dataBuffer[18] = 3;
		dataBuffer[42] = 3;
		argValues[18] = (short) defaultArg18;
		dataLength += 23;
		flagTable[20] = (short) (flagTable[19] + 20);
		dataBuffer[19] = 2;
		dataBuffer[43] = 2;
		argValues[19] = (short) defaultArg19;
		dataLength += 10;
		flagTable[21] = (short) (flagTable[20] + 1);
		dataBuffer[20] = 1;
		dataBuffer[44] = 1;
		argValues[20] = (short) defaultArg20;
		dataLength += 1;
		flagTable[22] = (short) (flagTable[21] + 600);
		dataBuffer[21] = 6;
		dataBuffer[45] = 5;
		dataLength += 100;
		flagTable[23] = (short) (flagTable[22] + 40);
		dataBuffer[22] = 4;
		dataBuffer[46] = 3;
		dataLength += 10;
		flagTable[24] = (short) (flagTable[23] + 69);
		dataBuffer[23] = 3;
		dataBuffer[47] = 2;
		dataLength += 23;
		frameIndex = flagTable[24];
		// Creates 133 sprite slots, each marked collisionOnly, with a parallel byte array of usage
		// marks.
		slotUsed = new byte[133];
		itemSlots = new SpritePlayer[133];
		for (int i = 0; i < 133; i++) {
			itemSlots[i] = new SpritePlayer();
			itemSlots[i].collisionOnly = true;
		}
		Unit.initialize();
		DataInputStream stream2 = stream1;
		try {
			// The stream starts with five signed counts, and the five tables follow in that same
			// order. An IOException is printed, and initData continues with whatever arrays had
			// been built.
			short count1 = stream2.readShort();
			short count2 = stream2.readShort();
			short count3 = stream2.readShort();
			short count4 = stream2.readShort();
			short count5 = stream2.readShort();
			parentTypes = new short[count1];
			typeWeights = new short[count1];
			for (int i = 0; i < count1; i++) {
				parentTypes[i] = stream2.readShort();
				typeWeights[i] = stream2.readShort();
			}
			groupStarts = new short[count2];
			for (int i = 0; i < count2; i++) {
				groupStarts[i] = stream2.readShort();
			}
			keys = new short[count3];
			valueStarts = new short[count3];
			for (int i = 0; i < count3; i++) {
				keys[i] = stream2.readShort();
				valueStarts[i] = stream2.readShort();
			}
			valueStats = new short[count4];
			valueAmounts = new short[count4];
			for (int i = 0; i < count4; i++) {
				valueStats[i] = stream2.readShort();
				valueAmounts[i] = stream2.readShort();
			}
			bandIds = new short[count5];
			for (int i = 0; i < count5; i++) {
				bandIds[i] = stream2.readShort();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// links is sized to match parentTypes, one entry per type, and must come after the stream
		// has been read.
		links = new short[parentTypes.length];
		// initTables runs only after every table and links exist, and resetTimers runs last.
		initTables();
		resetTimers();
	}

	private static void showText(String text, int start, boolean singleLineMode, boolean vertFlag, boolean iconFlag,
			boolean revealGradually) {
		// Resets paging and scroll state, so each call starts at the first line.
		scrollArrows = false;
		firstVisibleChar = 0;
		atStart = !singleLineMode;
		baseY = 10;
		textVisible = true;
		atEnd = false;
		singleLine = singleLineMode;
		showIcons = iconFlag;
		currentText2 = text;
		// Assigns the same start slot data to both the text slot and the arrow slot.
		assignSlot(start, currentSlot);
		assignSlot(start, altSlot);
		int length;
		// wrapText returns parallel layers. Layer 0 holds the characters, layer 1 the start offset
		// of each line, and layer 2 each line's length. length is the line count, and textHeight is
		// the total pixel height of all the lines.
		int textHeight = (length = (textLayers = fontRenderer.wrapText(text, itemW[currentSlot]))[1].length) * fontRenderer.getLineHeight();
		// If the wrapped text is taller than the box, a box with no height just grows to fit.
		// Otherwise room is made for arrows: the box moves down by one arrow height and shrinks by
		// two. Example: arrow height 8 and box height 100 give a box 8 lower and 84 tall.
		if (!singleLineMode && textHeight > itemH[currentSlot]) {
			if (itemH[currentSlot] <= 0) {
				itemH[currentSlot] = textHeight;
			} else {
				int arrowHeight = gameEngine.getHeight();
				scrollArrows = true;
				moveSlot(currentSlot, arrowHeight);
				resizeSlot(currentSlot, -arrowHeight << 1);
			}
		}
		// Counts how many whole lines fit, capped by the line count. Example: line height 12 and
		// box 84 fit 7 lines, but only 5 are shown if the text has 5 lines.
		visibleChars = Math.min(length, itemH[currentSlot] / fontRenderer.getLineHeight());
		// Single-line mode centers the lines vertically in both slots. Example: box 40 and two
		// 12-pixel lines give delta 16, so each slot moves down 8 and shrinks by 16.
		if (singleLineMode) {
			int lineHeight = visibleChars * fontRenderer.getLineHeight();
			if (lineHeight < itemH[currentSlot]) {
				int delta = itemH[currentSlot] - lineHeight;
				moveSlot(currentSlot, delta / 2);
				resizeSlot(currentSlot, -delta);
				moveSlot(altSlot, delta / 2);
				resizeSlot(altSlot, -delta);
			}
		}
		// The cursor ends at the last visible character. When revealGradually is set it starts at 0,
		// so text is then revealed progressively from the start.
		int last = Math.min(length - 1, firstVisibleChar + visibleChars - 1);
		// The end character is the start offset of the last visible line plus that line's length.
		int endChar = textLayers[1][last] + textLayers[2][last];
		if (revealGradually) {
			textCursor = 0;
			return;
		}
		textCursor = endChar;
	}

	private static void advanceCursor() {
		int length;
		// Snaps the cursor to the end of the last visible line. atEnd becomes true once the final
		// wrapped line is on screen.
		int last = Math.min((length = textLayers[2].length) - 1, firstVisibleChar + visibleChars - 1);
		int endChar = textLayers[1][last] + textLayers[2][last];
		textCursor = endChar;
		atEnd = last >= length - 1;
		// Paging is requested by key 16, or by key 4194304 while inMenu is set.
		int moveFlag = !isKeyPressed(16) && (!inMenu || !isKeyPressed(4194304)) ? 0 : 1;
		// Paging happens only while atStart is false. On the last page it just sets atStart;
		// otherwise the first line jumps past the current page and over any lines the loop treats
		// as blank.
		if (!atStart && moveFlag != 0) {
			if (atEnd) {
				atStart = true;
			} else {
				int length1 = textLayers[2].length;
				int i4;
				for (i4 = firstVisibleChar + visibleChars; i4 < length1 - 1
						&& textLayers[2][i4] == 1
						&& textLayers[0][i4] == '\n'; i4++) {
				}
				firstVisibleChar = i4;
				// Shortens the last page. Example: 10 lines with 4 visible and the first line
				// moved to 8 gives 8 + 4 > 10, so visibleChars becomes 2.
				if (i4 + visibleChars > length) {
					visibleChars = length - firstVisibleChar;
				}
			}
		}
		int length1 = textLayers[1].length;
		boolean up = isKeyPressed(256);
		boolean down = isKeyPressed(128);
		if (!singleLine) {
			if (up) {
				firstVisibleChar -= 2;
			} else if (down) {
				firstVisibleChar += 2;
			}
			if (firstVisibleChar + visibleChars >= length1) {
				firstVisibleChar = length1 - visibleChars;
			}
			if (firstVisibleChar < 0) {
				firstVisibleChar = 0;
			}
		}
	}

	private static void drawLines(Graphics graphics) {
		if (!textVisible) {
			return;
		}
		// The clip range comes from the area fields, not from the slot.
		int clipX = areaX;
		int clipW = areaWidth;
		int length = textLayers[1].length;
		char[] chars = textLayers[0];
		// Layers 1 and 2 are the per-line start offsets and lengths, so the variable names here
		// don't match their contents.
		char[] widths = textLayers[1];
		char[] heights = textLayers[2];
		// In single-line mode textCursor acts as a character limit, so only text up to the cursor
		// is drawn. A value of -1 means no limit.
		int limit = singleLine ? textCursor : -1;
		int startY = baseY + itemY[currentSlot];
		int offsetY;
		if (singleLine) {
			offsetY = 0;
		} else {
			// Multi-line text is centered vertically. Example: box 84 with five 12-pixel lines
			// gives an offset of (84 - 60) / 2 = 12.
			offsetY = (itemH[currentSlot] - visibleChars * fontRenderer.getLineHeight()) / 2;
		}
		int y = startY + offsetY;
		for (int k = 0; k < visibleChars; k++) {
			int drawX = itemX[currentSlot];
			char c1 = widths[k + firstVisibleChar];
			int count = heights[k + firstVisibleChar];
			// Truncates a line at the cursor limit. Example: a line starting at 20 with length 15
			// and limit 28 draws 8 characters, and lines wholly past the limit draw nothing.
			if (limit > -1 && c1 + count > limit) {
				count = limit - c1;
			}
			if (count > 0) {
				// Centering measures the full line, not the truncated count, so a partly revealed
				// line keeps its final position.
				if (showIcons) {
					int textW = fontRenderer.measure(currentText2, c1, heights[k + firstVisibleChar]);
					drawX += (itemW[currentSlot] - textW) / 2;
				}
				fontRenderer.drawChars(graphics, chars, c1, count, drawX, y, 0, 0, clipX, clipW, 20);
			}
			y += fontRenderer.getLineHeight();
		}
		// The arrow slot centers the arrow sprite, whose frame advances every fourth animTick. The
		// up arrow sits above the box when lines are hidden above, and the mirrored arrow
		// (transform 1) sits below it when more lines follow.
		if (scrollArrows) {
			int drawX = itemX[altSlot] + (itemW[altSlot] - gameEngine.getWidth()) / 2;
			advanceFrame(animTick / 4);
			if (firstVisibleChar != 0) {
				gameEngine.draw(graphics, drawX, baseY + itemY[currentSlot] - gameEngine.getHeight());
			}
			if (firstVisibleChar + visibleChars < length) {
				gameEngine.drawTransformed(graphics, drawX, baseY + itemY[currentSlot] + itemH[currentSlot], 1);
			}
		}
	}

	/**
	 * Needs the item at index to be loaded by loadSlots first, since it dereferences its frames
	 * directly.
	 */
	public static void drawGlyph(Graphics graphics, short x, short y, int index, int sub) {
		menuItems2[index].frames[sub].draw(graphics, x, y);
	}

	private static boolean loadSlots(DataInputStream stream) {
		try {
			// The first call only reads the header: the item count, how many indices are listed,
			// then each listed index, which is marked in levelData. It returns false.
			if (levelData == null) {
				levelIndex2 = stream.readByte();
				levelSubIndex = stream.readByte();
				if (menuItems2 == null) {
					menuItems2 = new MenuItem[levelIndex2];
				}
				levelData = new byte[levelIndex2];
				for (int i = 0; i < levelSubIndex; i++) {
					slotIndex = stream.readByte();
					levelData[slotIndex] = 1;
				}
				return false;
			}
			// Later calls drop unmarked items and load the first marked item that is missing, then
			// return false. Once nothing is left to load, levelData is cleared, so the next call
			// reads a new header, and true is returned.
			for (int i = 0; i < levelIndex2; i++) {
				if (levelData[i] == 0) {
					if (menuItems2[i] != null) {
						menuItems2[i] = null;
					}
				} else if (menuItems2[i] == null || menuItems2[i].frames == null) {
					int index = i;
					try {
						// Both the item stream and its image resource are found by adding the item
						// index to a fixed base id.
						DataInputStream stream1 = openStream(index + 587661618);
						MenuItem item;
						(item = new MenuItem(stream1))
								.setImage(new Dialog(getResource(index + 570884413), 1));
						menuItems2[index] = item;
						// minX and minY keep the smallest offsets over all loaded items.
						minX = Math.min(minX, item.offsetX);
						minY = Math.min(minY, item.offsetY);
						stream1.close();
						return false;
					} catch (IOException e1) {
						e1.printStackTrace();
						return false;
					}
				}
			}
			levelData = null;
			System.gc();
			return true;
		} catch (IOException e1) {
			e1.printStackTrace();
			return true;
		}
	}

	/**
	 * True when the unit has no slot 6, when that slot's value is -1, or when hasFlag accepts the
	 * value for the channel.
	 */
	private static boolean matchesChannel(Unit unit, int channel) {
		boolean result = true;
		int c1;
		if ((c1 = unit.findSlot(6)) != -1) {
			int value = Unit.data[c1 + 1];
			if (!hasFlag(channel, value) && value != -1) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Unit records sit at an index in Unit.data, and these helpers write fixed offsets from it.
	 * Several names share one offset: setLeft, setRight and setOrigin write index + 4, and
	 * setHeight, setPhase2, setCursor2 and setSelection write index + 1.
	 */
	private static void setLeft(int index, int value) {
		Unit.data[index + 4] = value;
	}

	private static void setTop(int index, int value) {
		Unit.data[index + 5] = value;
	}

	/**
	 * Reads the same offset, index + 6, that setWidth writes.
	 */
	private static int getMode(int index) {
		return Unit.data[index + 6];
	}

	private static void setWidth(int index, int value) {
		Unit.data[index + 6] = value;
	}

	private static void setHeight(int index, int value) {
		Unit.data[index + 1] = value;
	}

	private static void setDepth(int index, int value) {
		Unit.data[index + 2] = value;
	}

	private static void setAlpha(int index, int value) {
		Unit.data[index + 3] = value;
	}

	private static void setRight(int index, int value) {
		Unit.data[index + 4] = value;
	}

	private static void setBottom(int index, int value) {
		Unit.data[index + 5] = value;
	}

	private static void setPhase2(int index, int value) {
		Unit.data[index + 1] = value;
	}

	private static void setFlags(int index, int value) {
		Unit.data[index + 3] = value;
	}

	private static void setOrigin(int index, int value) {
		Unit.data[index + 4] = value;
	}

	// Maps an angle in degrees to a facing index according to the unit's direction mode.
	private static int computeDirection(int index, int angle) {
		// The mode at index + 3 chooses the layout. Facing goes to index + 4 and the sub value to
		// index + 5, and any other mode stores 0 for both.
		int dir = 0;
		int sub = 0;
		if (Unit.data[index + 3] == 1) {
			// Eight sectors, each 45 degrees, centered on multiples of 45. Example: 100 becomes
			// 123 and gives 2; 350 becomes 373, wraps to 13 and gives 0.
			angle += 23;
			dir = angle < 360 ? angle / 45 : (angle - 360) / 45;
		} else if (Unit.data[index + 3] == 0) {
			// Four facings: 0 below 45 or above 315, 2 strictly between 135 and 225, 1 from 45 to
			// 135, and 3 from 225 to 315. Example: 225 gives 3.
			dir = angle <= 315 && angle >= 45
					? angle > 135 && angle < 225 ? 2 : angle > 180 ? 3 : 1 : 0;
		} else {
			int tmp;
			if (Unit.data[index + 3] == 2) {
				angle += 23;
				// Sectors 5 to 7 fold onto 3 to 1 with sub 2. Example: 270 becomes 293, that is
				// sector 6, which gives facing 2 and sub 2.
				switch (dir = angle < 360 ? angle / 45 : (angle - 360) / 45) {
				case 5:
					dir = 3;
					sub = 2;
					break;
				case 6:
					dir = 2;
					tmp = 2;
					sub = tmp;
					break;
				case 7:
					dir = 1;
					tmp = 2;
					sub = tmp;
					break;
				default:
					break;
				}
			} else if (Unit.data[index + 3] == 3) {
				// Three facings, where the side facing gets sub 2 from 180 upward. Example: 270
				// gives 1 and 2, 90 gives 1 and 0, and exactly 45 gives 1.
				if (angle > 315 || angle < 45) {
					dir = 0;
				} else if (angle > 135 && angle < 225) {
					dir = 2;
				} else {
					dir = 1;
					tmp = angle >= 180 ? 2 : 0;
					sub = tmp;
				}
			}
		}
		Unit.data[index + 4] = dir;
		Unit.data[index + 5] = sub;
		return dir;
	}

	private static void updateChannel(Unit unit, int index, int value) {
		int oldChannel = Unit.data[index + 2];
		int c1 = unit.findSlot(8);
		// Acts only when the base at index + 2 is not -1, the unit has slot 8, and the value
		// changed. It stores the value and recomputes the facing.
		if (oldChannel != -1 && c1 != -1 && value != Unit.data[index + 1]) {
			setCursor2(index, value);
			int dir4 = Unit.data[index + 4];
			int dir5 = Unit.data[index + 5];
			int newDir = computeDirection(index, value);
			// Slot 8 is updated only when the facing or sub value changed. Example: base 10 and a
			// new facing of 3 pass 13.
			if (dir5 != Unit.data[index + 5] || dir4 != Unit.data[index + 4]) {
				setDirectionAt(c1, Unit.data[index + 5]);
				updateDirection(unit, c1, oldChannel + newDir, true);
			}
		}
	}

	private static void setCursor2(int index, int value) {
		Unit.data[index + 1] = value;
	}

	private static void setSelection(int index, int value) {
		Unit.data[index + 1] = value;
	}
}
