/**
 * A per-actor timer stored in Actor.statData, with state at i+1 and counter at i+2. startTimer
 * arms it, stopTimer and resetTimer clear it, and tickTimer adds elapsed time while it is armed.
 */
final class ScriptStateSlots {
    public static final int updateCycle = Actor.fullCycle;

    public static final void startTimer(int slot) {
        setState(slot, 1);
        setCounter(slot, 0);
    }

    public static final void stopTimer(int slot) {
        setState(slot, 0);
        setCounter(slot, 0);
    }

    public static final void resetTimer(Actor actor, int slot) {
        setState(slot, 0);
        setCounter(slot, 0);
    }

    public static final void tickTimer(Actor actor, int slot, int elapsed) {
        if (getState(slot) == 1) {
            int counter = getCounter(slot) + elapsed;
            setCounter(slot, counter);
            // The test is strictly greater, so with 1000 ms ticks the event fires on the sixth
            // tick, at 6000. The timer then disarms, so event 216 goes out once and the counter
            // keeps its value.
            if (counter > 5000) {
                setState(slot, 0);
                Actor.sendEvent(actor.getIndex(), 216);
            }
        }
    }

    public static final void onExit(Actor actor, int slot) {
    }

    public static final int getState(int i) {
        return Actor.statData[i + 1];
    }

    public static final void setState(int i, int value) {
        Actor.statData[i + 1] = value;
    }

    public static final int getCounter(int i) {
        return Actor.statData[i + 2];
    }

    public static final void setCounter(int i, int value) {
        Actor.statData[i + 2] = value;
    }
}
