/**
 * Reads an action id and a clear flag from two consecutive data entries. If the actor has a
 * character slot, it optionally clears that slot's actions, then queues and triggers the action.
 */
final class SlotUpdater {
    public static final void applySlot(Actor actor, int offset, short[] data) {
        int actionId = data[offset];
        int next = offset + 1;
        int clearFlag = data[next];
        int slot = CharacterManager.findSlotByCharacter(actor.getIndex());
        if (slot != -1) {
            if (clearFlag == 1) {
                CharacterManager.clearActions(slot);
            }

            CharacterManager.pushQueuedAction(slot, actionId);
            CharacterManager.triggerActionFor(slot, actionId);
        }
    }
}
