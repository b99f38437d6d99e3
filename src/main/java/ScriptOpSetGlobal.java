/**
 * Reads one script operand at id and stores it in CommandDispatcher.stage.
 */
final class ScriptOpSetGlobal {
    public static final void execute(Actor actor, int id, short[] code) {
        short stage = code[id++];

        CommandDispatcher.stage = stage;
    }
}
