/**
 * Restarts the actor's character slot on a scripted action: clears its actions, runs whatever was
 * queued, then queues and triggers the new action.
 */
final class ResetSlotCommand {
    public static final void resetSlot(Actor actor, int n, short[] sArray) {
        short action = sArray[n];
        int slot = CharacterManager.findSlotByCharacter(actor.getIndex());
        if (slot != -1) {
            CharacterManager.clearActions(slot);
            CharacterManager.runQueuedAction(slot);
            CharacterManager.setQueuedAction(slot, action);
            CharacterManager.triggerActionFor(slot, action);
        }
    }
}
