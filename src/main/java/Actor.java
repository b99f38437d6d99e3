/*
 * Keeps a fixed pool of Actor records, each able to hold slots numbered 0 to 31, with each slot
 * backed by a stat block in the shared statData array. A unit's slots sit in the shared slotTypes
 * and slotValues arrays as the range slotStart to slotEnd, sorted by slot id. The ranges of all
 * units follow one another in pool order, with free entries marked -1 after them, so adding or
 * removing an entry shifts both bounds of every later unit. Updates dispatch ids below 27 and
 * painting dispatches ids 27 to 31. initPool must run before the other static methods, since it
 * creates the arrays that reset fills.
 */
import javax.microedition.lcdui.Graphics;

public class Actor {
    /**
     * First entry of this unit's range in slotTypes and slotValues; the range is empty when this
     * equals slotEnd.
     */
    public short slotStart;
    private boolean done;
    public short index;
    private boolean flagged;
    private boolean active;
    /**
     * Block base for each slot id 0 to 31, or -1 when the unit lacks that slot. loadSlot,
     * removeSlot and clearSlotRange keep it in step with the unit's entries.
     */
    public short[] slotIndices = new short[32];
    public short timer;
    /**
     * One past the unit's last entry. It matches the next unit's slotStart, because every change
     * to a range moves both bounds of all later units by the same amount.
     */
    public short slotEnd;
    public byte targetSlot = -1;
    /**
     * Stat blocks addressed by block base. Word 0 of a block is -32767 while free, is set to 0
     * when the slot is loaded, and is set to 1 by raiseSlotFlag.
     */
    public static int[] statData;
    private boolean passive;
    public short delay;
    public short type;
    public static int spare = 0;
    public int targetId = -1;
    public int mapX;
    public int mapY;
    public static int poolSize;
    public byte kind;
    /**
     * One past the highest pool index allocated since reset; releaseUnit does not lower it.
     */
    public static int activeCount;
    public static int eventCount;
    private boolean visible;
    /**
     * The cycle lengths below are computed once from baseCycle 64: 8, 16, 32, 64, 128, 256 and 512.
     * Changing baseCycle later does not update them.
     */
    public static int baseCycle = 64;
    public static int eighthCycle = baseCycle >> 3;
    public static int quarterCycle = baseCycle >> 2;
    public static int halfCycle = baseCycle >> 1;
    public static int fullCycle = baseCycle;
    public static int doubleCycle = baseCycle << 1;
    public static int quadCycle = baseCycle << 2;
    public static int octupleCycle = baseCycle << 3;
    public static short[] slotValues;
    public static Actor[] pool;
    public byte ownerId;
    /**
     * Records of 5 ints: event type, source, target, x and y. addEvent stops at 450 records, which
     * is exactly maxEvents ints.
     */
    public static int[] eventData;
    /**
     * Slot id of each entry, or -1 for a free entry, with the matching block base at the same
     * index in slotValues. clearSlotRange uses the top entries, counting down from 549, as scratch
     * space.
     */
    public static byte[] slotTypes;
    public static int maxEvents;
    /**
     * Decoration records made by createStatic, 5 ints each: spawner id, x, y, width << 16 |
     * height and flags. CharacterManager spawns a type-67 actor for each record near the view.
     */
    public static int[] decorations = new int[5 * 64];
    public static int decorationCount;
    /**
     * 1-based ordinal of the object layer the actor was read from. CharacterManager puts layer 1
     * first in the draw order and layer LayerLoader.objectLayerCount last.
     */
    public byte layer;
    public short halfWidth;
    public short halfHeight;
    public int spawnerId = -1;
    /**
     * Slot 11 offset restored when the character is spawned again.
     */
    public short spawnState;
    /**
     * Animation state used instead of the requested one; -1 means none.
     */
    public int forcedState = -1;
    public int alignX;
    public int alignY;
    public int routeDir = -1;
    public int scriptPos;
    private boolean spawned;
    private boolean decoration;

    /* static init */
    public static void initPool(int size) {
        poolSize = size;
        maxEvents = 2250;
        pool = new Actor[size];
        eventData = new int[maxEvents];
        slotTypes = new byte[550];
        slotValues = new short[550];
        statData = new int[SlotTable.slotTotal];
        reset();
    }

    public static void reset() {
        for (int i = 0; i < SlotTable.slotTotal; i++) {
            // -32767 marks a free stat word; removing a slot writes it back into word 0 of the
            // released block.
            statData[i] = -32767;
        }
        for (int i = 0; i < 550; i++) {
            slotTypes[i] = -1;
            slotValues[i] = -1;
        }
        for (int i = 0; i < poolSize; i++) {
            if (pool[i] == null) {
                pool[i] = new Actor();
            }
            pool[i].resetFields();
        }
        activeCount = 0;
        eventCount = 0;
        decorationCount = 0;
    }

    public static final int[] getStatData() {
        return statData;
    }

    public static final void setStat(int statIndex, int value) {
        statData[statIndex] = value;
    }

    public static final int getPoolSize() {
        return poolSize;
    }

    public static final Actor getUnit(int index) {
        return pool[index];
    }

    public static final Actor allocate(int type, int x, int y,
            byte owner, byte kind) {
        return handleAllocateOperation(x, y, 0, type, owner, kind);
    }

    /**
     * Claims the lowest free index, so in a pool where only index 2 is free the call returns
     * pool[2] and raises activeCount to at least 3. The unit starts inactive, not passive and
     * visible, and it keeps its previous slot bounds.
     */
    public static Actor handleAllocateOperation(int mapX, int mapY, int scale,
            int type, byte ownerId, byte kind) {
        Actor unit;
        for (int i = 0; i < poolSize; i++) {
            unit = pool[i];
            if (unit.type == -1) {   // free slot
                unit.mapX = mapX;
                unit.mapY = mapY;
                unit.targetId = -1;
                unit.targetSlot = -1;
                unit.type = (short) type;
                unit.index = (short) i;
                unit.setActive(false);
                unit.setVisible(true);
                unit.setPassive(false);
                unit.ownerId = ownerId;
                unit.kind = kind;
                if (ownerId != -1) {
                    unit.setVisible(LayerLoader.getLayer(ownerId).visible);
                }
                if (activeCount <= i) {
                    activeCount = i + 1;
                }
                return unit;
            }
        }
        System.out.println("null; poolSize " + poolSize);
        return null;
    }

    /**
     * Frees the unit for reuse by setting type to -1; its index, slot bounds, layer and position
     * stay as they are. Clearing the lower slots and then the upper slots shrinks its range,
     * shifts later ranges down and sends a detach dispatch for each dropped slot.
     */
    public static void releaseUnit(Actor unit) {
        unit.type = -1;
        unit.targetId = -1;
        unit.targetSlot = -1;
        unit.clearLowerSlots();
        unit.clearUpperSlots();
        unit.active = false;
        unit.visible = false;
        unit.flagged = false;
        unit.done = false;
        unit.passive = false;
        unit.ownerId = -1;
        unit.delay = 0;
        unit.timer = 0;
    }

    public static void addEvent(int unused1, int unused2,
            int eventType, int sourceId, int targetId, int x, int y) {
        if (eventCount < 450) {
            int offset = eventCount * 5;
            eventData[offset + 0] = eventType;
            eventData[offset + 1] = sourceId;
            eventData[offset + 2] = targetId;
            eventData[offset + 3] = x;
            eventData[offset + 4] = y;
            eventCount++;
        }
    }

    public Actor() {
        resetFields();
    }

    private final void resetFields() {
        this.targetId = -1;
        this.targetSlot = -1;
        this.mapX = 0;
        this.mapY = 0;
        this.active = false;
        this.visible = false;
        this.flagged = false;
        this.done = false;
        this.passive = false;
        this.type = -1;
        this.slotStart = 0;
        this.slotEnd = 0;
        this.index = -1;
        for (int i = 0; i < 32; i++) {
            slotIndices[i] = -1;
        }
        this.ownerId = -1;
        this.delay = 0;
        this.timer = 0;
        this.kind = 0;
        this.layer = 0;
        this.halfWidth = 0;
        this.halfHeight = 0;
        this.spawnerId = -1;
        this.spawnState = 0;
        this.forcedState = -1;
        this.routeDir = -1;
        this.scriptPos = 0;
        this.spawned = false;
        this.decoration = false;
    }

    public final int getType() {
        return this.type;
    }

    public final int getIndex() {
        return this.index;
    }

    public final int getMapX() {
        return this.mapX;
    }

    public final int getMapY() {
        return this.mapY;
    }

    public final int getScreenY() {
        int slot = -1;
        int valIndex = this.findSlot(27);
        if (valIndex != -1) {
            slot = SpriteRenderer.getState(valIndex);
        }
        // Only layer 0 gets GameController.mapBoundsY added. A unit without slot 27 uses the raw mapY.
        if (slot == 0) {
            return this.mapY + GameController.mapBoundsY;
        }
        return this.mapY;
    }

    public final byte getOwnerId() {
        return this.ownerId;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    public final void setFlagged(boolean flag) {
        this.flagged = flag;
    }

    public final boolean isDone() {
        return this.done;
    }

    public final void setDone(boolean done) {
        this.done = done;
    }

    public final boolean isPassive() {
        return this.passive;
    }

    public final void setPassive(boolean passive) {
        this.passive = passive;
    }

    public final void setMapX(int val) {
        this.mapX = val;
    }

    public final void setMapY(int val) {
        this.mapY = val;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final int findSlot(int slotId) {
        return getSlotValue(slotId);
    }

    public final int ensureSlot(int slotId) {
        return loadSlot(slotId);
    }

    public final void dropSlot(int slotId) {
        removeSlot(slotId);
    }

    public final void clearUpperSlots() {
        clearSlotRange(true);
    }

    public final int getSlotValue(int slotId) {
        return slotIndices[slotId];
    }

    /**
     * Gives the unit the slot and returns its block base, or -1 when SlotTable has no free block.
     * Every path that returns a base sets word 0 of that block to 0, so loading a slot the unit
     * already has only resets that word.
     */
    public final int loadSlot(int slotId) {
        int existing = this.getSlotValue(slotId);
        if (existing != -1) {
            Actor.setStat(existing + 0, 0);
            return existing;
        }
        // With no free entry in the store the unit's entries stay as they are and -1 is returned.
        short freeSlot = (short) SlotTable.findFreeSlot(slotId);
        if (freeSlot == -1) {
            System.out.println("Error");
            return -1;
        }
        int insertIdx;
        // Walk the unit's sorted range and stop at a matching id, at the first free entry, or at
        // the first entry with a larger id or at the range end, which is where the new entry goes.
        int idx = this.slotStart;
        int end = this.slotEnd;
        while (true) {
            byte slotType = slotTypes[idx];
            if (slotId == slotType && idx < end) {
                short value = slotValues[idx];
                Actor.setStat(value + 0, 0);
                return value;
            }
            if (slotType == -1) {
                insertIdx = idx;
                break;
            }
            if (slotId >= slotType && end != idx) {
                ++idx;
                continue;
            }
            // make room: find the next free entry and shift the entries before it up by one
            insertIdx = idx;
            // Example: unit A has [0,2) with ids 3 and 12, and unit B has [2,3) with id 5. When A
            // loads id 7 the walk stops at index 1 and finds the free entry at 3. Ids 12 and 5
            // move up to 2 and 3, and 7 is written at 1.
            do {
                ++idx;
            } while (slotTypes[idx] != -1);
            for (int shift = idx; shift > insertIdx; --shift) {
                slotTypes[shift] = slotTypes[shift - 1];
                slotValues[shift] = slotValues[shift - 1];
            }
            slotTypes[insertIdx] = -1;
            break;
        }
        slotTypes[insertIdx] = (byte) slotId;
        slotValues[insertIdx] = freeSlot;
        // The unit's range grows by one and every later unit moves up one; in the example A
        // becomes [0,3) and B becomes [3,4).
        if (idx >= end) {
            int nextIdx = this.index + 1;
            ++this.slotEnd;
            while (nextIdx < Actor.getPoolSize()) {
                Actor other = Actor.getUnit(nextIdx);
                ++other.slotEnd;
                ++other.slotStart;
                ++nextIdx;
            }
        }
        existing = slotValues[insertIdx];
        Actor.setStat(existing + 0, 0);
        this.slotIndices[slotId] = (short) existing;
        return existing;
    }

    /**
     * Drops one slot if the unit has it. It clears the lookup entry, removes the entry from the
     * range and moves every later entry down one. It then frees word 0 of the block and sends a
     * detach dispatch with the slot id and block base.
     */
    public final void removeSlot(int slotId) {
        int idx = this.slotStart;
        int end = this.slotEnd;
        int foundIdx = -1;
        int val = this.getSlotValue(slotId);
        if (val == -1) {
            return;
        }
        this.slotIndices[slotId] = -1;
        for (; idx < end; ++idx) {
            if (slotTypes[idx] == slotId) {
                foundIdx = idx;
                break;
            }
            // Ids are sorted within the range, so a larger id ends the search with nothing
            // removed.
            if (slotTypes[idx] > slotId) {
                return;
            }
        }
        if (foundIdx == -1) {
            return;
        }
        byte removedSlot = slotTypes[foundIdx];
        short removedValue = slotValues[foundIdx];
        for (int i = foundIdx; i < 549; ++i) {
            byte nextSlot = slotTypes[i + 1];
            if (slotTypes[i] == -1) {
                break;
            }
            slotTypes[i] = nextSlot;
            slotValues[i] = slotValues[i + 1];
        }
        slotTypes[549] = -1;
        int nextIdx = this.index + 1;
        --this.slotEnd;
        while (nextIdx < Actor.getPoolSize()) {
            Actor other = Actor.getUnit(nextIdx);
            --other.slotEnd;
            --other.slotStart;
            ++nextIdx;
        }
        // The block is freed before the detach dispatch, so the handler already sees word 0 at
        // -32767.
        Actor.setStat(removedValue + 0, -32767);
        SlotTable.dispatchSlot(SlotTable.DISPATCH_DETACH, this, removedSlot, removedValue, 0, 0, null);
    }

    /**
     * Sets word 0 of the slot's block to 1, and lowerSlotFlag sets it back to 0; both do nothing
     * when the unit lacks the slot.
     */
    public final void raiseSlotFlag(int slotId) {
        int val = this.getSlotValue(slotId);
        if (val != -1) {
            Actor.setStat(val, 1);
        }
    }

    public final void lowerSlotFlag(int slotId) {
        int val = this.getSlotValue(slotId);
        if (val != -1) {
            Actor.setStat(val, 0);
        }
    }

    public final void clearLowerSlots() {
        clearSlotRange(false);
    }

    /**
     * Removes all slots of one half: ids 27 to 31 when upper is set, else 0 to 26. Ids are sorted,
     * so the lower half is a prefix of the range and the upper half a suffix, and the removed
     * entries form one block starting at dstIdx.
     */
    private final void clearSlotRange(boolean upper) {
        int first = this.slotStart;
        int end = this.slotEnd;
        int count = 0;
        int lowerBound = upper ? 27 : 0;
        int upperBound = upper ? 32 : 27;
        for (int i = lowerBound; i < upperBound; ++i) {
            slotIndices[i] = -1;
        }
        for (int idx = first; idx < end; ++idx) {
            // For the lower half the scan stops at the first id of 27 or more; for the upper half
            // every id from 27 up is counted.
            if (upper && slotTypes[idx] >= 27 ||
                    !upper && slotTypes[idx] < 27) {
                ++count;
                continue;
            }
            if (slotTypes[idx] >= 27) {
                break;
            }
        }
        int dstIdx = upper ? (end - count) : first;
        if (count == 0) {
            return;
        }
        // The removed entries are stashed downward from entry 549, in reverse order, so their
        // detach dispatches can run after the ranges are fixed.
        int tmpStart = 549;
        int idx;
        for (idx = 0; idx < count; ++idx) {
            slotValues[tmpStart] = slotValues[dstIdx + idx];
            slotTypes[tmpStart] = slotTypes[dstIdx + idx];
            --tmpStart;
        }
        ++tmpStart;
        int idx2 = dstIdx + count;
        // Later entries move down by count. The loop also copies free markers over the stale
        // copies left at the end of the data, and stops when the destination is already free.
        // Example: the data ends at 10 and count is 2, so entries 8 and 9 take the free markers
        // from 10 and 11, and the free entry at 10 then ends the loop.
        while (idx2 < tmpStart) {
            byte currentSlot = slotTypes[idx2];
            if (slotTypes[dstIdx] == -1) {
                break;
            }
            slotTypes[dstIdx] = currentSlot;
            slotValues[dstIdx] = slotValues[idx2];
            ++dstIdx;
            ++idx2;
        }
        this.slotEnd -= count;
        idx2 = this.index + 1;
        while (idx2 < Actor.getPoolSize()) {
            Actor other = Actor.getUnit(idx2);
            other.slotEnd -= count;
            other.slotStart -= count;
            ++idx2;
        }
        // Because the stash is reversed, detach runs from the highest removed id down to the
        // lowest, and each stash entry is freed after its dispatch.
        for (idx = 0; idx < count; ++idx) {
            short value = slotValues[tmpStart + idx];
            Actor.setStat(value + 0, -32767);
            SlotTable.dispatchSlot(SlotTable.DISPATCH_DETACH, this, slotTypes[tmpStart + idx], value, 0, 0, null);
            slotTypes[tmpStart + idx] = -1;
        }
    }

    public final void updateSlots(int param) {
        dispatchSlots(param, null, false);
    }

    public final void paintUnit(Graphics g) {
        dispatchSlots(0, g, true);
    }

    public static final void sendEvent(int index, int eventType) {
        int eventIdx = CharacterManager.findSlotByCharacter(index);
        if (eventIdx != -1) {
            CharacterManager.applyAction(eventIdx, eventType);
        }
    }

    /**
     * Walks the unit's entries from last to first. When updating it dispatches a tick for each id
     * below 27; when painting it dispatches a render for each id of 27 or more. Painting needs the
     * unit visible, updating needs it active, and a free entry inside the range ends the walk.
     */
    private void dispatchSlots(int param, Graphics g, boolean paint) {
        if (paint ? !this.isVisible() : !this.isActive()) {
            return;
        }

        int idx = this.slotStart;
        int end = this.slotEnd;
        int offset = 1;
        int slot = end - offset;

        if (!paint) {   // update mode
            while (slot >= idx) {
                if (slotTypes[slot] == -1) {
                    return;
                }
                if (slotTypes[slot] < 27) {
                    SlotTable.dispatchSlot(SlotTable.DISPATCH_TICK, this, slotTypes[slot], slotValues[slot], param, 0, null);
                }
                // The bounds are read again after each dispatch, because a handler may add or
                // remove slots and shift this range; offset counts back from the current end.
                idx = this.slotStart;
                end = this.slotEnd;
                slot = end - (++offset);
            }
        } else {        // paint mode
            while (slot >= idx) {
                if (slotTypes[slot] == -1) {
                    return;
                }
                if (slotTypes[slot] >= 27) {
                    SlotTable.dispatchSlot(SlotTable.DISPATCH_RENDER, this, slotTypes[slot], slotValues[slot], 0, 0, g);
                }
                idx = this.slotStart;
                end = this.slotEnd;
                slot = end - (++offset);
            }
        }
    }

    /**
     * Adds a decoration record. slot, action and hp are not kept: the decoration's look comes
     * from the type-67 setup. The record index is its spawner id.
     */
    public static void createStatic(int slot, int action, int hp, int x, int y, int size,
            int flags) {
        // A full record array doubles, for example from 64 records (320 ints) to 128, and existing
        // records keep their offsets.
        int offset = decorationCount * 5;
        if (offset == decorations.length) {
            int[] grown = new int[offset * 2];
            System.arraycopy(decorations, 0, grown, 0, offset);
            decorations = grown;
        }
        decorations[offset + 0] = decorationCount;
        decorations[offset + 1] = x;
        decorations[offset + 2] = y;
        decorations[offset + 3] = size;
        decorations[offset + 4] = flags;
        decorationCount++;
    }

    /**
     * Drops every slot but keeps the unit, so spawning it again sets it up afresh.
     */
    public final void release() {
        clearLowerSlots();
        clearUpperSlots();
    }

    public final void clearUnavailable() {
        this.done = false;
    }

    public final void setSpawned(boolean spawned) {
        this.spawned = spawned;
    }

    public final void setDecoration(boolean decoration) {
        this.decoration = decoration;
    }

    /**
     * Sets the speed of the unit's slot 12, if it has one.
     */
    public final void setSpeed(short speed) {
        int val = this.getSlotValue(12);
        if (val != -1) {
            ActorFields.setSpeed(val, speed);
        }
    }
}
