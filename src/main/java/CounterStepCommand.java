/**
 * Sets phase 1 on the actor's slot 17 and sends action 180 at once if every segment is already
 * used.
 */
final class CounterStepCommand {
    public static final void execute(Actor actor, int index, short[] args) {
        int pathLink = actor.findSlot(17);
        if (pathLink != -1) {
            PathFollower.setPhase(pathLink, 1);
            if (PathFollower.getSegmentIndex(pathLink) > PathFollower.getSegmentCount(pathLink) - 1) {
                CharacterManager.applyActionToCharacter(actor.index, 180);
            }
        }
    }
}
