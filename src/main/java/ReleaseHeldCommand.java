/**
 * Does nothing if the actor isn't registered. Otherwise it clears the actor's actions, runs its
 * queued action, then pops the queue. An empty queue despawns the character; otherwise a nonzero
 * argument triggers the next queued action.
 */
final class ReleaseHeldCommand {
    public static final void execute(Actor actor, int index, short[] args) {
        short retrigger = args[index];
        index++;
        int slot = CharacterManager.findSlotByCharacter(actor.getIndex());
        if (slot == -1) {
            return;
        }
        CharacterManager.clearActions(slot);
        CharacterManager.runQueuedAction(slot);
        if (CharacterManager.popQueuedAction(slot) == -1) {
            CharacterManager.despawnCharacter(slot);
        } else if (retrigger != 0) {
            CharacterManager.triggerActionFor(slot, CharacterManager.getQueuedAction(slot));
        }
    }
}
