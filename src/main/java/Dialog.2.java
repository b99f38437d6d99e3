/*
 * Keeps a compacted table of unit slots, each a 16-short record. A slot's group list selects stat
 * changes from nested range tables, and applyModifiers applies them to the slot's unit through
 * applyStatChange. Removing a slot shifts every later record down by one, so slotByHandle and the
 * links that point at handles are updated in the same pass. rebuildOrder first brings each unit's
 * active flag and slot in line with applyAt2, then rebuilds drawOrder from the active on-field
 * units.
 */
import javax.microedition.lcdui.Image;

/**
 * Keeps per-slot records in slotRecords, 16 shorts per slot: word 0 is the first link, word 1 the
 * unit handle, word 2 a count, words 3..15 up to 13 group ids ended by -1. slotByHandle maps a
 * handle back to its slot and holds -1 when the handle has none.
 */
public final class Dialog {
    private Image image;
    private int flags;
    private static short[] slotRecords;
    /**
     * Indices from 0 hold the finished order, the back group is staged downward from 99, and index
     * 100 onwards is scratch space for the middle entries while rebuildOrder sorts them.
     */
    private static short[] drawOrder;
    /**
     * Number of live slot records, which sit at indices 0 to counter-1.
     */
    private static int counter;
    /**
     * After rebuildOrder, the number of valid entries at the start of drawOrder.
     */
    private static int drawCount;
    private static boolean enabled;
    private static boolean active;
    private static short[] slotByHandle;
    /**
     * A value of 0 or more is a unit handle; -3 makes firstLinkedSlot scan the slots instead;
     * removeSlot writes -1 into handle-valued links.
     */
    private static short[] links;
    /**
     * Parent of each link; -1 ends the chain that isLinkedTo and nextOf walk.
     */
    private static short[] parentTypes;
    private static short[] typeWeights;
    private static short[] groupStarts;
    private static short[] keys;
    private static short[] valueStarts;
    private static short[] valueStats;
    private static short[] valueAmounts;
    private static short[] bandIds;
    /**
     * Entries index and index+1 bound the range of Unit.effectData that findRangeIndex searches.
     */
    private static short[] flagTable;
    public static int selection;
    private static byte[] dataBuffer;
    private static byte[] extraData;
    public static short primaryValue = 0;
    public static short secondaryValue = 0;
    private static int[] anchorPos;
    private static int[] savedSlots;
    public static byte groupCount;

    private static void removeSlot(int slot) {
        int handle = handleOf(slot);
        Unit.get(handle).setSlotted(false);
        // Read before the shift below, which overwrites this record with the next slot's.
        short firstLink = slotRecords[slot << 4];
        slotByHandle[handleOf(slot)] = -1;

        // Each later slot moves one place down, so its handle must map to next-1; with counter 3
        // and slot 0 removed, slots 1 and 2 become 0 and 1.
        for(int next = slot + 1; next < counter; ++next) {
            handle = handleOf(next);
            slotByHandle[handle] = (short)(next - 1);
        }

        for(int index = slot; index < counter - 1; ++index) {
            int source = (index << 4) + 16;
            int offset = 0;
            int target = index << 4;

            while(offset < 16) {
                slotRecords[target + offset] = slotRecords[source + offset];
                ++offset;
            }
        }

        // The vacated last record is filled with -1, so handleOf on it returns -1.
        int lastBase = counter - 1 << 4;
        int offset = 0;

        while(offset < 16) {
            slotRecords[lastBase + offset] = -1;
            ++offset;
        }

        // Decremented before the chain walk so the scan in firstLinkedSlot no longer sees the
        // removed record.
        --counter;

        // walk the link chain starting at the removed slot's first entry
        int link = firstLink;
        do {
            short linkValue;
            // Any link on the chain that held a handle is cleared.
            if ((linkValue = links[link]) >= 0) {
                links[link] = -1;
            } else if (linkValue == -3) {
                int linkedSlot = firstLinkedSlot(link);
                links[link] = (short)handleOf(linkedSlot);
            }
        } while ((link = nextOf(link)) != -1);

    }

    private static void releaseAt(int slot) {
        if (slot != -1) {
            // The unit is fetched before removeSlot, because afterwards handleOf(slot) reads the
            // record that moved into this index.
            int handle = handleOf(slot);
            Unit unit = Unit.get(handle);
            removeSlot(slot);
            Unit.release(unit);
        }
    }

    /**
     * Applies value to every slot whose first link reaches link, skipping the unit with
     * excludedHandle.
     */
    private static void updateLinked(int value, int link, int excludedHandle) {
        for(int slot = firstLinkedSlot(link); slot != -1; slot = nextLinkedSlot(link, slot)) {
            int handle = 0;

            boolean unchanged;
            do {
                handle = handleOf(slot);
                if (isLinkedTo(slotRecords[slot << 4], link) && excludedHandle != handle) {
                    applyItem(slot, value);
                }

                // applyItem may remove slots and shift later records down. If a different handle
                // now sits at this index, the index is processed again, until the handle stays the
                // same or the index is past the last slot.
                unchanged = handle == handleOf(slot);
            } while(!unchanged && handleOf(slot) != -1);
        }

    }

    public static void applyItem(int slot, int trigger) {
        if (slot != -1) {
            // During the loop, word 2 holds the position of the group being tried; the real count
            // is written back at the end.
            int savedCount = getCount(slot);
            setCount(slot, 0);
            int entry = (slot << 4) + 3;

            for(int index = 0; index < 13; ++index, ++entry) {
                setCount(slot, index);
                int group;
                // Stops at the -1 terminator or after 13 entries.
                if ((group = slotRecords[entry]) == -1) {
                    break;
                }

                // Only the first group that has a key for this trigger is applied.
                if (applyModifiers(slot, group, trigger)) {
                    break;
                }
            }

            setCount(slot, savedCount);
        }
    }

    /**
     * groupStarts gives each group's first key index and valueStarts each key's first value index; the
     * last group or key runs to the end of its array. Triggers are stored relative to 72, so 73
     * looks up key 1.
     */
    private static boolean applyModifiers(int slot, int group, int trigger) {
        Unit unit = Unit.get(handleOf(slot));
        // For group 2 with groupStarts [0,3,5] and 7 keys, the group is last, so keys 5 and 6 are
        // scanned.
        trigger -= 72;
        int keyIndex = groupStarts[group];
        int groupTotal = groupStarts.length;
        int keyTotal = keys.length;
        int keyEnd = group == groupTotal - 1 ? keyTotal : groupStarts[group + 1];

        for(; keyIndex < keyEnd; ++keyIndex) {
            if (keys[keyIndex] == trigger) {
                int valueIndex = valueStarts[keyIndex];
                int valueEnd = valueStats.length;
                if (keyIndex != keyTotal - 1) {
                    valueEnd = valueStarts[keyIndex + 1];
                }

                while(valueIndex < valueEnd) {
                    short stat = valueStats[valueIndex];
                    short amount = valueAmounts[valueIndex];
                    byte kind;
                    // Stats below 21 change from their current value, 21 to 23 from their bonus
                    // value, and 24 to 71 from zero with direction -1. Stats of 72 or more are
                    // skipped.
                    if (stat < 21) {
                        kind = 0;
                    } else if (stat < 24) {
                        kind = 1;
                    } else if (stat < 72) {
                        kind = 2;
                    } else {
                        kind = 3;
                    }

                    if (kind == 0) {
                        applyStatChange(1, unit, stat, unit.getStat(stat), 0, amount, bandIds);
                    } else if (kind == 1) {
                        applyStatChange(1, unit, stat, unit.getBonusStat(stat), 0, amount, bandIds);
                    } else if (kind == 2) {
                        applyStatChange(-1, unit, stat, 0, 0, amount, bandIds);
                    }

                    ++valueIndex;
                }

                // True once the key is found, even if its value range is empty.
                return true;
            }
        }

        return false;
    }

    private static void applyToSlot(int handle, int trigger) {
        applyItem(findSlot(handle), trigger);
    }

    public static int findSlot(int handle) {
        if (handle == -1) {
            return -1;
        } else {
            int slot;
            // slotByHandle is only a hint. If the slot it names holds a different handle, the
            // first counter slots are scanned instead.
            if ((slot = slotByHandle[handle]) == -1) {
                return -1;
            } else if (handle == handleOf(slot)) {
                return slot;
            } else {
                int total = counter;

                for(int index = 0; index < total; ++index) {
                    if (handleOf(index) == handle) {
                        return index;
                    }
                }

                return -1;
            }
        }
    }

    private static int handleOf(int slot) {
        return slotRecords[(slot << 4) + 1];
    }

    private static int firstLinkedSlot(int link) {
        if (link == -1) {
            return -1;
        } else if (links[link] >= 0) {
            return findSlot(links[link]);
        } else {
            // Otherwise the first slot whose first link reaches this link through parentTypes is
            // used.
            for(int slot = 0; slot < counter; ++slot) {
                if (isLinkedTo(slotRecords[slot << 4], link)) {
                    return slot;
                }
            }

            return -1;
        }
    }

    private static int nextLinkedSlot(int link, int slot) {
        // A link that holds this slot's handle has no other slot, so the walk ends here.
        if (links[link] == handleOf(slot)) {
            return -1;
        } else {
            for(int last = counter - 1; slot < last; ++slot) {
                // Scans forward from slot+1 in the same way as firstLinkedSlot.
                if (isLinkedTo(slotRecords[slot + 1 << 4], link)) {
                    return slot + 1;
                }
            }

            return -1;
        }
    }

    /**
     * First syncs each unit's active flag with applyAt2, adding or dropping slots as the state
     * flips, then builds the draw order in drawOrder.
     */
    private static void rebuildOrder() {
        for(int index = 0; index < Unit.count; ++index) {
            Unit unit;
            if ((unit = Unit.get(index)).typeId != -1) {
                boolean state;
                // Only units whose applyAt2 result differs from their active flag are touched.
                if ((state = applyAt2(unit, false)) != unit.isActive()) {
                    if (state) {
                        triggerUnit(unit);
                    } else if (unit.findEffect(3) == -1) {
                        // Dead or removed units also give up their Unit through releaseAt. Other
                        // units are reset and unslotted but kept.
                        if (unit.isDead() || unit.isRemoved()) {
                            releaseAt(findSlot(index));
                        } else {
                            int slot = findSlot(index);
                            if (slot != -1) {
                                Unit slotUnit;
                                (slotUnit = Unit.get(handleOf(slot))).resetState();
                                slotUnit.clearEffects();
                                removeSlot(slot);
                            }
                        }
                    }

                    unit.setActive(state);
                }
            }
        }

        drawCount = 0;
        int frontCount = 0;
        int backCount = 0;

        // front entries are kept sorted by sort key, back entries are filled from index 99 downwards,
        // the rest are collected from index 100 onwards
        for(int slot = 0; slot < counter; ++slot) {
            Unit unit = Unit.get(handleOf(slot));
            if (unit.isActive() && unit.isOnField()) {
                int effect;
                // Effect 13 overrides group placement: the value after the effect sends the unit
                // to the back on 0 or the front on 1. Any other value leaves it out of drawOrder.
                if ((effect = unit.findEffect(13)) == -1) {
                    if (groupCount > 1) {
                        // Only group-1 entries are insertion-sorted by ascending sort key as they
                        // arrive.
                        if (unit.group == 1) {
                            drawOrder[frontCount++] = unit.index;

                            for(int pos = frontCount - 1; pos > 0 && Unit.get(drawOrder[pos]).getSortKey() < Unit.get(drawOrder[pos - 1]).getSortKey(); --pos) {
                                short swap = drawOrder[pos];
                                drawOrder[pos] = drawOrder[pos - 1];
                                drawOrder[pos - 1] = swap;
                            }
                        } else if (unit.group == groupCount) {
                            drawOrder[100 - backCount++ - 1] = unit.index;
                        } else {
                            drawOrder[drawCount + 100] = unit.index;
                            ++drawCount;
                        }
                    } else {
                        drawOrder[drawCount + 100] = unit.index;
                        ++drawCount;
                    }
                } else {
                    int placement;
                    if ((placement = Unit.effectData[effect + 1]) == 0) {
                        drawOrder[100 - backCount++ - 1] = unit.index;
                    } else if (placement == 1) {
                        drawOrder[frontCount++] = unit.index;
                    }
                }
            }
        }

        int bestIndex = 0;

        // A selection sort moves the middle entries, smallest sort key first, into the places
        // after the front. Each picked scratch entry is marked -1. Ties go to the earliest
        // candidate.
        for(int target = frontCount; target < frontCount + drawCount; ++target) {
            int best = Integer.MAX_VALUE;

            for(int candidate = 0; candidate < drawCount; ++candidate) {
                int sortKey;
                if (drawOrder[candidate + 100] != -1 && (sortKey = Unit.get(drawOrder[candidate + 100]).getSortKey()) < best) {
                    best = sortKey;
                    bestIndex = candidate;
                }
            }

            drawOrder[target] = drawOrder[bestIndex + 100];
            drawOrder[bestIndex + 100] = -1;
        }

        // With 2 front and 3 middle entries, drawCount becomes 5 and the back entries are appended
        // from index 5.
        drawCount += frontCount;

        while(backCount > 0) {
            // The index is read after the decrement, so with two back entries index 98 comes
            // before 99. The back group is therefore appended in reverse order of arrival.
            drawOrder[drawCount] = drawOrder[100 - --backCount - 1];
            ++drawCount;
        }

    }

    private static int getCount(int slot) {
        return slotRecords[(slot << 4) + 2];
    }

    private static void setCount(int slot, int count) {
        slotRecords[(slot << 4) + 2] = (short)count;
    }

    private static void drainSlot(int slot) {
        // Runs once per count: key 1 of the head group is applied, then the head is popped.
        for(int remaining = getCount(slot); remaining > 0; --remaining) {
            triggerFirst(slot);
            popFirst(slot);
        }

        setCount(slot, 0);
    }

    private static void setFirst(int slot, int group) {
        slotRecords[(slot << 4) + 3] = (short)group;
    }

    private static void triggerFirst(int slot) {
        // 73 minus 72 selects key 1 of the group.
        applyModifiers(slot, getFirst(slot), 73);
    }

    private static void applyAt(int slot, int group) {
        // 72 selects key 0.
        applyModifiers(slot, group, 72);
    }

    private static int getFirst(int slot) {
        return slotRecords[(slot << 4) + 3];
    }

    private static int popFirst(int slot) {
        int base = (slot << 4) + 3;
        if (slotRecords[base] == -1) {
            return -1;
        } else {
            short first = slotRecords[base];

            // The list is shifted left by one. For [5,7,-1], the -1 reaches base+1 and 5 is
            // returned. For a single entry [5,-1], 5 is still removed but -1 is returned.
            for(int pos = base; pos < base + 13 - 1; ++pos) {
                slotRecords[pos] = slotRecords[pos + 1];
                if (slotRecords[pos] == -1) {
                    if (pos != base) {
                        return first;
                    }

                    return -1;
                }
            }

            // A full list of 13 has no terminator to shift in, so its last word is cleared here.
            slotRecords[base + 13 - 1] = -1;
            return first;
        }
    }

    /**
     * Expose the sizes of the modifier tables and single entries from them.
     */
    public static final int getStartCount() {
        return groupStarts.length;
    }

    public static final int getKeyCount() {
        return keys.length;
    }

    public static final int getValueCount() {
        return valueStats.length;
    }

    public static final int getWeight(int index) {
        return typeWeights[index];
    }

    public static final int getGroupStart(int index) {
        return groupStarts[index];
    }

    public static final int getKey(int index) {
        return keys[index];
    }

    public static final int getValueStart(int index) {
        return valueStarts[index];
    }

    public static final int getValue(int index) {
        return valueStats[index];
    }

    /**
     * Follows parentTypes from link until target is met or -1 ends the chain; a link always
     * counts as linked to itself.
     */
    private static boolean isLinkedTo(int link, int target) {
        if (link == target) {
            return true;
        } else {
            do {
                // A target of -1 matches whenever the chain ends.
                if ((link = parentTypes[link]) == target) {
                    return true;
                }
            } while(link != -1);

            return false;
        }
    }

    private static int nextOf(int link) {
        // -1 stays -1, which ends the do-while walk in removeSlot.
        if (link != -1) {
            link = parentTypes[link];
        }

        return link;
    }

    public static final int findRangeIndex(int index) {
        int pos = flagTable[index];
        int end = flagTable[index + 1];

        while(pos < end) {
            // Returns the first position in the range whose effectData value is -32767, or -1 if
            // none has it.
            if (Unit.effectData[pos] == -32767) {
                return pos;
            }

            ++pos;
        }

        return -1;
    }

    static {
        enabled = false;
        active = false;
        primaryValue = 0;
        secondaryValue = 0;
        // Two-element arrays, allocated once when the class loads.
        anchorPos = new int[2];
        savedSlots = new int[2];
    }
}
