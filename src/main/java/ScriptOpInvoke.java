/**
 * Reads one script operand at id and sets it as the actor's speed.
 */
final class ScriptOpInvoke {
    public static final void execute(Actor actor, int id, short[] code) {
        short speed = code[id++];

        actor.setSpeed(speed);
    }
}
