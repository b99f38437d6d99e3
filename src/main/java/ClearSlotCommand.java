final class ClearSlotCommand {

    /**
     * Removes the slot given by the next argument from the unit.
     */
    public static final void removeTargetSlot(Actor unit, int pos, short[] args) {
        // Removing a slot the unit lacks does nothing.
        short slotId = args[pos++];
        unit.removeSlot(slotId);
    }
}
