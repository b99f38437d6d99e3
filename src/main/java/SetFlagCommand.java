/**
 * Queues the second argument as an archetype into the slot given first, only when that slot is
 * below 10.
 */
final class SetFlagCommand {
    public static final void execute(Actor actor, int index, short[] args) {
        short slot = args[index];
        index++;
        short archetype = args[index];
        index++;
        if (slot < 10) {
            ArchetypeStore.queueArchetype(slot, archetype);
        }
    }
}
