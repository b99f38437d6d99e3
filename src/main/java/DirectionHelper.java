/**
 * Facing of an actor (component 13). The heading in degrees picks an animation of the actor's
 * component 11: the animation base plus a direction index from the mode, with a transform for
 * the mirrored side. Per-actor state in the shared array, relative to the component's index:
 *   index+1 = heading, index+2 = animation base, index+3 = mode,
 *   index+4 = direction, index+5 = transform
 */
final class DirectionHelper {
    public static final int updateCycle = Actor.doubleCycle;

    /**
     * Turns to the heading given by the script. The stored heading is cleared first, so the
     * animation is chosen even when it already matches.
     */
    public static final void attach(Actor actor, int index) {
        int heading = getHeading(index);
        setHeading(index, -1);
        turnTowards(actor, index, heading);
        actor.raiseSlotFlag(13);
    }

    public static final void tick(Actor actor, int index, int value) {
    }

    public static final void detach(Actor actor, int index) {
    }

    /**
     * Acts only when an animation base is set, the actor has component 11 and the heading
     * changes. The animation is switched only when the direction or transform changed.
     */
    public static final void turnTowards(Actor actor, int index, int heading) {
        int base = getAnimationBase(index);
        int anim = actor.findSlot(11);
        if (base != -1 && anim != -1 && heading != getHeading(index)) {
            setHeading(index, heading);
            int direction = getDirection(index);
            int transform = getTransform(index);
            int newDirection = computeDirection(index, heading);
            if (transform != getTransform(index) || direction != getDirection(index)) {
                ObjectStateHelper.setOffset(anim, getTransform(index));
                ObjectStateHelper.applyAnimationState(actor, anim, base + newDirection, true);
            }
        }
    }

    /**
     * Sets a new animation base and shows its animation for the current heading.
     */
    public static final void snapHeading(Actor actor, int index, int base) {
        int anim = actor.findSlot(11);
        if (anim != -1) {
            setAnimationBase(index, base);
            ObjectStateHelper.setOffset(anim, getTransform(index));
            ObjectStateHelper.applyAnimationState(actor, anim, base + computeDirection(index, getHeading(index)), false);
        }
    }

    /**
     * Maps a heading in degrees (0 to 359) to a direction index by the mode, and stores the
     * direction and transform.
     */
    public static final int computeDirection(int index, int angle) {
        int dir = 0;
        int transform = 0;
        if (getMode(index) == 1) {
            // Mode 1 gives 8 sectors of 45 degrees. Adding 23 centres each sector on its
            // direction: 350 becomes 373, then 13, which is sector 0, and 100 is sector 2.
            angle += 23;
            dir = angle < 360 ? angle / 45 : (angle - 360) / 45;
        } else if (getMode(index) == 0) {
            // Mode 0 gives 4 directions: roughly 45 to 135 is 1, 135 to 225 is 2, 225 to 315 is 3,
            // and anything else is 0.
            dir = angle <= 315 && angle >= 45
                    ? angle > 135 && angle < 225 ? 2 : angle > 180 ? 3 : 1 : 0;
        } else if (getMode(index) == 2) {
            // Mode 2 folds sectors 5 to 7 onto directions 3, 2 and 1, mirrored.
            angle += 23;
            dir = angle < 360 ? angle / 45 : (angle - 360) / 45;
            if (dir > 4) {
                dir = 8 - dir;
                transform = 2;
            }
        } else if (getMode(index) == 3) {
            // Mode 3 has 3 directions; the side direction 1 is mirrored from 180 upward.
            if (angle > 315 || angle < 45) {
                dir = 0;
            } else if (angle > 135 && angle < 225) {
                dir = 2;
            } else {
                dir = 1;
                transform = angle >= 180 ? 2 : 0;
            }
        }
        setDirection(index, dir);
        setTransform(index, transform);
        return dir;
    }

    // Field accessors
    public static final int getHeading(int index) { return Actor.statData[index + 1]; }
    public static final void setHeading(int index, int heading) { Actor.statData[index + 1] = heading; }

    public static final int getAnimationBase(int index) { return Actor.statData[index + 2]; }
    public static final void setAnimationBase(int index, int base) { Actor.statData[index + 2] = base; }

    public static final int getMode(int index) { return Actor.statData[index + 3]; }
    public static final void setMode(int index, int mode) { Actor.statData[index + 3] = mode; }

    public static final int getDirection(int index) { return Actor.statData[index + 4]; }
    public static final void setDirection(int index, int direction) { Actor.statData[index + 4] = direction; }

    public static final int getTransform(int index) { return Actor.statData[index + 5]; }
    public static final void setTransform(int index, int transform) { Actor.statData[index + 5] = transform; }
}
