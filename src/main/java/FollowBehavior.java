/**
 * Actor.statData at offset+1 holds the state and at offset+2 the target actor index, where -1 means
 * none.
 */
final class FollowBehavior {
    public static final int updateCycle;

    static {
        updateCycle = Actor.doubleCycle;
    }

    public static final void idle(Actor actor, int offset) {
    }

    public static final void followTarget(Actor actor, int offset, int dt) {
        if (getState(offset) == 1 && getTarget(offset) != -1) {
            Actor target = Actor.getUnit(getTarget(offset));
            int link = target.findSlot(10);
            if (link != -1) {
                // Flag 1 pins the target at this actor's position plus the link offset. The copy
                // flag then stops before the heading sync.
                if (FollowerLink.getLinkFlag(link) == 1) {
                    target.setMapX(actor.getMapX() + FollowerLink.getOffsetX(link));
                    target.setMapY(actor.getMapY() + FollowerLink.getOffsetY(link));
                }

                if (FollowerLink.getCopyFlag(link) == 1) {
                    return;
                }
            }

            int fieldsRef = actor.findSlot(11);
            int extraRef = actor.findSlot(12);
            if (fieldsRef != -1 && extraRef != -1) {
                int ownDirection = actor.findSlot(13);
                int targetDirection = target.findSlot(13);
                if (ownDirection != -1 && targetDirection != -1) {
                    int heading = ActorFields.getExtra(extraRef);
                    int targetHeading = DirectionHelper.getHeading(targetDirection);
                    int newHeading = heading;
                    // Within 45 either way the own heading is kept. Beyond that it snaps to the
                    // target's. There is no wrap-around, so 350 against 10 differs by 340 and
                    // snaps.
                    if (heading - targetHeading > 45) {
                        newHeading = targetHeading;
                    } else if (heading - targetHeading < -45) {
                        newHeading = targetHeading;
                    }

                    DirectionHelper.turnTowards(actor, ownDirection, newHeading);
                }
            }
        }
    }

    public static final void clearTarget(Actor actor, int offset) {
        setTarget(offset, -1);
    }

    public static final int getState(int offset) {
        return Actor.statData[offset + 1];
    }

    public static final void setState(int offset, int value) {
        Actor.statData[offset + 1] = value;
    }

    public static final int getTarget(int offset) {
        return Actor.statData[offset + 2];
    }

    public static final void setTarget(int offset, int value) {
        Actor.statData[offset + 2] = value;
    }
}
