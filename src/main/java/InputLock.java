/**
 * Play-session values shared by the game screen, the menus and the world.
 */
public class InputLock {

    /**
     * A pause request, set when the application is paused. The game screen consumes it in state
     * 102 and opens the pause menu.
     */
    public static boolean paused;
    /**
     * The level being played. It also picks the level's briefing message.
     */
    public static int stageIndex;
    /**
     * Read by TileScroller's view test, where 5 turns off the enlarged view for some actor types.
     * Nothing in the program sets it, so it stays 0.
     */
    public static int state;

    /**
     * The highest finished level is the first byte of record 1, and -1 means there is no save.
     */
    public static int getUnlockedStage() {
        byte[] record = SaveStore.readRecord(1, 1);
        if (record == null) {
            return -1;
        }
        return record[0];
    }
}
