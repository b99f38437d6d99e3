/**
 * While playing is set, GameStateMachine freezes menus, the game screen and all state transitions
 * and draws only the loading text. Nothing in the program starts a cinematic, so init and stop
 * only clear the flag.
 */
public class Cinematics {

    public static boolean playing;

    public static void init() {
        playing = false;
    }

    public static void stop() {
        playing = false;
    }
}
