/*
 * Holds the static state for a scrolling viewport kept in fixed point with 10 fractional bits. It
 * also holds geometry tests for box overlap and swept segments, and reads startup settings from
 * the application properties. createGameCanvas builds the canvas, gets the Display, reads the
 * canvas variance and sizes the screen. setScreenSize fixes the width and height that
 * clampViewport later uses to keep the view inside the world bounds. setTarget stores a scroll
 * target and a per-axis step in savedSlots, and resetState returns every scroll and touch field to
 * its default. The geometry helpers write into shared static scratch arrays, so each call
 * overwrites the values left by the previous one.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog {
	private Image image;
	/**
	 * Positions and times carry 10 fractional bits, so BASIS (1024) stands for 1.0 and MAX_T_VALUE
	 * marks the end of a parametric range.
	 */
	protected static final int DENOMINATOR = 10;
	protected static final int BASIS = 1 << DENOMINATOR;
	protected static final int MAX_T_VALUE = BASIS;
	protected static final int SCROLL_SLOWDOWN = 2;
	private static short[] slotRecords;
	private static short[] parentTypes;
	private static short[] groupStarts;
	private static byte[] dataBuffer;
	public static short flagValue = 0;
	public static short offsetY1 = 0;
	public static short viewRight = 0;
	public static short viewBottom = 0;
	private static int[] anchorPos = new int[2];
	private static int[] currentOffset = new int[2];
	private static int[] timeSlots = new int[2];
	/**
	 * This runs during class initialisation, when minX still holds its default 0, so the field
	 * starts at 0. resetState recomputes it as minX << 12, which is minX times 4096.
	 */
	private static int defaultZoom = Dialog.minX << SCROLL_SLOWDOWN << DENOMINATOR;
	private static int[] savedSlots = new int[2];
	private static int dragTicks;
	private static int currentZoom = defaultZoom;
	private static final int MAX_TOUCH_UNITS = 8;
	private static final int TOUCH_BUFFER_SIZE = 512;
	private static int bufferSize = TOUCH_BUFFER_SIZE;
	private static int[] activeUnits = new int[MAX_TOUCH_UNITS];
	/**
	 * A value of -1 means no touch unit is active, and peekTouch relies on it.
	 */
	private static byte activeCount = -1;
	private static final byte DRAG_SCROLL = 1;
	private static byte dragState = 0;
	private static int[] counters = new int[2];
	private static int[] counterPair = new int[2];
	private static int[] itemStates = new int[2];
	private static int[] accel = new int[2];
	private static int[] deltaVector = new int[2];
	private static boolean[] channelFlags = new boolean[3];
	private static GameCanvas canvas;
	public static COD6 midlet;
	private static int idleThreshold;
	public static Display display;
	private static int screenHeight;
	private static int screenHeight2;
	private static int halfHeight;
	private static int halfWidth;
	private static boolean backBufferReady;
	private static Image backgroundImage;
	private static Graphics bufferGraphics;
	private static Thread gameThread;
	private static String demoUrl;
	private static int cursorX;
	private static int cursorWidth;
	private static int cursorExtent;
	private static String currentText;
	private static String formatText;
	private static boolean cheatsEnabled;
	private static boolean compact;
	private static boolean menuOpen;
	private static boolean noVibration;
	public static boolean ignoreNotify = true;
	private static int canvasVariance;
	private static final String PROP_GLU_TEST_LOCALISATION = "Glu-Test-Localisation";
	private static final String PROP_GLU_CPET = "Glu-Sound-CPET";
	private static String midletVersion;
	private static int cameraX = 0;
	private static int cameraY = 0;
	private static boolean hasSelection;
	private static int lastX;
	private static boolean handleState;
	private static final long[] vecA;
	private static int leftKeyCode;
	private static int rightKeyCode;
	private static int backKeyCode;
	private static final String COMMAND_PLAY = "+";
	private static final String COMMAND_BACK = "-";
	private static boolean leftHeld;
	private static Command backCommand;
	private static Command minusCommand;
	private static int leftCommandType;
	private static int rightCommandType;
	private static int leftOffset;
	private static int leftKeyOffset;
	private static int[] keyMap;
	public static int minX;
	private static int boundsWidth;
	private static int boundsHeight;
	private static int[] demoTable;
	private static int[] demoIndex;
	private static boolean testLocalisation;
	private static String[] demoMenuItems;
	
	/**
	 * Bits start at byte 4 and are read least significant first within each byte. For example, i =
	 * 11 reads bit 3 of data[5].
	 */
	private static boolean isBitSet(byte[] data, int i){
		return (data[4 + i / 8] & 1 << (i % 8)) != 0;	
	}
	// Big-endian unsigned 16-bit value stored at offset 2.
	private static int readUnsignedShort2(byte[] data){
		// For example, data[2] = 0x12 and data[3] = 0x34 give 0x1234. The final mask keeps the
		// result in 0..65535 even though the cast to short sign-extends.
		return 0xffff & (short) (data[2] << 8 & 0xff00 | data[3] & 0xff);	
	}
	
	/**
	 * Besides zeroing the view and the scroll fields, this recomputes defaultZoom and currentZoom
	 * from the current minX and marks all eight touch slots empty with -1.
	 */
	private static void resetState() {
		flagValue = 0;
		offsetY1 = 0;
		viewRight = 0;
		viewBottom = 0;
		currentOffset[0] = 0;
		currentOffset[1] = 0;
		timeSlots[0] = 0;
		timeSlots[1] = 0;
		anchorPos[0] = 0;
		anchorPos[1] = 0;
		defaultZoom = minX << SCROLL_SLOWDOWN << DENOMINATOR;
		savedSlots[0] = 0;
		savedSlots[1] = 0;
		currentZoom = defaultZoom;
		bufferSize = TOUCH_BUFFER_SIZE;
		for (byte i = 0; i < MAX_TOUCH_UNITS; i++) {
			activeUnits[i] = -1;
		}
		activeCount = -1;
		dragState = 0;
	}

	/**
	 * Returns the first touch unit only while activeCount is 0 or more; otherwise it returns -1.
	 */
	private static int peekTouch() {
		if (activeCount > -1) {
			return activeUnits[0];
		}
		return -1;
	}
	// Sets a new scroll target; either jumps there or computes a step speed of at least 128 per axis.
	private static void setTarget(int targetX, int targetY, boolean immediate) {
		// An unchanged target returns early, so the current step and dragTicks are kept instead of
		// restarting.
		if (targetX == timeSlots[0] && targetY == timeSlots[1]) {
			return;
		}
		timeSlots[0] = targetX;
		timeSlots[1] = targetY;
		dragTicks = 0;
		// While drag scrolling, the movement restarts from the anchor position rather than from
		// the last offset.
		if (dragState == DRAG_SCROLL) {
			currentOffset[0] = anchorPos[0];
			currentOffset[1] = anchorPos[1];
		}
		if (immediate) {
			currentOffset[0] = timeSlots[0];
			currentOffset[1] = timeSlots[1];
			// Moving the anchor means the view rectangle must be recomputed at once, or flagValue
			// and the other edges would lag behind.
			if (dragState == DRAG_SCROLL) {
				anchorPos[0] = currentOffset[0];
				anchorPos[1] = currentOffset[1];
				clampViewport();
			}
			savedSlots[0] = 0;
			savedSlots[1] = 0;
		} else {
			// Half of the remaining distance on each axis is passed to normalize, which writes its
			// result back into the same array.
			savedSlots[0] = (timeSlots[0] - currentOffset[0]) >> 1;
			savedSlots[1] = (timeSlots[1] - currentOffset[1]) >> 1;
			normalize(savedSlots, savedSlots);
			// A magnitude from 0 to 127 is raised to 128 so each step has a minimum size. The sign
			// then follows the direction from the current offset to the target.
			savedSlots[0] = ((savedSlots[0] < 128) && (savedSlots[0] >= 0)) ? 128 : savedSlots[0];
			savedSlots[1] = ((savedSlots[1] < 128) && (savedSlots[1] >= 0)) ? 128 : savedSlots[1];
			savedSlots[0] = (timeSlots[0] - currentOffset[0] < 0) ? -savedSlots[0] : savedSlots[0];
			savedSlots[1] = (timeSlots[1] - currentOffset[1] < 0) ? -savedSlots[1] : savedSlots[1];
		}
	}

	/**
	 * Uses screenHeight2 as the view width and screenHeight as the view height, as setScreenSize
	 * stores them. For example, with a 240x320 view and boundsWidth 1000, an anchor x of 50 << 10
	 * clamps to centre 120, giving flagValue 0 and viewRight 240. An anchor x of 950 clamps to
	 * 880, giving flagValue 760 and viewRight 1000.
	 */
	private static void clampViewport() {
	
		short halfW = (short) (screenHeight2 >> 1);
		short halfH = (short) (screenHeight >> 1);
		short centerX = (short) (anchorPos[0] >> DENOMINATOR);
		short centerY = (short) (anchorPos[1] >> DENOMINATOR);
		centerX = (centerX < halfW) ? halfW : centerX;
		centerY = (centerY < halfH) ? halfH : centerY;
		centerX = ((centerX + halfW) > boundsWidth) ? (short) (boundsWidth - halfW) : centerX;
		centerY = ((centerY + halfH) > boundsHeight) ? (short) (boundsHeight - halfH) : centerY;
		flagValue = (short) (centerX - halfW);
		offsetY1 = (short) (centerY - halfH);
		viewRight = (short) (flagValue + screenHeight2);
		viewBottom = (short) (offsetY1 + screenHeight);
	}


	// With clamp set, pushes the unit back inside the view; otherwise reports whether it is visible.
	private static boolean clipToView(Unit unit, boolean clamp) {
		boolean clipped = false;
	
		// Unit positions are fixed point, while halfWidth and halfHeight are whole pixels, so the
		// edges are compared in pixels.
		int cx = unit.getX() >> DENOMINATOR;
		int cy = unit.getY() >> DENOMINATOR;
		short left = (short) (cx - unit.halfWidth);
		short right = (short) (cx + unit.halfWidth);
		short top = (short) (cy - unit.halfHeight);
		short bottom = (short) (cy + unit.halfHeight);
		short vLeft = flagValue;
		short vRight = viewRight;
		short vTop = offsetY1;
		short vBottom = viewBottom;
		if (clamp) {
			// The right check runs after the left one, so a unit wider than the view ends up
			// aligned to the right edge. In clamp mode the result is always true.
			if (left < flagValue) {
				unit.setX((flagValue + unit.halfWidth) << DENOMINATOR);
			}
			if (right > viewRight) {
				unit.setX((viewRight - unit.halfWidth) << DENOMINATOR);
			}
			if (top < offsetY1) {
				unit.setY((offsetY1 + unit.halfHeight) << DENOMINATOR);
			}
			if (bottom > viewBottom) {
				unit.setY((viewBottom - unit.halfHeight) << DENOMINATOR);
			}
			clipped = true;
		} else {
			// A box that covers the whole view counts as visible at once. Otherwise, an x edge
			// inside the view together with a y edge inside it, or a box spanning the view
			// vertically, counts as visible.
			if (left > vLeft || right < vRight || top > vTop || bottom < vBottom) {
				if ((left >= vLeft && left <= vRight) || (right >= vLeft && right <= vRight)) {
					if ((top >= vTop && top <= vBottom) || (bottom >= vTop && bottom <= vBottom) || (top <= vTop && bottom >= vBottom)) {
						clipped = true;
					}
				} else if (!(((top < vTop || top > vBottom) && (bottom < vTop || bottom > vBottom)) || ((left < vLeft || left > vRight) && (right < vLeft || right > vRight) && (left > vLeft || right < vRight)))) {
					clipped = true;
				}
			} else {
				clipped = true;
			}
		}
		return clipped;
	}
	/**
	 * Each box is [minX, minY, maxX, maxY] relative to its position, and touching edges count as
	 * overlap. For example, if A spans x 0..10 and B starts at x 10, they overlap on x.
	 */
	private static boolean rangesOverlap(int[] boxA, int[] posA, int[] boxB, int[] posB) {
		if (((posA[0] + boxA[0]) >= (posB[0] + boxB[0]) && (posB[0] + boxB[2]) >= (posA[0] + boxA[0])) || ((posA[0] + boxA[0]) < (posB[0] + boxB[0]) && (posA[0] + boxA[2]) >= (posB[0] + boxB[0]))) {
			if (((posA[1] + boxA[1]) >= (posB[1] + boxB[1]) && (posB[1] + boxB[3]) >= (posA[1] + boxA[1])) || ((posA[1] + boxA[1]) < (posB[1] + boxB[1]) && (posA[1] + boxA[3]) >= (posB[1] + boxB[1]))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A slab test. The range starts as [0, 1024] and is narrowed on each axis. The method returns
	 * the entry time in 1024ths, or Integer.MAX_VALUE when the path misses the box; result[1] is
	 * left holding the exit time.
	 */
	private static int findOverlapTime(int[] startPos, int[] endPos, int[] posA, int[] boxA, int[] result) {
		result[0] = 0;
		result[1] = MAX_T_VALUE;
		if (!clipInterval(posA[0] + boxA[0], posA[0] + boxA[2], startPos[0], endPos[0], result)) {
			return Integer.MAX_VALUE;
		}
		if (!clipInterval(posA[1] + boxA[1], posA[1] + boxA[3], startPos[1], endPos[1], result)) {
			return Integer.MAX_VALUE;
		}

		return result[0];
	}

	/**
	 * Projects the point onto the segment (x0, y0, x1, y1), using counters and counterPair as
	 * scratch. For example, segment (0,0)-(100,0) and point (25,7) give t = 2500 and segLen =
	 * 10000, so t becomes 256 and the result is (25, 0).
	 */
	private static void closestPoint(int[] segment, int[] point, int[] result) {
		counters[0] = segment[2] - segment[0];
		counters[1] = segment[3] - segment[1];
		counterPair[0] = point[0] - segment[0];
		counterPair[1] = point[1] - segment[1];

		long t;
		// A projection at or before the start returns the start point. A projection at or past the
		// squared length returns the end point, so the division below never runs with t outside
		// the segment.
		if ((t = dotProductLong(counterPair, counters)) <= 0) {
			result[0] = segment[0];
			result[1] = segment[1];
			return;
		}
		long segLen;
		if (t >= (segLen = dotProductLong(counters, counters))) {
			result[0] = segment[2];
			result[1] = segment[3];
			return;
		}
		t = (t << DENOMINATOR) / segLen;
		result[0] = segment[0] + ((segment[2] - segment[0]) * (int) t >> DENOMINATOR);
		result[1] = segment[1] + ((segment[3] - segment[1]) * (int) t >> DENOMINATOR);
	}

	public static final boolean collides(int[] lineA0, int[] lineA1, int[] lineB0, int[] lineB1, int[] result) {
		result[0] = Integer.MAX_VALUE;
		result[1] = Integer.MAX_VALUE;
		// Line B is passed first. A hit is accepted only when both returned parameters lie in
		// 0..1024 inclusive; otherwise both results are zeroed.
		intersectLines(result, lineB0, lineB1, lineA0, lineA1);
		if (result[0] < 0 || result[0] > MAX_T_VALUE || result[1] < 0 || result[1] > MAX_T_VALUE) {
			result[0] = 0;
			result[1] = 0;
			return false;
		} else {
			return true;
		}
	}

	// Sweeps the four box corners from start to end against a line; stores the earliest hit time.
	public static final boolean sweepCollides(int[] lineA0, int[] lineA1, int[] startPos, int[] endPos, int[] offsets, int[] outTime, int[] delta) {
		boolean hit = false;
		itemStates[0] = startPos[0];
		itemStates[1] = startPos[1];
		accel[0] = endPos[0];   
		accel[1] = endPos[1];
		deltaVector[0] = endPos[0] - startPos[0];
		deltaVector[1] = endPos[1] - startPos[1];

		int length;
		// Rejects a zero-length move, and any move whose scaled dot product with delta is
		// positive. Only motion with a non-positive component along delta is tested.
		if (((length = vectorLength(deltaVector)) == 0) || ((dotProduct(deltaVector, delta) << DENOMINATOR) / length) > 0) {
			return false;
		}
		int best = Integer.MAX_VALUE;
		int[] candidate = new int[2];
		// Rows 1 and 3 pick the y offsets and columns 0 and 2 pick the x offsets. offsets is
		// therefore read as [minX, minY, maxX, maxY], and each of the four corners is swept in
		// turn.
		for (int row = 1; row < 4; row += 2) {
			itemStates[1] = startPos[1] + offsets[row];
			accel[1] = endPos[1] + offsets[row];
		
			for (int col = 0; col < 4; col += 2) {
				itemStates[0] = startPos[0] + offsets[col];
				accel[0] = endPos[0] + offsets[col];
				candidate[1] = Integer.MAX_VALUE;
				candidate[0] = Integer.MAX_VALUE;
				intersectLines(candidate, itemStates, accel, lineA0, lineA1);
				if (candidate[0] >= 0 && candidate[0] <= MAX_T_VALUE && candidate[1] >= 0 && candidate[1] <= MAX_T_VALUE) {
					if (candidate[0] < best) {
						best = candidate[0];
					}
					hit = true;
				}
			}
		}

		// outTime is written only on a hit, so after a miss the caller's earlier value remains.
		if (hit) {
			outTime[0] = best;
		}
		return hit;
	}

	private static final boolean clipInterval(int lo, int hi, int start, int end, int[] range) {
		int span;
		int t0;
		int t1;
		int temp;
		// A move shorter than 128 (an eighth of a unit) counts as standing still. It then passes
		// only if the start lies in [lo, hi], and the range is left unchanged.
		if (Math.abs(span = end - start) < 128) {
			return (start >= lo && start <= hi);
		}
		// Entry and exit times are in 1024ths and are swapped for negative motion. For example, lo
		// = 100, hi = 200, start 0 and end 400 give [256, 512].
		t0 = (lo - start << DENOMINATOR) / span;
		t1 = (hi - start << DENOMINATOR) / span;
		if (t0 > t1) {
			temp = t0;
			t0 = t1;
			t1 = temp;
		}
		if (range[0] > t1 || t0 > range[1]) {
			return false;
		}
		range[0] = Math.max(range[0], t0);
		range[1] = Math.min(range[1], t1);
		return true;
	}
	/**
	 * midlet must be set before this call. The true flag makes loadConfig read only the canvas
	 * variance, which setScreenSize then adds to the height.
	 */
	public static GameCanvas createGameCanvas() {
		canvas = new GameCanvas();
		display = Display.getDisplay(midlet);
		loadConfig(true);
		setScreenSize(((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
		return canvas;
	}
	private static void loadConfig(boolean b) {
		String s;
		if(b){
			canvasVariance = Integer.parseInt(midlet.getProperty("Glu-Canvas-Variance", "0"));
			return;
		}
		midletVersion = midlet.getProperty("MIDlet-Version", "1.0.0");
		if ((s = midlet.getProperty("Glu-Key-Trans", null)) != null && !s.equals("")) {
				try {
					String[] keys;
					// The key translation is a space-separated list of integers, used only when it
					// has an even number of entries. A parse error is swallowed and keyMap stays
					// as it was.
					if(((keys = splitString(s, ' ')).length & 1) == 0){
						int[] arr = new int[keys.length];
						for (int k = 0; k < arr.length; k++)
							arr[k] = Integer.parseInt(keys[k]);
						keyMap = arr;
					}
				} catch(Exception ex) {}
			}
		leftKeyCode = Integer.parseInt(midlet.getProperty("Glu-Left-Key-Code", String.valueOf(21)));
		rightKeyCode = Integer.parseInt(midlet.getProperty("Glu-Right-Key-Code", String.valueOf(22)));
		backKeyCode = Integer.parseInt(midlet.getProperty("Glu-Back-Key-Code", String.valueOf(-8)));
		leftHeld = parseBoolean(midlet.getProperty("Glu-Softkey-Reverse", null));
		// Reversed soft keys swap the priorities given to the two commands.
		if (leftHeld) {
			leftCommandType = 2;
			rightCommandType = 1;
		} else {
			leftCommandType = 1;
			rightCommandType = 2;
		}
		"OK".toCharArray();
		backCommand = new Command(COMMAND_PLAY, Command.SCREEN, leftCommandType);
		minusCommand = new Command(COMMAND_BACK, Command.SCREEN, rightCommandType);
		leftKeyOffset = Integer.parseInt(midlet.getProperty("Glu-Left-Key-Offset", "5"));
		leftOffset = Integer.parseInt(midlet.getProperty("Glu-Right-Key-Offset", "5"));
		currentText = midlet.getProperty("Glu-Wap-Type", "0");
		// Demo and upsell settings are read only when the wap type is "2".
		if (currentText.equals("2")) {
			channelFlags[2] = parseBoolean(midlet.getProperty("Glu-Demo-Enabled", null));
			if (channelFlags[2]) {
				demoTable[9] = 570360220;
				demoIndex[16] = -8;
				demoUrl = midlet.getProperty("Glu-Demo-URL", null);
				midlet.getProperty("Glu-Demo-Text", null);
				demoMenuItems[3] = midlet.getProperty("Glu-Demo-Menu", null);
				cursorX = Integer.parseInt(midlet.getProperty("Glu-Demo-Play-Limit", "0"));
				// The time limit is given in seconds and stored in milliseconds.
				cursorWidth = Integer.parseInt(midlet.getProperty("Glu-Demo-Time-Limit", "0")) * 1000;
				cursorExtent = Integer.parseInt(midlet.getProperty("Glu-Demo-Game-Limit", "0"));
				// When all three demo limits are 0, the game limit becomes 1, so at least one
				// limit always applies.
				if ((cursorX == 0) && (cursorWidth == 0) && (cursorExtent == 0)){
					cursorExtent = 1;
				}
			}

			channelFlags[0] = parseBoolean(midlet.getProperty("Glu-Upsell-Enabled", null));
			if (channelFlags[0]) {
				formatText = midlet.getProperty("Glu-Upsell-URL", null);
			}
		}

		ignoreNotify = parseBoolean(midlet.getProperty("Glu-Ignore-Notify", null));
		menuOpen = parseBoolean(midlet.getProperty("Glu-No-Sound", null));
		lastX = Integer.parseInt(midlet.getProperty("Glu-Sound-Volume-Initial", "-1"));
		handleState = parseBoolean(midlet.getProperty(PROP_GLU_CPET, "true"));
		noVibration = parseBoolean(midlet.getProperty("Glu-No-Vibration", null));
		backBufferReady = parseBoolean(midlet.getProperty("Glu-Use-Double-Buffer", null));
		// A "w,h" screen size overrides the canvas size in setScreenSize and also turns on double
		// buffering. A malformed value leaves both fields at 0.
		if ((s = midlet.getProperty("Glu-screen-size", null)) != null) {
			try {
				String[] sizes;
				if ((sizes = splitString(s, ',')).length == 2) {
					cameraX = Integer.parseInt(sizes[0]);
					cameraY = Integer.parseInt(sizes[1]);
					backBufferReady = true;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		compact = parseBoolean(midlet.getProperty("Glu-Release-All-Keys", null));
		cheatsEnabled = parseBoolean(midlet.getProperty("Glu-Cheats-Enable", null));
		testLocalisation = parseBoolean(midlet.getProperty(PROP_GLU_TEST_LOCALISATION, null));
		idleThreshold = Integer.parseInt(midlet.getProperty("Glu-Idle-Threshold", "0"));
		selectByName(midlet.getProperty("Glu-Locale", null));
	}

	// Writes the settings as a zero-padded 512-byte record.
	private static void saveSettings() {
		ByteArrayOutputStream byteArrayoutputstream = null;
		DataOutputStream dataoutputstream = null;
		try {
			byteArrayoutputstream = new ByteArrayOutputStream(512);
			dataoutputstream = new DataOutputStream(byteArrayoutputstream);

			// After the one boolean the stream holds 1 byte, so the loop pads with 511 zeros to
			// reach 512 bytes before writeRecord stores it.
			dataoutputstream.writeBoolean(hasSelection);
			for (int i = 512 - byteArrayoutputstream.size(); i-- > 0;) {
				byteArrayoutputstream.write(0);
			}

			byteArrayoutputstream.close();
			writeRecord(0, 1, byteArrayoutputstream.toByteArray());
		} catch(IOException ioexception) {
			ioexception.printStackTrace();
			return;
		} finally {
			try {
				if (byteArrayoutputstream != null) {
					byteArrayoutputstream.close();
				}
				if (dataoutputstream != null) {
					dataoutputstream.close();
				}
			} catch(IOException ioexception1) {
				return;
			}
		}
		try {
			byteArrayoutputstream.close();
			dataoutputstream.close();
		} catch(IOException ex) {
		}
	}

	public static void setScreenSize(int w, int h) {
		// The variance is added first, and the configured width and height then replace the
		// measured ones when positive.
		h += canvasVariance;
		if (cameraX > 0) {
			w = cameraX;
		}
		if (cameraY > 0) {
			h = cameraY;
		}
		// The back buffer is rebuilt only when double buffering is on and either no image exists
		// yet or the new size is larger. Shrinking from 240x320 to 240x300, for example, keeps the
		// existing image.
		if (backBufferReady && (backgroundImage == null || h > screenHeight || w > screenHeight2)) {
			bufferGraphics = null;
			backgroundImage = null;
			backgroundImage = Image.createImage(w, h);
			bufferGraphics = backgroundImage.getGraphics();
		}
		screenHeight2 = w;
		halfWidth = w >>> 1;
		screenHeight = h;
		halfHeight = h >>> 1;
	}
}
