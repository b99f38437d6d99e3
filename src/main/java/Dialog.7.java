/*
 * Runs a game's per-frame logic and drawing from static state, with fixed-point math, record-store
 * and string helpers alongside. updateFrame picks one of three modes from the flags inMenu and
 * fading: a menu with a blinking prompt, a timed sequence of text pages, or gameplay, where input
 * edges become unit events, period timers tick, units update and the camera eases toward its
 * target. paint2 reads the same flags, so whatever updateFrame leaves set decides which layers are
 * drawn. The math helpers work in fixed point, with 1024 standing for 1.0.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class Dialog {

    private Image image;

    private static short[] slotRecords;
    private static short[] drawOrder;
    private static int counter;
    private static int drawCount;

    private static boolean loaded = false;

    private static boolean active = false;
    private static short[] parentTypes;
    private static short[] groupStarts;
    private static short[] keys;
    /**
     * The following arrays hold 21 entries, one per input bit that updateFrame watches: argValues
     * are periods, accumulators the time gathered toward each, and byteBuffer2 a per-frame status
     * flag that units can read while they update.
     */
    private static short[] valueStats;
    private static int currentIndex;
    private static byte[] dataBuffer;
    private static int dataLength;
    private static short[] argValues;
    private static short[] accumulators;
    private static byte[] byteBuffer2;

    public static short anchorUnit = 0;
    private static int anchorPos[] = new int[2];
    /**
     * Per axis, currentOffset eases toward timeSlots at a rate scaled by savedSlots and by the
     * ramp held in dragTicks, which rises to currentZoom.
     */
    private static int currentOffset[] = new int[2];
    private static int timeSlots[] = new int[2];
    private static int savedSlots[] = new int[2];
    private static int dragTicks = 0;
    private static int currentZoom = Dialog.defaultZoom;
    private static int bufferSize = TOUCH_BUFFER_SIZE;
    private static int activeUnits[] = new int[MAX_TOUCH_UNITS];
    private static byte activeCount = -1;
    private static byte dragState = 0;
    private static int itemStates[] = new int[2];
    private static int accel[] = new int[2];
    private static int deltaVector[] = new int[2];
    private static int screenHeight;
    private static int screenWidth;
    private static Image backgroundImage = null;
    private static long startTime;
    private static long frameDuration;
    private static Thread gameThread;

    private static String currentText;
    public static boolean ignoreNotify = true;
    private static Player currentPlayer;
    private static Hashtable playerCache;
    private static SpritePlayer hudRenderer;
    private static int cursor;
    private static Animation[] menuItems;
    private static int[] menuState;
    private static int lineIndex;
    private static boolean fadingOut;
    private static boolean fading;
    private static boolean flagV;
    private static boolean clearBackground;
    private static long lastEventTime;

    private static int coins;
    private static boolean finished;
    private static int boxX;
    private static int boxY;
    private static int boxWidth;
    private static int boxHeight;

    private static int targetId;
    private static int cursorTarget;
    private static int lastTouchX;
    private static int lastTouchY;

    public static boolean debugView;

    private static Dialog activeScreen;
    private static int activeSlot;
    private static int overlayY;

    private static int gameState;//0=battle;1=boss2Attack;2=ko;3=death;4=opendoor
    private static int stateTimer;

    private static byte[] sinTable;
    private static int[] asinTable;
    /**
     * Scratch vectors for intersectLines; because they are shared statics, two calls must not
     * overlap.
     */
    private static final long vecA[] = new long[2];
    private static final long vecB[] = new long[2];
    private static final long vecC[] = new long[2];

    private static Random random;
    private static Stack clipStack;
    private static int countAb;
    private static int countAe;
    private static int currentMode;
    private static SpritePlayer objectTextures;
    private static SpritePlayer objectRoot;
    private static int activeSlot2;
    private static boolean dirty2;

    private static int pendingTicks;
    private static int keysHeld;
    private static int defaultTarget;
    private static boolean inMenu;
    private static int fadeTimer;
    private static Effect[] behaviourRules;
    private static int[] chunkAddresses;
    private static boolean secondStage;
    private static Font2 font;
    private static boolean atStart;

    /**
     * Starts the soft key display timer.
     */
    private static void initTimer() {
        // A non-negative value here makes paint2 draw the soft keys.
        lastTouchX = 2000;
        setSoftKeyLabels(0, 570360110);
    }

    /**
     * Updates the state of the game for one frame.
     *
     * @param delta The time delta since the last update.
     * @return The status code.
     */
    private static int updateFrame(int delta) {
        // The incoming delta is halved before any timer or animation uses it.
        int delta_3 = delta >> 1;
        if (debugView) {

            // Only a rising edge of bit 0x200 counts, found by comparing keysHeld with the
            // previous snapshot in currentIndex; each press moves one step through loaded, then
            // secondStage, then Effect.debugMode, and a fourth press clears all three.
            if (((keysHeld ^ currentIndex) & 0x200) > 0) {
                if ((keysHeld & 0x200) == 0x200) {
                    if (!loaded) {
                        loaded = true;
                    } else if (!secondStage) {
                        secondStage = true;
                    } else if (!Effect.debugMode) {
                        Effect.debugMode = true;
                    } else {
                        Effect.debugMode = false;
                        secondStage = false;
                        loaded = false;
                    }
                }

            }
            if (hasFlag(8192)) {
                active = !active;
            }
            if (hasFlag(524288) && hasFlag(2048)) {
                showMessage(200, 5, -1);
                showMessage(201, 5, -1);
            }
        }
        if (inMenu) {
            int par_3 = delta_3;
            if (inMenu) {
                // The menu stays open until atStart is set; when it closes, held input is dropped
                // so the closing press is not replayed in gameplay.
                inMenu = !atStart;
                advanceCursor();
                if (!inMenu) {
                    pendingTicks = 0;
                    keysHeld = 0;
                    applyToSlot(targetId, 214);
                }
            }

            // Each frame adds at most 200, and the timer wraps once past 400, so paint2 shows the
            // prompt for roughly the upper half of each cycle; with delta 100 the step is 50, so
            // about four frames hidden and four shown.
            fadeTimer += Math.min(200, par_3);
            if (fadeTimer > 400) {
                fadeTimer = 0;
            }
        } else if (fading) {
            int par_3 = delta_3;
            if (fading) {
                // Closing phase: play the item to its end, then leave fading mode and clear input.
                if (fadingOut) {
                    if (menuItems[0].isFinished()) {
                        fading = false;
                        pendingTicks = 0;
                        keysHeld = 0;
                    } else {
                        menuItems[0].update(par_3);
                    }
                    hudRenderer.setContent(menuItems[0].getContent(), cursor);
                    hudRenderer.update(par_3);
                } else {
                    if (!menuItems[0].isFinished()) {
                        menuItems[0].update(par_3);
                        if (menuItems[0].isFinished()) {
                            // finished is what makes paint2 draw the text box and lines, so it
                            // turns true only once the item's animation has ended.
                            finished = true;
                        }
                    }
                    if (menuItems[0].isFinished()) {
                        advanceCursor();
                        if (atStart) {
                            // A new page is shown only after more than 1000 ms since
                            // lastEventTime; the sequence ends at the end of menuState or at its
                            // first -1 entry, which starts the closing phase.
                            if (System.currentTimeMillis() - lastEventTime > 1000L) {//pages cycle here
                                lineIndex++;
                                if (lineIndex != menuState.length && menuState[lineIndex] != -1) {
                                    setupItem(menuState[lineIndex], false);
                                } else {
                                    fadingOut = true;
                                    finished = false;
                                    fading = false;
                                    pendingTicks = 0;
                                    keysHeld = 0;
                                }
                                hudRenderer.setContent(menuItems[0].getContent(), cursor);
                                hudRenderer.update(par_3);
                            }
                        } else {
                            hudRenderer.setContent(menuItems[0].getContent(), cursor);
                            hudRenderer.update(par_3);
                        }
                    } else {
                        hudRenderer.setContent(menuItems[0].getContent(), cursor);
                        hudRenderer.update(par_3);
                    }
                }
            }
        } else {
            int prevMode = defaultTarget;
            // Bits that differ from the last frame's snapshot are the keys pressed or released
            // since then.
            int changed = keysHeld ^ currentIndex;
            currentIndex = keysHeld;
            if (changed != 0) {
                int bit = 1 << 4;
                int i = 0;
                // Bits 4 to 24 map to i from 0 to 20, so a press posts events 91 to 111 and a
                // release posts 112 to 132 to the unit in defaultTarget.
                while (bit <= 1 << 24) {
                    if ((changed & bit) != 0) {
                        if ((currentIndex & bit) != 0) {
                            Unit.postEvent(prevMode, i + 91);
                        } else {
                            Unit.postEvent(prevMode, i + 112);
                        }
                    }
                    bit <<= 1;
                    i++;
                }
            }
            // Work is split into phases by lastTouchY: phase 0 runs timers and units, every phase
            // but 1 moves the camera, and every phase but 2 rebuilds the draw order.
            if (lastTouchY == 0) {
                int par_3 = delta_3;
                int par_4 = delta_3;
                for (int i = 0; i < 21; i++) {
                    short period = argValues[i];
                    // Flags: 1 means the period is still running, 2 means it wrapped this frame,
                    // and 3 means the whole delta was at least one period. For period 100,
                    // accumulator 90 and delta 20, the sum 110 passes 100, so it drops to 10 and
                    // the flag is 2; a delta of 0 leaves the flag at 0.
                    if (par_4 > 0) {
                        accumulators[i] += par_4;
                        if (par_4 < period) {
                            if (accumulators[i] > period) {
                                accumulators[i] -= period;
                                byteBuffer2[i] = (byte) 2;
                            } else {
                                byteBuffer2[i] = (byte) 1;
                            }
                        } else {
                            byteBuffer2[i] = (byte) 3;
                        }
                    }
                }
                for (int i = 0; i < Unit.count; i++) {
                    Unit unit;
                    if ((unit = Unit.get(i)).isActive()) {
                        unit.update(par_3);
                    }
                }
                // Flags are cleared only after all units have updated, so each unit sees this
                // frame's flags; a flag of 3 also restarts its accumulator from zero.
                for (int i = 0; i < 21; i++) {
                    if (byteBuffer2[i] == (byte) 3) {
                        accumulators[i] = 0;
                    }
                    byteBuffer2[i] = 0;
                }
            }
            if (lastTouchY != 1) {
                int par_3 = delta_3;
                // The ramp grows by bufferSize per unit of delta and is capped at currentZoom, so
                // easing starts slowly and reaches full speed.
                if (dragTicks < currentZoom) {
                    dragTicks += bufferSize * par_3;
                    if (dragTicks > currentZoom) {
                        dragTicks = currentZoom;
                    }
                }
                for (int i = 0; i < 2; i++) {
                    if (currentOffset[i] != timeSlots[i]) {
                        // Both factors are fixed point over 1024: with savedSlots 1024, dragTicks
                        // 1024 and delta 50, alpha is 1024 * 1024 >> 10 = 1024, then 1024 * 50 >>
                        // 10 = 50 units this frame.
                        int alpha = (((savedSlots[i] * dragTicks) >> 10) * par_3) >> 10;
                        // The offset moves by alpha toward the target, clamped so it never passes it.
                        if (currentOffset[i] < timeSlots[i]) {
                            currentOffset[i] += alpha;
                            if (currentOffset[i] > timeSlots[i]) {
                                currentOffset[i] = timeSlots[i];
                            }
                        } else {
                            currentOffset[i] -= alpha;
                            if (currentOffset[i] < timeSlots[i]) {
                                currentOffset[i] = timeSlots[i];
                            }
                        }
                    }
                }
                // While scrolling, the anchor follows the easing offset; on arrival the camera
                // either locks onto the first active unit, with its offsets zeroed and event 161
                // posted to it, or goes idle when activeCount is -1.
                if (dragState == DRAG_SCROLL) {
                    anchorPos[0] = currentOffset[0];
                    anchorPos[1] = currentOffset[1];
                    if (currentOffset[0] == timeSlots[0] && currentOffset[1] == timeSlots[1]) {
                        if (activeCount != -1) {
                            dragState = 2;
                            timeSlots[0] = currentOffset[0] = 0;
                            timeSlots[1] = currentOffset[1] = 0;
                            applyToSlot(activeUnits[0], 161);
                        } else {
                            dragState = 0;
                        }
                    }
                } else if (dragState == 2) {
                    // In follow mode the anchor is the unit's position plus an offset that keeps
                    // easing toward its target.
                    anchorPos[0] = Unit.get(activeUnits[0]).getX() + currentOffset[0];
                    anchorPos[1] = Unit.get(activeUnits[0]).getY() + currentOffset[1];
                }
                // The anchor is clamped after both branches so that no mode can leave it outside
                // the viewport.
                clampViewport();
            }
            if (lastTouchY != 2) {
                rebuildOrder();
            }
        }

        lastTouchY = lastTouchY++ % 3;
        // The caller receives cursorTarget, whatever mode ran.
        return cursorTarget;
    }

    private static void paint2(Graphics graphics) {
        // The menu replaces the whole scene: a black screen, the text lines, and a prompt centred
        // at the bottom that shows only while fadeTimer is above 200.
        if (inMenu) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawLines(graphics);
            if (fadeTimer > 200) {
                Font2 textFont = font;
                String text = getString(570360222);
                textFont.drawString(graphics, text, (screenWidth - textFont.stringWidth(text)) / 2, screenHeight - textFont.getHeight());
            }
            return;
        }
        // The world is drawn unless a text sequence is running over a cleared background; effects
        // come first, then units in the order rebuildOrder set, then the HUD on top.
        if (!fading || !clearBackground) {
            int i;
            for (i = 0; i < behaviourRules.length; i++) {
                if (behaviourRules[i].visible) {
                    behaviourRules[i].paint(graphics);
                }
            }
            for (i = 0; i < drawCount; i++) {
                Unit.get(drawOrder[i]).paint(graphics);
            }
            if (debugView && loaded) {
                // The debug counters turn red above 50 visible characters and above 150 characters
                // in total.
                if (counter > 50) {
                    graphics.setColor(0xFF, 0, 0);
                } else {
                    graphics.setColor(0, 0xFF, 0);
                }
                graphics.drawString(
                        new StringBuffer().append("Characters: ").append(counter).toString(),
                        10,
                        10,
                        0
                );
                if (Unit.count > 150) {
                    graphics.setColor(0xFF, 0, 0);
                } else {
                    graphics.setColor(0, 0xFF, 0);
                }
                graphics.drawString(
                        new StringBuffer().append("TotalChars: ").append(Unit.count).toString(),
                        10,
                        24,
                        0
                );
                graphics.drawString(
                        new StringBuffer().append("Decoration: ").append(Unit.decorationCount).toString(),
                        10,
                        38,
                        0
                );
            }
            drawHud(graphics);
        }

        if (fading) {
            if (clearBackground) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
            }
            if (finished) {
                if (!flagV) {
                    // framed box behind the text
                    int width = boxWidth;
                    int height = boxHeight;
                    // Width and height equal boxWidth and boxHeight, so left and top are just boxX
                    // and boxY; the box gets a 3-pixel border in the colour held in coins, then a
                    // black inside.
                    int left = boxX + (boxWidth - width) / 2;
                    int top = boxY + (boxHeight - height) / 2;
                    graphics.setColor(coins);
                    graphics.fillRect(left - 3, top - 3, width + 6, height + 6);
                    graphics.setColor(0);
                    graphics.fillRect(left, top, width, height);
                }
                drawLines(graphics);
            }
            if (!flagV) {
                // The HUD renderer holds the current item's content, copied in by updateFrame, and
                // is drawn last so it sits above the box.
                hudRenderer.paint(graphics);
            }
        }

        if (lastTouchX != -1) {
            drawSoftKeys(graphics);
        }
    }

    private static byte[] readBytes(DataInputStream dis, int size) throws IOException {
        byte[] bytes = new byte[size];
        // readFully blocks until size bytes arrive and throws EOFException if the stream ends
        // first, so a partly filled array is never returned.
        dis.readFully(bytes);
        return bytes;
    }

    /**
     * Writes a short value to a byte array at a specific offset in big-endian format.
     * 
     * @param bytes The byte array to write to
     * @param offset The offset in the byte array
     * @param value The short value to write
     * @return The value written
     */
    private static short writeShort(byte[] bytes, int offset, short value) {
        // Big-endian: 0x1234 becomes 0x12 at offset and 0x34 at offset + 1.
        bytes[offset] = (byte) ((value & 0xFF00) >> 8);
        bytes[offset + 1] = (byte) (value & 0x00FF);
        return value;
    }


    public static byte[] getResource(int param) {
        // An id is composite only when its bits 0x1f000000 equal 0x06000000 and bits 0xff0000 are
        // zero; its low 15 bits index chunkAddresses, where entry index gives the base id and
        // entry index + 2 the patch id.
        if ((param & 0x1f000000) == 0x06000000) {
            int index = param & 0x7fff;
            if ((param & 0xff0000) == 0) {
                // composite resource: a base resource with a patch copied in at offset 41
                int baseId = chunkAddresses[index];
                int patchId = chunkAddresses[index + 2];
                // The base is fetched through getResource, so it may itself be composite, while
                // the patch is read raw.
                byte[] base = getResource(baseId);
                byte[] patch = loadBytes(patchId);
                byte[] res = base;
                if (patch == null) {
                    return res;
                }
                // The patch is written into a copy, so the array returned for the base is not
                // changed; the base must hold at least 41 bytes plus the patch length, or
                // arraycopy throws.
                res = new byte[base.length];
                System.arraycopy(base, 0, res, 0, base.length);
                System.arraycopy(patch, 0, res, 41, patch.length);
                return res;
            }
        }
        return loadBytes(param);
    }

    /**
     * Advances the stage timer and leaves the stage when it has run out or on input.
     *
     * @param delta The time delta since the last update.
     */
    private static void advanceStage(int delta) {
        boolean unlock = false;

        // The timer gains at most 200 per call, so a long stall cannot skip the wait.
        stateTimer += Math.min(delta, 200);

        // In state 2 the stage ends on its own once the timer passes 2100, about 11 calls at the
        // 200 cap.
        if (gameState == 2 && stateTimer > 2100) {
            unlock = true;
        }

        if (unlock || (hasFlag(0x01000000) && !hasFlag(0x400000))) {
            // Leaving clears the overlay screen, which stops paintOverlay from drawing it, and
            // moves to state 4.
            activeScreen = null;
            stopSound();
            getLabel(16);
            gameState = 4;
        }
    }

    private static void paintOverlay(Graphics graphics) {
        if (activeScreen != null) {
            activeScreen.draw(graphics, activeSlot, overlayY);
        }
    }

    /**
     * Fixed-point sine lookup.
     *
     * @param angle angle in degrees
     * @return the sine scaled by 1024
     */
    private static int sinLookup(int angle) {
        boolean negative = false;
        boolean firstHalf = true;

        // The sign is removed and the angle reduced to 0 to 180 and then to 0 to 90, with negative
        // and firstHalf recording the flips to put back.
        if (angle < 0) {
            angle = -angle;
            negative = true;
        }
        while (angle >= 360) {
            angle -= 360;
        }

        if (angle > 180) {
            angle = 360 - angle;
            firstHalf = false;
        }
        if (angle > 90 && angle <= 180) {
            angle = 180 - angle;
        }
        int sin4;
        // The table is read at index angle for 0 to 89, and 90 gives the full 256.
        if (angle < 90) {
            if (sinTable == null) {
                sinTable = new byte[]{0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91,
                        95, 100, 104, 108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102, -99, -95,
                        -92, -89, -85, -82, -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42, -39,
                        -37, -35, -33, -30, -28, -26, -24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9, -8, -7, -6,
                        -5, -4, -4, -3, -2, -2, -1, -1, -1, -1, -1, -1};
            }
            sin4 = sinTable[angle];
            // Table bytes are stored signed, so adding 256 to a negative one gives its unsigned
            // value from 0 to 255.
            if (sin4 < 0) {
                sin4 += 256;
            }
        } else {
            sin4 = 256;
        }

        if (negative) {
            sin4 = -sin4;
        }
        if (!firstHalf) {
            sin4 = -sin4;
        }

        // Values run to 256 and the shift by 2 scales them to 1024.
        return sin4 << 2;
    }

    // Math2D
    public static final void normalize(int[] v, int[] u) {
        int d;
        // The result has length 1024 in the same fixed point; a zero vector gives (0, 0) in place
        // of a divide by zero.
        if ((d = vectorLength(u)) != 0) {
            v[0] = (u[0] << 10) / d;
            v[1] = (u[1] << 10) / d;
        } else {
            v[1] = v[0] = 0;
        }
    }

    public static final int dotProduct(int[] v, int[] u) {
        // Each product is shifted right by 10, so two values of 1024 multiply to 1024; inputs near
        // 46341 in a coordinate overflow int, which dotProductLong avoids by multiplying in long.
        return ((v[0] * u[0]) >> 10) + ((v[1] * u[1]) >> 10);
    }

    private static long dotProductLong(int[] v, int[] u) {
        return (((long) v[0] * (long) u[0]) >> 10) + (((long) v[1] * (long) u[1]) >> 10);
    }

    private static int vectorLength(int[] v) {
        // Coordinates are shifted down by 32 before squaring to keep the sum in int range; a
        // negative sum means it overflowed and is clamped to 0xFFFF.
        int a = ((v[0] >> 5) * (v[0] >> 5)) +
                ((v[1] >> 5) * (v[1] >> 5));
        if (a < 0) {
            a = 0xFFFF;
        } else if (a != 0) {
            // integer square root by Newton's iteration
            int n = a << 2;
            int a2 = n;
            while (true) {
                // Newton's step starts at n itself and stops at the first step that no longer
                // decreases, leaving the floor of the root.
                int b = (a2 + (n / a2)) / 2;
                if (a2 <= b) {
                    a2 = b;
                    break;
                }
                a2 = b;
            }
            a = a2 >>> 1;
        }
        a <<= 5;
        return a;
    }

    private static int angleBetween(int[] v, int[] u) {
        int obtuse = 0;
        // c is the cosine scaled by 1024, clamped to the range -1024 to 1024 because rounding can
        // push it past.
        int c = (dotProduct(v, u) << 10) / ((vectorLength(v) * vectorLength(u)) >> 10);
        if (c < -1024) {
            c = -1024;
        } else if (c > 1024) {
            c = 1024;
        }
        if (c < 0) {
            obtuse = 1;
            c = -c;
        }
        if (asinTable == null) {
            asinTable = new int[]
            {
                0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 21, 22, 23, 24,
                26, 27, 28, 30, 31, 32, 34, 35, 36, 38, 39, 41, 42, 44, 46, 47, 49, 51, 53,
                55, 57, 59, 61, 64, 66, 70, 73, 78, 90
            };
        }
        // The table has 51 entries, so c from 0 to 1024 maps to an index from 0 to 50; c = 512
        // gives 512 * 50 >> 10 = 25. The result is 90 minus the table angle, and for a negative
        // cosine the sign flip lifts it above 90.
        int d = (((c * (asinTable.length - 1)) >> 10));
        int offset = asinTable[d];
        if (obtuse != 0) {
            offset = -offset;
        }
        return 90 - offset;
    }

    private static boolean intersectLines(int[] intersection, int[] start, int[] ab, int[] start2, int[] cd) {
        vecA[0] = ab[0] - start[0];
        vecA[1] = ab[1] - start[1];
        vecB[0] = cd[0] - start2[0];
        vecB[1] = cd[1] - start2[1];
        long c;
        // c is the cross product of the two directions; zero means they are parallel and false is
        // returned, leaving intersection as it was.
        if ((c = (vecA[0] * vecB[1]) - (vecA[1] * vecB[0])) != 0) {
            vecC[0] = start2[0] - start[0];
            vecC[1] = start2[1] - start[1];
            // The outputs are positions along each segment, not a point: intersection[0] is the
            // fraction along start-ab and intersection[1] the fraction along start2-cd, both
            // scaled by 1024, so values from 0 to 1024 lie within a segment.
            intersection[0] = (int) ((((vecC[0] * vecB[1]) - (vecC[1] * vecB[0])) << 10) / c);
            intersection[1] = (int) ((((vecC[0] * vecA[1]) - (vecC[1] * vecA[0])) << 10) / c);
            return true;
        }
        return false;
    }

    private static int randomInt(int range) {
        // The result lies from 0 to range inclusive: for range 9 the divisor is 2147483647 / 10 +
        // 1 = 214748365, and the largest magnitude divides to 9.
        return 0 + (Math.abs(random.nextInt()) / (Integer.MAX_VALUE / (range + 1) + 1));
    }

    public static int binarySearch(int[] array, int value, int low, int high) {
        // A negative high means search to the end of the array; the array must be sorted
        // ascending, and -1 means not found.
        if (high < 0) {
            high = array.length - 1;
        }
        while (low <= high) {
            int mid = (low + high) >> 1;
            int midValue = array[mid];
            if (value < midValue) {
                high = mid - 1;
            } else if (value > midValue) {
                low = mid + 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    public static void sleep(long time) {
        try {
            // An interrupt just ends the sleep early.
            Thread.sleep(time);
        } catch (InterruptedException e) {
        }
    }

    // Storage
    private static String recordStoreName(int recordStoreId) {
        // Each store id gets its own name, made of a fixed prefix, an underscore and the id.
        return new StringBuffer().append(String.valueOf("cod6")).append("_").append(String.valueOf(recordStoreId)).toString();
    }

    private static void deleteRecordStore(int recordStoreId) {
        try {
            RecordStore.deleteRecordStore(recordStoreName(recordStoreId));
        } catch (Exception ignored) {
        }
    }

    private static boolean hasRecordStore(int recordStoreId) {
        RecordStore rs = null;
        int size = 0;
        try {
            // The store is opened without creating it, so a missing store throws, leaves size at 0
            // and gives false.
            rs = RecordStore.openRecordStore(recordStoreName(recordStoreId), false);
            size = rs.getNumRecords();

        } catch (Exception ignored) {
        }
        closeStore(rs);
        return size != 0;
    }

    private static byte[] readRecord(int recordStoreId, int recordId) {
        RecordStore rs = null;
        byte[] bsRet = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName(recordStoreId), false);
            // The record with id 1 is read; any failure returns null.
            bsRet = rs.getRecord(1);
        } catch (Exception ignored) {
        }
        closeStore(rs);
        return bsRet;
    }

    private static boolean writeRecord(int recordStoreId, int recordId, byte[] data) {
        boolean bRet = false;
        RecordStore rs = null;
        String recordStoreName = recordStoreName(recordStoreId);
        try {
            try {
                try {
                    // If opening without create fails, the store is created.
                    rs = RecordStore.openRecordStore(recordStoreName, false);
                } catch (Exception ex) {
                    closeStore(null);
                    rs = RecordStore.openRecordStore(recordStoreName, true);
                }
                // Record 1 is overwritten; if it does not exist yet, InvalidRecordIDException
                // leads to addRecord, which in a fresh store takes id 1.
                rs.setRecord(1, data, 0, data.length);
                bRet = true;
            } catch (InvalidRecordIDException ex) {
                rs.addRecord(data, 0, data.length);
                bRet = true;
            }
        } catch (Exception ignored) {
        }
        // The store is closed on every path; any other exception leaves the result false.
        closeStore(rs);
        return bRet;
    }

    private static void closeStore(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception ignored) {
            }
        }
    }

    private static String formatArgs(String str, String[] args) {
        for (int i = 0; i < args.length; i++) {
            // Placeholders are numbered: with args {"A", "5"}, "Hit %0s for %1s" becomes "Hit A
            // for 5"; any bare %s left afterwards becomes "s".
            str = replaceAll(str, new StringBuffer().append("%").append(i).append("s").toString(), args[i]);
        }
        return replaceAll(str, "%s", "s");
    }

    private static String replaceAll(String str, String pattern, String value) {
        // A null value deletes each match instead of inserting "null".
        if (value == null) {
            value = "";
        }
        int iIdx;
        // Each pass searches again from the start of the new string.
        while ((iIdx = str.indexOf(pattern)) != -1) {
            str = new StringBuffer().append(str.substring(0, iIdx)).append(value).append(str.substring(iIdx + pattern.length())).toString();
        }
        return str;
    }

    private static boolean parseBoolean(String str) {
        // Only "true" in any case, or "1", counts as true; null and anything else are false.
        return str != null && ("true".equals(str.toLowerCase()) || "1".equals(str));
    }

    private static String[] splitString(String str, int separator) {
        Vector vector = new Vector();
        int iIdx;
        int iStartIdx = 0;

        // The separator is a character code; empty pieces are kept, so "a,,b" split on ',' gives
        // "a", "", "b", and a string without the separator gives one element.
        while ((iIdx = str.indexOf(separator, iStartIdx)) != -1) {
            vector.addElement(str.substring(iStartIdx, iIdx));
            iStartIdx = iIdx + 1;
        }
        vector.addElement(str.substring(iStartIdx));

        String[] strings = new String[vector.size()];
        vector.copyInto(strings);
        return strings;
    }

    private static void clearScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    public static void pushClip(Graphics g) {
        // Every push needs a matching popClip; popping an empty stack throws EmptyStackException.
        clipStack.push(new int[]
        {
            g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()
        });
    }

    public static void popClip(Graphics g) {
        int[] prevClip = (int[]) clipStack.pop();
        g.setClip(prevClip[0], prevClip[1], prevClip[2], prevClip[3]);
    }

    private static void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void setMode(int mode, int ticks) {
        // The animation is reset and its bounds read again only when the mode changes; the tick
        // count is stored on every call.
        if (currentMode != mode) {
            objectTextures.setAnimation(mode, false, 0);
            currentMode = mode;
            objectTextures.refresh();
            activeSlot2 = objectTextures.bounds[4];
        }
        countAe = ticks;
    }

    private static void applyState(int data) {
        if (data != -1) {
            // -1 leaves the sequence and dirty2 as they are; 0 selects sequence 1 and any other
            // value 2, except 50, which selects 10 and also resets countAb.
            objectRoot.sequence = data == 0 ? 1 : 2;
        }
        if (data == 50) {
            objectRoot.sequence = 10;
            countAb = 0;
        }
        if (data != -1) {
            dirty2 = true;
        }
    }
}
