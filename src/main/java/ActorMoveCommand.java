/**
 * Applies action 89 plus the first argument to the group given second, passing this actor's index.
 */
final class ActorMoveCommand {
    public static final void execute(Actor actor, int index, short[] args) {
        short actionOffset = args[index];
        index++;
        short group = args[index];
        index++;
        CharacterManager.applyActionToRegion(actionOffset + 89, group, actor.index);
    }
}
