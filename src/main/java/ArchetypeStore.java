/*
 * Keeps a fixed pool of 133 SpriteAnimation slots addressed by 1-based handles, plus a small queue
 * of archetype (group, item) pairs to load. Callers take a handle from allocSlot or findSlot,
 * drive the slot through the wrappers (ids, sequence, advance, position, draw, bounds) and give it
 * back with releaseSlot. Every wrapper goes through getSlot, which subtracts one, so handle 0 is
 * never valid. Loading runs as queueArchetype calls followed by repeated flushQueue calls: the
 * first step unloads every loaded character not in the queue, and each later step hands one queued
 * pair to ArchetypeCache. markerFlag is set just before each hitTest call, and initSlot reads
 * useCustomBounds and the four bounds fields right after its hitTest.
 */
import javax.microedition.lcdui.Graphics;

class ArchetypeStore {
    public static int markerFlag;
    public static boolean useCustomBounds;
    public static int boundsX;
    public static int boundsY;
    public static int boundsWidth;
    public static int boundsHeight;
    /**
     * Set to -1 by init and again whenever a slot's ids, sequence or frame advance change through
     * the wrappers below.
     */
    public static int cacheIndex;
    /**
     * Per-slot state indexed by handle minus one; allocSlot treats 0 as free, and allocSlot,
     * findSlot and placeSlot store 1 when they take a slot.
     */
    public static byte[] slotUsed;
    public static SpriteAnimation[] slots;

    public static int queueCount = 0;
    /**
     * Pairs of bytes, group at the even index and item at the odd one, so 40 bytes hold 20 queued
     * archetypes; queueCount counts pairs, not bytes.
     */
    public static byte[] queue = new byte[40];
    /**
     * False until loadNextArchetype has done its unload pass; reset and every queueArchetype call
     * clear it, so adding to the queue forces a fresh unload pass.
     */
    private static boolean preloaded;
    public static boolean debugDraw = false;

    /**
     * Must run before any other method, since every wrapper indexes slots and slotUsed; each slot
     * is created with pickMode on.
     */
    public static void init() {
        cacheIndex = -1;
        slotUsed = new byte[133];
        slots = new SpriteAnimation[133];

        for (int i = 0; i < 133; ++i) {
            slots[i] = new SpriteAnimation();
            slots[i].pickMode = true;
        }

    }

    /**
     * Zeroes each slot's six bounds values and points boundsRef back at its own boundsBuffer,
     * dropping any custom array initSlot gave it, then frees every slot and empties the queue.
     * Slot ids are left alone, so findSlot can still match them.
     */
    public static void reset() {
        for (int i = 0; i < 133; ++i) {
            slots[i].boundsBuffer[0] = 0;
            slots[i].boundsBuffer[1] = 0;
            slots[i].boundsBuffer[2] = 0;
            slots[i].boundsBuffer[3] = 0;
            slots[i].boundsBuffer[4] = 0;
            slots[i].boundsBuffer[5] = 0;
            slots[i].boundsRef = slots[i].boundsBuffer;
            slotUsed[i] = 0;
        }

        queueCount = 0;
        preloaded = false;
    }

    /**
     * First fit: scans from index 0 and returns the first free slot as index plus one, or -1 when
     * all 133 are taken; e.g. with indexes 0 and 1 in use and 2 free it returns 3.
     */
    public static int allocSlot() {
        for (int i = 0; i < 133; ++i) {
            if (slotUsed[i] == 0) {
                slotUsed[i] = 1;
                return i + 1;
            }
        }

        return -1;
    }

    /**
     * Reuses a slot already set to this group, item and sequence: the first match in index order
     * is marked in use and returned as a handle whether or not it was free; -1 means no slot
     * matches.
     */
    public static int findSlot(int groupId, int itemId, int sequenceId) {
        for (int i = 0; i < 133; ++i) {
            SpriteAnimation slot = getSlot(i + 1);
            if (slot.groupId == groupId && slot.itemId == itemId 
            && slot.sequenceId == sequenceId) {
                slotUsed[i] = 1;
                return i + 1;
            }
        }

        return -1;
    }

    /**
     * Clears the slot's cache, sets its ids to 0, 0 and resets the animation before freeing it, so
     * findSlot no longer matches its old ids.
     */
    public static void releaseSlot(int slot) {
        SpriteAnimation slotAnim = getSlot(slot);
        slotAnim.clearCache();
        slotAnim.setIds(0, 0);
        slotAnim.reset();
        slotUsed[slot - 1] = 0;
    }

    public static int allocHighSlot() {
        for (int i = 0; i < 0; ++i) {
            if (slotUsed[i + 133] == 0) {
                slotUsed[i + 133] = 1;
                return i + 133 + 1;
            }
        }

        return -1;
    }

    public static void releaseSlots(int startIndex) {
        for (int i = 0; i < 0; ++i) {
            releaseSlot(startIndex + i);
        }

    }

    /**
     * Resets the animation, moves it to x, y and marks it in use even if the handle was free.
     */
    public static void placeSlot(int slot, int x, int y) {
        SpriteAnimation slotAnim = getSlot(slot);
        slotAnim.reset();
        slotAnim.setPosition(x, y);
        slotUsed[slot - 1] = 1;
    }

    public static void markSlotReserved(int startIndex) {
        for (int i = 0; i < 0; ++i) {
            if (slotUsed[startIndex + i - 1] != 2) {
                slotUsed[startIndex + i - 1] = 2;
                break;
            }
        }

    }

    public static int getSlotState(int slot) {
        return slotUsed[slot - 1];
    }

    public static void setSlotIds(int slot, int groupId, int itemId) {
        cacheIndex = -1;
        getSlot(slot).setIds(groupId, itemId);
    }

    /**
     * Argument order differs: this wrapper takes transform before loop, while startSequence takes
     * loop before transform.
     */
    public static void startSlotSequence(int slot, int sequence, int transform, boolean loop) {
        cacheIndex = -1;
        getSlot(slot).startSequence(sequence, loop, transform);
    }

    public static final void seekSlotFrame(int slot, int frame) {
        getSlot(slot).seekToFrame(frame);
    }

    public static void advanceSlot(int slot, int ticks) {
        getSlot(slot).advance(ticks);
        cacheIndex = -1;
    }

    /**
     * Mode 1 passes true to measure, any other mode false. In debug mode with debugDraw on, the
     * boundsBuffer box is outlined in yellow and the boundsRef box in red when frozen, green
     * otherwise, each offset by x, y and sized by elements 4 and 5.
     */
    public static void drawSlot(int slot, int x, int y, int mode, Graphics g) {
        SpriteAnimation slotAnim = getSlot(slot);
        slotAnim.setPosition(x, y);
        slotAnim.measure(g, mode == 1);
        if (GameController.debugMode && debugDraw) {
            g.setColor(255, 255, 0);
            g.drawRect(slotAnim.boundsBuffer[0] + x, slotAnim.boundsBuffer[1] + y, 
                      slotAnim.boundsBuffer[4], slotAnim.boundsBuffer[5]);
            g.setColor(slotAnim.frozen ? 255 : 0, slotAnim.frozen ? 0 : 255, 0);
            g.drawRect(slotAnim.boundsRef[0] + x, slotAnim.boundsRef[1] + y, 
                      slotAnim.boundsRef[4], slotAnim.boundsRef[5]);
        }

        // Frozen is cleared after every draw, so a highlight set by setSlotHighlight lasts only
        // until the next drawSlot.
        slotAnim.frozen = false;
    }

    /**
     * Unlike offsetSlot, recomputes bounds after the move.
     */
    public static void moveSlotTo(int slot, int x, int y) {
        SpriteAnimation slotAnim = getSlot(slot);
        slotAnim.setPosition(x, y);
        slotAnim.computeBounds();
    }

    public static void setSlotRange(int startSlot, int sequence, int transform, 
                                   boolean loop, int x, int y) {
        for (int i = 0; i < 0; ++i) {
            SpriteAnimation slotAnim = getSlot(startSlot + i);
            slotAnim.startSequence(sequence, loop, transform);
            slotAnim.setPosition(x, y);
        }

    }

    /**
     * Passes offsetX + dx and offsetY + dy to setPosition; e.g. offsets 10, 20 with dx 5 and dy -3
     * give 15, 17. Bounds are not recomputed.
     */
    public static void offsetSlot(int slot, int dx, int dy) {
        SpriteAnimation slotAnim = getSlot(slot);
        slotAnim.setPosition(slotAnim.offsetX + dx, slotAnim.offsetY + dy);
    }

    public static final boolean isSlotDone(int slot) {
        return getSlot(slot).isAtEnd();
    }

    public static final int getSlotFrameCount(int slot) {
        return getSlot(slot).getFrameCount();
    }

    /**
     * markerFlag is set to 1 before hitTest, as findSlotMarker does. With useCustomBounds the slot gets
     * its own array, laid out as left, top, right, bottom, width, height, so later changes to boundsX,
     * boundsY, boundsWidth or boundsHeight do not move it.
     */
    public static void initSlot(int slot, int x, int y) {
        SpriteAnimation slotAnim = getSlot(slot);
        slotAnim.setPosition(x, y);
        slotAnim.computeBounds();
        markerFlag = 1;
        slotAnim.hitTest();
        // Without custom bounds the slot shares its own boundsBuffer again, recomputed after the
        // hit test.
        if (!useCustomBounds) {
            slotAnim.computeBounds();
            slotAnim.boundsRef = slotAnim.boundsBuffer;
        } else {
            slotAnim.boundsRef = new int[6];
            // Example: boundsX 4, boundsY 6, width 10, height 8 give 4, 6, 14, 14, 10, 8.
            slotAnim.boundsRef[0] = ArchetypeStore.boundsX;
            slotAnim.boundsRef[1] = ArchetypeStore.boundsY;
            slotAnim.boundsRef[2] = ArchetypeStore.boundsX + boundsWidth;
            slotAnim.boundsRef[3] = ArchetypeStore.boundsY + boundsHeight;
            slotAnim.boundsRef[4] = boundsWidth;
            slotAnim.boundsRef[5] = boundsHeight;
        }

    }

    /**
     * markerFlag keeps this value after the call; the result is the slot's hitTest answer.
     */
    public static final boolean findSlotMarker(int flag, int slot) {
        markerFlag = flag;
        return getSlot(slot).hitTest();
    }

    /**
     * Reads boundsBuffer, while the Clip getters read boundsRef; after reset or initSlot without
     * custom bounds they are the same array.
     */
    public static final int getSlotX(int slot) {
        return getSlot(slot).boundsBuffer[0];
    }

    public static final int getSlotY(int slot) {
        return getSlot(slot).boundsBuffer[1];
    }

    public static final int getSlotWidth(int slot) {
        return getSlot(slot).boundsBuffer[2];
    }

    public static final int getSlotHeight(int slot) {
        return getSlot(slot).boundsBuffer[3];
    }

    public static final int getSlotClipX(int slot) {
        return getSlot(slot).boundsRef[0];
    }

    public static final int getSlotClipY(int slot) {
        return getSlot(slot).boundsRef[1];
    }

    /**
     * Returns element 2 of boundsRef, where initSlot's custom layout stores the right edge rather
     * than the width; getSlotClipHeight likewise returns the bottom edge.
     */
    public static final int getSlotClipWidth(int slot) {
        return getSlot(slot).boundsRef[2];
    }

    public static final int getSlotClipHeight(int slot) {
        return getSlot(slot).boundsRef[3];
    }

    /**
     * Returns left, top, right, bottom of boundsRef in a new array, each shifted left by 10, that
     * is times 1024; e.g. a left edge of 5 becomes 5120.
     */
    public static final int[] getSlotRect(int slot) {
        SpriteAnimation slotAnim = getSlot(slot);
        return new int[] { 
            slotAnim.boundsRef[0] << 10, 
            slotAnim.boundsRef[1] << 10, 
            slotAnim.boundsRef[2] << 10, 
            slotAnim.boundsRef[3] << 10 
        };
    }

    /**
     * Same four values as getSlotRect, written into the caller's array, which needs at least four
     * elements, without allocating.
     */
    public static final void copySlotRect(int slot, int[] rect) {
        SpriteAnimation slotAnim = getSlot(slot);
        rect[0] = slotAnim.boundsRef[0] << 10;
        rect[1] = slotAnim.boundsRef[1] << 10;
        rect[2] = slotAnim.boundsRef[2] << 10;
        rect[3] = slotAnim.boundsRef[3] << 10;
    }

    public static final void setSlotHighlight(int slot, boolean highlight) {
        getSlot(slot).frozen = highlight;
    }

    public static final boolean isSlotAdvanced(int slot) {
        return getSlot(slot).advancedSinceDraw;
    }

    /**
     * Duplicate pairs are ignored, but preloaded is cleared even then. Ids are stored cast to
     * byte, so only values from -128 to 127 compare equal to the ints checked later.
     */
    public static void queueArchetype(int groupId, int itemId) {
        preloaded = false;

        for (int idx = 0; idx < queueCount; ++idx) {
            int offset = idx << 1;
            if (queue[offset] == groupId && queue[offset + 1] == itemId) {
                return;
            }
        }

        int offset = queueCount << 1;
        queue[offset] = (byte) groupId;
        queue[offset + 1] = (byte) itemId;
        ++queueCount;
    }

    /**
     * Each call with a non-empty queue does one loadNextArchetype step and returns false; once the
     * queue is empty it calls ArchetypeCache.loadQueuedArchetypes and returns true. With three
     * pairs queued, calls one to four return false (unload pass, then one pair each) and the fifth
     * returns true.
     */
    public static boolean flushQueue() {
        boolean done;
        if (queueCount > 0) {
            loadNextArchetype();
            done = false;
        } else {
            done = true;
            ArchetypeCache.loadQueuedArchetypes();
        }

        return done;
    }

    /**
     * Two phases keyed on preloaded: the first call unloads before anything new loads, later calls
     * pop one pair each from the end, so pairs reach ArchetypeCache in reverse order of queueing.
     */
    public static void loadNextArchetype() {
        if (!preloaded) {
            // first pass: unload every loaded character that is not queued
            boolean[][] loaded = ArchetypeCache.characterLoaded;
            if (loaded != null) {
                for (int group = 0; group < loaded.length; ++group) {
                    if (loaded[group] != null) {
                        for (int item = 0; item < loaded[group].length; ++item) {
                            if (loaded[group][item]) {
                                boolean unload = true;

                                for (int q = 0; q < queueCount; ++q) {
                                    int offset = q << 1;
                                    if (queue[offset] == group && queue[offset + 1] == item) {
                                        unload = false;
                                        break;
                                    }
                                }

                                if (unload) {
                                    ArchetypeCache.unloadCharacter(group, item);
                                    System.gc();
                                    // If unloading left this group's row null, the item loop stops
                                    // rather than index it.
                                    if (loaded[group] == null) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            System.gc();
            preloaded = true;
        } else if (queueCount > 0) {
            // Index of the last pair, (queueCount - 1) * 2, since minus binds tighter than shift;
            // e.g. queueCount 3 gives offset 4.
            int offset = queueCount - 1 << 1;
            System.out.println(new StringBuffer().append("loadArchetypeCharacter ").append(
                queue[offset]).append(" ").append(queue[offset + 1]).toString());
            ArchetypeCache.queueArchetype(queue[offset], queue[offset + 1]);
            --queueCount;
        }

    }

    /**
     * Handles are 1-based: handle 1 is slots[0] and handle 133 is slots[132].
     */
    public static final SpriteAnimation getSlot(int slot) {
        return slots[slot - 1];
    }
}
