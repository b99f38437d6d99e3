final class ContextCommands {
    /**
     * n is accepted but not used.
     */
    public static final void resetContext(Actor actor, int n) {
        actor.raiseSlotFlag(16);
    }

    public static final void noOpWithArgs(Actor actor, int n, int n2) {
    }

    public static final void noOp(Actor actor, int n) {
    }

    /**
     * n is the base offset of the component in Actor.statData; its first field is at n+1.
     */
    public static final int readContextValue(int n) {
        return Actor.statData[n + 1];
    }
}
