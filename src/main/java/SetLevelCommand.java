/**
 * Writes the first argument as the state of the actor's slot 7, when present.
 */
final class SetLevelCommand {
    public static final void execute(Actor actor, int index, short[] args) {
        short level = args[index];
        index++;
        int followLink = actor.findSlot(7);
        if (followLink != -1) {
            FollowBehavior.setState(followLink, level);
        }
    }
}
