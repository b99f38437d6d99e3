/**
 * Handoff between the game screen and the level-loading worker: pendingLevel is the level worker 6
 * loads, and loading stays set from the start of a load until the worker has finished it.
 */
public class LevelState {

    public static int pendingLevel;
    public static boolean loading;
}
