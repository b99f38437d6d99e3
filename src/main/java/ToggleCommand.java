/**
 * Starts the actor's component 26 timer when the script value is 1 and stops it for any other
 * value; it does nothing without that component.
 */
final class ToggleCommand {
    public static final void toggleFlag(Actor actor, int n, short[] sArray) {
        short flag = sArray[n];
        int timer = actor.findSlot(26);
        if (timer != -1) {
            if (flag == 1) {
                ScriptStateSlots.startTimer(timer);
            } else {
                ScriptStateSlots.stopTimer(timer);
            }
        }
    }
}
