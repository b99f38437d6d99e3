final class ToggleCommand {
    /**
     * Only an argument of 1 starts the timer; any other value stops it. Does nothing if the actor
     * has no component 26.
     */
    public static final void toggleFlag(Actor actor, int n, short[] sArray) {
        short s = sArray[n];
        int n3 = actor.findSlot(26);
        if (n3 != -1) {
            if (s == 1) {
                ScriptStateSlots.startTimer(n3);
            } else {
                ScriptStateSlots.stopTimer(n3);
            }
        }
    }
}
