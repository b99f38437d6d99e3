final class CounterTickCommand {

    /** Decrements the shared counter and notifies the unit once it runs out. */
    public static final void tickCounter(GameObject unit, int pos, short[] args) {
        // Keeps counting below zero, so event 198 is sent on every tick after it runs out.
        Countdown.remaining--;
        if (Countdown.remaining <= 0) {
            ScriptManager.notifyUnit(unit.getIndex(), 198);
        }
    }
}
