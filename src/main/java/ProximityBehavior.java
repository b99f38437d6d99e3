/**
 * Keeps a target actor index at statData offset+1. checkRange adopts KeyInput.trackedObject while
 * no target is set. Once a target exists, it applies region action 175, 119, -1 whenever the
 * per-axis distance between the two actors is longer than range.
 */
final class ProximityBehavior {
    public static final int updateCycle;
    public static final int range;

    static {
        updateCycle = Actor.doubleCycle;
        // Multiplication binds before the shift, so with a minWidth of 16 the range is 240 << 10 =
        // 245760.
        range = 15 * SpriteLoader.minWidth << 10;
    }

    public static final void resetTarget(Actor actor, int offset) {
        setTarget(offset, KeyInput.trackedObject);
    }

    public static final void checkRange(Actor actor, int offset, int dt) {
        if (getTarget(offset) >= 0) {
            Actor target = Actor.getUnit(getTarget(offset));
            int[] delta = new int[2];
            delta[0] = Math.abs(actor.getMapX() - target.getMapX());
            delta[1] = Math.abs(actor.getMapY() - target.getMapY());
            if (FixedMath.length(delta) > range) {
                CharacterManager.applyActionToRegion(175, 119, -1);
            }
        } else if (KeyInput.trackedObject >= 0) {
            setTarget(offset, KeyInput.trackedObject);
        }
    }

    public static final void idle(Actor actor, int offset) {
    }

    public static final int getTarget(int offset) {
        return Actor.statData[offset + 1];
    }

    public static final void setTarget(int offset, int value) {
        Actor.statData[offset + 1] = value;
    }
}
