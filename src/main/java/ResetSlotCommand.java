final class ResetSlotCommand {
    /**
     * Does nothing if the actor holds no character slot.
     */
    public static final void resetSlot(Actor actor, int n, short[] sArray) {
        short s = sArray[n];
        int n2 = CharacterManager.findSlotByCharacter(actor.getIndex());
        if (n2 != -1) {
            // Runs the action already queued before the new one replaces it, then triggers the new
            // one.
            CharacterManager.clearActions(n2);
            CharacterManager.runQueuedAction(n2);
            CharacterManager.setQueuedAction(n2, s);
            CharacterManager.triggerActionFor(n2, s);
        }
    }
}
