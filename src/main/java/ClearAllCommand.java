/**
 * Ignores its arguments and only calls Hud.decrementLeft.
 */
final class ClearAllCommand {
    public static final void execute(Actor actor, int index, short[] args) {
        Hud.decrementLeft();
    }
}
