/**
 * Script behaviour that keeps an actor aimed at a nearby visible unit. pickTarget reuses the
 * target index and distance stored in Actor.statData after paramOffset and searches again when
 * there is none, when the target is within SpriteLoader.minWidth times 1024, or when it has moved
 * farther away. A found target makes the actor steer toward it, or toward the nearest side of its
 * movement object, and fires action 191; a failed search fires 192. targetIndex is one static
 * shared by every actor and holds only the latest lookup.
 */
final class TargetTracker {

    public static final int updateCycle = Actor.quadCycle;

    private static int targetIndex = -1;

    public static final void clearTarget(Actor actor, int paramOffset) {
        targetIndex = -1;
        setTarget(paramOffset, targetIndex);
        setDistance(paramOffset, -1);
    }

    public static final void pickTarget(Actor actor, int paramOffset, int phaseId) {
        targetIndex = getTarget(paramOffset);
        boolean needSearch = targetIndex == -1;

        // validate existing target
        if (targetIndex != -1) {
            Actor target = Actor.getUnit(targetIndex);
            int[] delta = new int[2];
            delta[0] = Math.abs(actor.getMapX() - target.getMapX());
            delta[1] = Math.abs(actor.getMapY() - target.getMapY());
            int dist = FixedMath.length(delta);

            // Example: minWidth 16 gives a floor of 16384; a target at that distance or nearer, or
            // farther than last stored, forces a new search. The new distance is stored either
            // way.
            if (dist <= 1 * SpriteLoader.minWidth * 1024 || dist > getDistance(paramOffset)) {
                needSearch = true;
            }

            setDistance(paramOffset, dist);
        }

        // search for a new target if needed
        if (needSearch) {
            int stateIdx = actor.findSlot(12);
            if (stateIdx != -1) {
                // The search range runs from one to ten minWidth units; the result is stored even
                // when it is -1.
                targetIndex = TargetFinder.findNearestVisible(actor, actor.isVisible(), 
                                1 * SpriteLoader.minWidth, 10 * SpriteLoader.minWidth);
                setTarget(paramOffset, targetIndex);

                if (targetIndex != -1) {
                    Actor target = Actor.getUnit(targetIndex);
                    int[] pos1 = { actor.getMapX(), actor.getMapY() };
                    int[] pos2 = { target.getMapX(), target.getMapY() };

                    // adjust position to nearest shape edge if available
                    int shapeIdx = target.findSlot(9);
                    if (shapeIdx != -1) {
                        int objIdx = MovementCommands.getMovementObject(shapeIdx);
                        if (objIdx != -1) {
                            int[] objRect = ArchetypeStore.getSlotRect(objIdx);
                            objRect[0] += pos2[0];
                            objRect[1] += pos2[1];
                            objRect[2] += pos2[0];
                            objRect[3] += pos2[1];

                            int axis1 = 0;
                            int axis2 = 1;
                            int[] line = { 0, 0, 0, 0 };

                            // axis1 is the rect's longer axis, x on a tie, and line becomes the
                            // rect side facing the actor. Example: rect x 0..4096, y 0..1024,
                            // actor at 2048, -500: x lies inside the span and y is under the
                            // minimum, so line runs from 0, 0 to 4096, 0.
                            if (objRect[2] - objRect[0] < objRect[3] - objRect[1]) {
                                axis1 = 1;
                                axis2 = 0;
                            }

                            if (pos1[axis1] > objRect[axis1] && pos1[axis1] < objRect[axis1 + 2]) {
                                line[axis1] = objRect[axis1];
                                line[axis1 + 2] = objRect[axis1 + 2];
                                if (pos1[axis2] < objRect[axis2]) {
                                    line[axis2] = line[axis2 + 2] = objRect[axis2];
                                } else {
                                    line[axis2] = line[axis2 + 2] = objRect[axis2 + 2];
                                }
                            } else {
                                line[axis2] = objRect[axis2];
                                line[axis2 + 2] = objRect[axis2 + 2];
                                if (pos1[axis1] < objRect[axis1]) {
                                    line[axis1] = line[axis1 + 2] = objRect[axis1];
                                } else {
                                    line[axis1] = line[axis1 + 2] = objRect[axis1 + 2];
                                }
                            }

                            // The delta below is taken from pos2 after this call.
                            CollisionMath.closestPointOnSegment(line, pos1, pos2);
                        }
                    }

                    int[] delta = { pos1[0] - pos2[0], pos1[1] - pos2[1] };
                    int[] ref = { 0, 1024 };
                    // The unsigned angle to the reference (0, 1024) becomes 360 minus itself when
                    // delta x is positive, giving a heading over the full turn.
                    int angle = delta[0] > 0 
                             ? 360 - FixedMath.angleBetween(delta, ref) 
                             : FixedMath.angleBetween(delta, ref);

                    // The stored distance is between raw map positions, not to the edge point, so
                    // it matches the check at the top on the next call.
                    int[] finalDelta = {
                        Math.abs(actor.getMapX() - target.getMapX()),
                        Math.abs(actor.getMapY() - target.getMapY())
                    };

                    setDistance(paramOffset, FixedMath.length(finalDelta));
                    CharacterManager.applyActionToCharacter(actor.getIndex(), 191);

                    // steer with the value temporarily cleared, then restore it
                    int savedValue = ActorFields.getMode(stateIdx);
                    ActorFields.setMode(stateIdx, 0);
                    ActorFields.steer(actor, stateIdx, angle);
                    ActorFields.setMode(stateIdx, savedValue);
                    return;
                }
            }

            CharacterManager.applyActionToCharacter(actor.getIndex(), 192);
        }
    }

    public static final void onIdle(Actor actor, int paramOffset) {
    }

    // script data: target index at paramOffset + 1, distance at paramOffset + 2
    public static final int getTarget(int paramOffset) {
        return Actor.statData[paramOffset + 1];
    }

    public static final void setTarget(int paramOffset, int value) {
        Actor.statData[paramOffset + 1] = value;
    }

    public static final int getDistance(int paramOffset) {
        return Actor.statData[paramOffset + 2];
    }

    public static final void setDistance(int paramOffset, int value) {
        Actor.statData[paramOffset + 2] = value;
    }
}
