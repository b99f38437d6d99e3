/**
 * Script action that sets path phase 0 on the actor's slot 17 entry, if it has one.
 */
final class ClearFlagActionB {

    public static final void clearFlagForUnit17(Actor actor, int paramOffset, short[] params) {
        int index = actor.findSlot(17);
        if (index != -1) {
            PathFollower.setPhase(index, 0);
        }
    }
}
