/**
 * Component 6: raises its flag when set up and marks the actor flagged when removed.
 */
final class ActionSet {
    public static final int updateCycle = Actor.octupleCycle;

    /**
     * Always sets status 6; the status argument is not read.
     */
    public static final void applyStatus(Actor actor, int status) {
        actor.raiseSlotFlag(6);
    }

    /**
     * Takes its arguments and does nothing.
     */
    public static final void applyEmpty(Actor actor, int ptr, int size) {}

    public static final void applyHidden(Actor actor, int arg) {
        actor.setFlagged(true);
    }
}
