/**
 * Resolves an actor's movement against the map layer and against other actors' collision
 * rectangles, then records per-axis locks and fires contact actions. moveWithCollision drives each
 * pass: it loads the start and current positions into shared static buffers, may hit-test a grown
 * rectangle against the layer, and, when its group is set, calls collideAndResolve for each
 * eligible actor, which can call slideTowards to pull the current position back along blocked
 * axes. Component fields live in Actor.statData at offsets from the base index passed as n.
 */
final class MovementCommands {
    public static final int updateCycle = Actor.eighthCycle;
    /**
     * Shared scratch buffers that are not reentrant. moveWithCollision fills lastPositionB and
     * currentPosition before calling collideAndResolve, which reads them. contactResult first
     * receives the sweep's two values and is then reused as an x/y axis mask.
     */
    public static int[] contactResult = new int[2];
    public static int[] lastPositionA = new int[2];
    public static int[] lastPositionB = new int[2];
    public static int[] currentPosition = new int[2];
    public static int[] boundsBox = new int[4];
    public static int[] targetPosition = new int[2];
    public static int[] startPosition = new int[2];
    public static int[] objectBounds = new int[4];

    // Scales the offset of nArray3 from nArray2 by (n - 128) / 1024 on the axes selected by nArray.
    public static final void slideTowards(int n, int[] nArray, int[] nArray2, int[] nArray3) {
        int n2;
        n -= 128;
        int n3 = 0;
        // An equal mask moves both axes, a larger x entry moves only x, and anything else moves
        // only y. With n = 640 the factor is 512, so an offset of 200 becomes 200 * 512 >> 10 =
        // 100; the shift floors, so an offset of -3 becomes -2.
        if (nArray[0] == nArray[1]) {
            n2 = nArray3[0] - nArray2[0] > 0 ? -n3 : n3;
            nArray3[0] = nArray2[0] + ((nArray3[0] - nArray2[0]) * n >> 10);
            nArray3[0] = nArray3[0] + n2;
            n2 = nArray3[1] - nArray2[1] > 0 ? -n2 : n2;
            nArray3[1] = nArray2[1] + ((nArray3[1] - nArray2[1]) * n >> 10);
            nArray3[1] = nArray3[1] + n2;
        } else if (nArray[0] > nArray[1]) {
            n2 = nArray3[0] - nArray2[0] > 0 ? -n3 : n3;
            nArray3[0] = nArray2[0] + ((nArray3[0] - nArray2[0]) * n >> 10);
            nArray3[0] = nArray3[0] + n2;
        } else {
            n2 = nArray3[1] - nArray2[1] > 0 ? -n3 : n3;
            nArray3[1] = nArray2[1] + ((nArray3[1] - nArray2[1]) * n >> 10);
            nArray3[1] = nArray3[1] + n2;
        }
    }

    /**
     * Returns 0 when the other actor has no component 9, no collision object or no overlap, and 1
     * for an overlap without a sweep contact. It returns 2, 3 or 4 when the first sweep value is
     * less than, greater than or equal to the second.
     */
    public static final int collideAndResolve(int[] bounds, Actor actor, boolean slide) {
        int result = 0;
        int movement = actor.findSlot(9);
        if (movement != -1) {
            int body = MovementCommands.getMovementObject(movement);
            if (body == -1) {
                return result;
            }
            boolean flagA = MovementCommands.getMovementFlagA(movement) == 1;
            targetPosition[0] = actor.getMapX();
            targetPosition[1] = actor.getMapY();
            startPosition[0] = targetPosition[0];
            startPosition[1] = targetPosition[1];
            ArchetypeStore.copySlotRect(body, objectBounds);
            int fields = actor.findSlot(12);
            if (fields != -1) {
                targetPosition[0] = ActorFields.getStartX(fields);
                targetPosition[1] = ActorFields.getStartY(fields);
            }
            if (CollisionMath.rectsOverlap(bounds, currentPosition, objectBounds, startPosition)) {
                result = 1;
                if (CollisionMath.sweepRectangles(lastPositionA, contactResult, bounds, lastPositionB, currentPosition, objectBounds, targetPosition, startPosition)) {
                    result = contactResult[0] == contactResult[1] ? 4 : (contactResult[0] < contactResult[1] ? 2 : 3);
                    contactResult[1] = 0;
                    contactResult[0] = 0;
                    // The mask is set only when flagA is not 1: result 2 blocks x, 3 blocks y, 4
                    // blocks both. Otherwise contactResult stays zero, so the caller moves
                    // nothing.
                    if (!flagA) {
                        if (result == 2 || result == 4) {
                            contactResult[0] = 1;
                        }
                        if (result == 3 || result == 4) {
                            contactResult[1] = 1;
                        }
                        if (slide) {
                            MovementCommands.slideTowards(lastPositionA[0], contactResult, lastPositionB, currentPosition);
                        }
                    }
                    ArchetypeStore.setSlotHighlight(body, true);
                } else {
                    ArchetypeStore.setSlotHighlight(body, false);
                }
            }
        }
        return result;
    }

    /**
     * Returns true if the actor has no component 9, or if its group is -1 or is an ancestor match
     * for type.
     */
    public static final boolean canPassThrough(Actor actor, int type) {
        boolean passes = true;
        int movement = actor.findSlot(9);
        if (movement != -1) {
            int group = MovementCommands.getMovementGroup(movement);
            passes = TableData.isAncestor(type, group) || group == -1;
        }
        return passes;
    }

    /**
     * A missing component 27 stores -1 as the collision object, which makes both moveWithCollision
     * and collideAndResolve return early.
     */
    public static final void setMovementTarget(Actor actor, int n) {
        int n2 = actor.findSlot(27);
        if (n2 != -1) {
            MovementCommands.setMovementObject(n, SpriteRenderer.getSpriteId(n2));
        } else {
            MovementCommands.setMovementObject(n, -1);
        }
    }

    public static final void moveWithCollision(Actor actor, int n, int elapsed) {
        int selfIndex = actor.getIndex();
        int fields = actor.findSlot(12);
        int ownGroup = MovementCommands.getMovementGroup(n);
        // These early returns happen before any writes, so the contact index, overlap state and
        // lock flags keep their values from the previous pass.
        if (fields == -1) {
            return;
        }
        if (MovementCommands.getMovementObject(n) == -1) {
            return;
        }
        if (ActorFields.getSpeed(fields) <= 0) {
            return;
        }
        lastPositionB[0] = ActorFields.getStartX(fields);
        lastPositionB[1] = ActorFields.getStartY(fields);
        currentPosition[0] = actor.getMapX();
        currentPosition[1] = actor.getMapY();
        ArchetypeStore.copySlotRect(MovementCommands.getMovementObject(n), boundsBox);
        int lockX = 0;
        int lockY = 0;
        boolean overlapping = false;
        int hitResult = 0;
        if (MovementCommands.getMovementType(n) == 1) {
            // bounds grown by 5120 on every side
            int[] grownBounds = new int[]{boundsBox[0] - 5120, boundsBox[1] - 5120, boundsBox[2] + 5120, boundsBox[3] + 5120};
            hitResult = LayerLoader.pickHitWithFlag(lastPositionB, currentPosition, grownBounds, lastPositionA);
            // After a layer hit the actor takes currentPosition; hitResult 2 locks both axes.
            if (hitResult > 0) {
                actor.setMapX(currentPosition[0]);
                actor.setMapY(currentPosition[1]);
                if (hitResult == 2) {
                    lockY = 1;
                    lockX = 1;
                }
            }
        }
        // Reset each pass so n+4 ends as the index of the last actor, in index order, whose
        // contact exceeded 1, or -1 if none did.
        MovementCommands.setMovementPosition(n, -1);
        if (ownGroup != -1) {
            boolean slide = MovementCommands.getMovementFlagA(n) != 1;
            for (int i = 0; i < Actor.activeCount; ++i) {
                Actor other = Actor.getUnit(i);
                int otherType = other.getType();
                // An actor is eligible when it is active, is not this actor and has a type
                // descending from this actor's group; a type 18 actor only considers visible
                // actors.
                if (other.isActive() && i != selfIndex && (actor.type != 18 || other.isVisible()) && TableData.isAncestor(otherType, ownGroup)) {
                    // Cleared before each call so the mask check below reads zero when no sweep
                    // contact occurred.
                    contactResult[1] = 0;
                    contactResult[0] = 0;
                    int contact = MovementCommands.collideAndResolve(boundsBox, other, slide);
                    if (contact > 1) {
                        MovementCommands.setMovementPosition(n, i);
                        if (contactResult[0] != 0 || contactResult[1] != 0) {
                            actor.setMapX(currentPosition[0]);
                            actor.setMapY(currentPosition[1]);
                            // Without a layer hit the axis bits accumulate across actors; after a
                            // layer hit any slide locks both axes.
                            if (hitResult == 0) {
                                lockX |= contactResult[0];
                                lockY |= contactResult[1];
                            } else {
                                lockY = 1;
                                lockX = 1;
                            }
                        }
                        // Contact 4 fires both pairs. This actor receives 92 and/or 93, and the
                        // other actor receives 94 and/or 95 only if canPassThrough accepts this
                        // actor's type.
                        if (contact == 2 || contact == 4) {
                            CharacterManager.applyActionToCharacter(selfIndex, 92);
                            if (MovementCommands.canPassThrough(other, actor.getType())) {
                                CharacterManager.applyActionToCharacter(i, 94);
                            }
                        }
                        if (contact == 3 || contact == 4) {
                            CharacterManager.applyActionToCharacter(selfIndex, 93);
                            if (MovementCommands.canPassThrough(other, actor.getType())) {
                                CharacterManager.applyActionToCharacter(i, 95);
                            }
                        }
                    }
                    // Overlap state works as an edge detector: 96 fires once when state goes from
                    // 0 to 1, and 97 fires below when a full pass finds no overlap, returning
                    // state to 0.
                    if (contact > 0) {
                        if (MovementCommands.getMovementState(n) == 0) {
                            CharacterManager.applyActionToCharacter(selfIndex, 96);
                            MovementCommands.setMovementState(n, 1);
                        }
                        overlapping = true;
                    }
                }
            }
            if (MovementCommands.getMovementState(n) == 1 && !overlapping) {
                CharacterManager.applyActionToCharacter(selfIndex, 97);
                MovementCommands.setMovementState(n, 0);
            }
        }
        // These are written even when the group is -1, so the locks then reflect only the layer
        // hit.
        ActorFields.setLockX(fields, lockX);
        ActorFields.setLockY(fields, lockY);
    }

    public static final void stopMovement(Actor actor, int n) {
    }

    /**
     * Component 9 layout relative to base n: n+1 group, n+2 flagA, n+3 movement type, n+4 last
     * contact index, n+5 collision object, n+6 overlap state.
     */
    public static final int getMovementGroup(int n) {
        return Actor.statData[n + 1];
    }

    public static final int getMovementFlagA(int n) {
        return Actor.statData[n + 2];
    }

    public static final int getMovementType(int n) {
        return Actor.statData[n + 3];
    }

    public static final int getMovementPosition(int n) {
        return Actor.statData[n + 4];
    }

    public static final void setMovementPosition(int n, int n2) {
        Actor.statData[n + 4] = n2;
    }

    public static final int getMovementObject(int n) {
        return Actor.statData[n + 5];
    }

    public static final void setMovementObject(int n, int n2) {
        Actor.statData[n + 5] = n2;
    }

    public static final int getMovementState(int n) {
        return Actor.statData[n + 6];
    }

    public static final void setMovementState(int n, int n2) {
        Actor.statData[n + 6] = n2;
    }
}
