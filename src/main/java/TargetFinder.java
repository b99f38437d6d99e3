/**
 * Chooses target actors from CharacterManager's characters, filtering by done state, visibility,
 * type ancestry via TableData.isAncestor, distance and a LayerLoader.pickHit line test that must
 * return 0. findNearestVisible picks at random among its matches, while the two group finders
 * prefer the nearest actor of a primary type over a secondary one. updateTarget keeps each actor's
 * target state in Actor.statData after a base offset: it picks the finder, records the target,
 * applies an action when the target changes and turns the actor toward it. All methods share the
 * static scratch buffers below.
 */
final class TargetFinder {
    public static final int updateCycle = Actor.octupleCycle;
    /**
     * Scratch vectors shared by every call: deltaBuf holds the per-axis distance, originBuf the
     * searching actor's map position and candidateBuf the other actor's; lineBuf is passed to
     * pickHit, and the aim buffers feed the angle in updateTarget.
     */
    public static int[] deltaBuf = new int[2];
    public static int[] lineBuf = new int[2];
    public static int[] originBuf = new int[2];
    public static int[] candidateBuf = new int[2];
    public static int[] aimDeltaBuf = new int[2];
    public static int[] aimAxisBuf = new int[2];

    /**
     * Returns the index of a randomly chosen matching actor rather than the closest one, or -1
     * when none matches. A match is another actor that is not done, whose visibility equals
     * visible, whose type has 72 as an ancestor, that lies beyond minDist and within maxDist, and
     * for which pickHit returns 0. A first pass counts matches; a second pass with the same tests
     * takes the one at the drawn position.
     */
    public static final int findNearestVisible(Actor actor, boolean visible, int minDist, int maxDist) {
        // Both limits are shifted left by 10 (times 1024) before being compared with map
        // coordinate deltas; for example, a maxDist of 5 becomes 5120.
        minDist <<= 10;
        maxDist <<= 10;

        Actor other;
        int selfIndex = actor.getIndex();
        short bestID = -1;
        originBuf[0] = actor.getMapX();
        originBuf[1] = actor.getMapY();
        int previousCount, count = previousCount = 0;
        
        for (int i = 0; i < CharacterManager.characterCount; ++i) {
            other = Actor.getUnit(CharacterManager.getCharacterId(i));
            if (other.index != selfIndex && !other.isDone() 
                    && other.isVisible() == visible && TableData.isAncestor(other.getType(), 72)) {
                candidateBuf[0] = other.getMapX();
                candidateBuf[1] = other.getMapY();

                deltaBuf[0] = Math.abs(candidateBuf[0] - actor.getMapX());
                deltaBuf[1] = Math.abs(candidateBuf[1] - actor.getMapY());

                // The per-axis box test rejects far actors before FixedMath.length is called; the
                // box uses < maxDist, while the length test also accepts a dist equal to maxDist.
                if (deltaBuf[0] < maxDist && deltaBuf[1] < maxDist) {
                    int dist = FixedMath.length(deltaBuf);
                    // dist must be strictly greater than minDist, so an actor exactly at minDist
                    // is excluded.
                    if (dist > minDist && dist <= maxDist && LayerLoader.pickHit(originBuf, candidateBuf, lineBuf) == 0) {
                        ++count;   
                    }
                }
            }
        }

        if (count > 0) {
            // With one match the position is 0; otherwise a position is drawn with
            // RandomUtil.randomInRange(0, count).
            if (count == 1) {
                count--;
            } else {
                count = RandomUtil.randomInRange(0, count);
            }

            previousCount = 0;
            // The loop stops once previousCount passes the chosen position. Both passes apply the
            // same filters, so position n here is the nth match counted above.
            for (int i = 0; i < CharacterManager.characterCount && previousCount <= count; ++i) {

                other = Actor.getUnit(CharacterManager.getCharacterId(i));
                if (other.index != selfIndex && !other.isDone() && other.isVisible() == visible) {
                    if (TableData.isAncestor(other.getType(), 72)) {
                        candidateBuf[0] = other.getMapX();
                        candidateBuf[1] = other.getMapY();

                        deltaBuf[0] = Math.abs(candidateBuf[0] - actor.getMapX());
                        deltaBuf[1] = Math.abs(candidateBuf[1] - actor.getMapY());

                        if (deltaBuf[0] < maxDist && deltaBuf[1] < maxDist) {
                            int dist = FixedMath.length(deltaBuf);
                            if (dist > minDist && dist <= maxDist && LayerLoader.pickHit(originBuf, candidateBuf, lineBuf) == 0) {
                                if (previousCount == count) {
                                    bestID = other.index;
                                }
                                ++previousCount;
                            }
                        }
                    }
                   
                }
            }
        }
        
        return bestID;
    }
    
    /**
     * Nearest-actor search where limitDist bounds both the per-axis box and the starting distance
     * cap. Actors descending from type from form group 1, and those descending from to form group
     * 2; group 2 is considered only when from differs from to and to is not -1. A to2 of 0 skips
     * the pickHit line test.
     */
    public static final int findNearestGroupChecked(Actor actor, boolean visible, int from, int to, int limitDist, int to2) {
        Actor other;
        int selfIndex = actor.getIndex();
        short bestID = -1;
        int nearestDist = limitDist;
        originBuf[0] = actor.getMapX();
        originBuf[1] = actor.getMapY();

        // stop is true when only group 1 is searched, and it also becomes true once a group-1
        // actor inside the box is seen.
        boolean stop = (from == to | to == -1);
        Actor bestActor = null;
        
        for (int i = 0; i < CharacterManager.characterCount; ++i) {
            other = Actor.getUnit(CharacterManager.getCharacterId(i));
            if (other.index != selfIndex && !other.isDone() && other.isVisible() == visible) {
                int group = 0;
                if(TableData.isAncestor(other.getType(), from)) {
                    group = 1;
                } else if(!stop && TableData.isAncestor(other.getType(), to)) {
                    group = 2;
                }

                if(group>0) {
                    candidateBuf[0] = other.getMapX();
                    candidateBuf[1] = other.getMapY();

                    deltaBuf[0] = Math.abs(candidateBuf[0] - actor.getMapX());
                    deltaBuf[1] = Math.abs(candidateBuf[1] - actor.getMapY());
                    if (deltaBuf[0] < limitDist && deltaBuf[1] < limitDist) {
                        // The first group-1 actor inside the box raises the cap to
                        // Integer.MAX_VALUE, so it replaces any group-2 pick if it passes the line
                        // test, and later group-2 actors are no longer classified. Example: with
                        // limitDist 3000, a group-2 actor at dist 1000 is taken first, then a
                        // group-1 actor at 2500 replaces it.
                        if (!stop && group == 1) {
                            nearestDist = Integer.MAX_VALUE;
                            stop = true;
                        }
                        int dist = FixedMath.length(deltaBuf);
                        if (dist >= 0 && dist < nearestDist && (to2 == 0 || LayerLoader.pickHit(originBuf, candidateBuf, lineBuf) == 0)) {
                            bestActor = other;
                            nearestDist = dist;
                        }
                    }
                }
            }
        }

        if (bestActor != null) {
            bestID = bestActor.index;
        }
        
        return bestID;
    }
    
    /**
     * Same group preference as findNearestGroupChecked, but with no distance limit and only for
     * actors whose isActive is true; returns the closest accepted actor's index, or -1.
     */
    public static final int findNearestGroup(Actor a, boolean visible, int from, int to, int to2) {
        Actor actor;
        int selfIndex = a.getIndex();
        short bestID = -1;
        int bestDist = Integer.MAX_VALUE;
        originBuf[0] = a.getMapX();
        originBuf[1] = a.getMapY();

        boolean stop = (from == to | to == -1);
        Actor bestActor = null;
        
        for (int i = 0; i < CharacterManager.characterCount; ++i) {
            actor = Actor.getUnit(CharacterManager.getCharacterId(i));
            if (actor.index != selfIndex && !actor.isDone() && actor.isVisible() == visible) {
                int group = 0;
                if(TableData.isAncestor(actor.getType(), from)) {
                    group = 1;
                } else if(!stop && TableData.isAncestor(actor.getType(), to)) {
                    group = 2;
                }

                if(group>0) {
                    if(actor.isActive()) {
                        // The first active group-1 actor resets bestDist, so the first group-1
                        // actor that passes the line test replaces any group-2 choice, and group-2
                        // actors seen afterwards are ignored.
                        if (!stop && group == 1) {
                            bestDist = Integer.MAX_VALUE;
                            stop = true;
                        }
                        
                        candidateBuf[0] = actor.getMapX();
                        candidateBuf[1] = actor.getMapY();

                        // These deltas are signed, unlike the absolute ones in the other finders,
                        // and no box test is applied here.
                        deltaBuf[0] = candidateBuf[0] - a.getMapX();
                        deltaBuf[1] = candidateBuf[1] - a.getMapY();
                        int dist = FixedMath.length(deltaBuf);
                        if (dist >= 0 && dist < bestDist && (to2 == 0 || LayerLoader.pickHit(originBuf, candidateBuf, lineBuf) == 0)) {
                            bestActor = actor;
                            bestDist = dist;
                        }
                    }
                }
            }
        }

        if (bestActor != null) {
            bestID = bestActor.index;
        }
        
        return bestID;
    }

    /**
     * Clears the stored angle and target to -1, multiplies filter D in place by
     * SpriteLoader.minWidth, then runs updateTarget. Because the stored target is now -1, finding
     * any target applies action 174. Each call multiplies D again.
     */
    public static final void resetTarget(Actor actor, int base) {
        setTargetAngle(base, -1);
        setTargetCurrent(base, -1);
        setTargetFilterD(base, getTargetFilterD(base) * SpriteLoader.minWidth);
        updateTarget(actor, base, 0);
    }

    public static final void updateTarget(Actor actor, int base, int param) {
        Actor follower;
        int selfIndex = actor.getIndex();
        
        boolean visible = false;
        // When the actor has a slot 10 link, visibility comes from the linked actor, so targets
        // are sought among actors with that actor's visibility.
        int followSlot = actor.findSlot(10);
        if (followSlot != -1) {
            follower = Actor.getUnit(FollowerLink.getLinkedId(followSlot));
            visible = follower.isVisible();
        } else {
            visible = actor.isVisible();
        }
        int targetId;
        // An active actor, or a filter D of -1, uses the unlimited search; otherwise D is the
        // distance limit of the checked search. Filter C is passed as to2 in both, so a nonzero
        // value turns on the line test.
        if(actor.isActive() || getTargetFilterD(base)==-1) {
            targetId = findNearestGroup(actor, visible, 
                getTargetFilterA(base), getTargetFilterB(base), 
                    getTargetFilterC(base));
        } else {
            targetId = findNearestGroupChecked(actor, visible,
                getTargetFilterA(base), getTargetFilterB(base),
                    getTargetFilterD(base), getTargetFilterC(base));
        }
        // Actions are applied only when the chosen target changes: 174 on this actor for a new
        // target, 175 when it has none.
        if (targetId != getTargetCurrent(base)) {
            setTargetCurrent(base, targetId);
            if (targetId != -1) {
                CharacterManager.applyActionToCharacter(selfIndex, 174);
            } else {
                CharacterManager.applyActionToCharacter(selfIndex, 175);
            }
        }

        if (targetId != -1) {
            if (followSlot != -1) {
                int copyType = FollowerLink.getCopyFlag(followSlot);
                // A copy flag of 1 on the slot 10 link ends the update before any aiming.
                if (copyType == 1) {
                    return;
                }
            }
            follower = Actor.getUnit(targetId);
            int actorX = actor.getMapX();
            int actorY = actor.getMapY();
            int followX = follower.getMapX();
            int followY = follower.getMapY();

            // The aim vector points from the target to the actor and is measured against the axis
            // (0, 1024); for a positive x the angle becomes 360 minus the result, so the two sides
            // of the axis get different headings.
            aimDeltaBuf[0] = actorX - followX;
            aimDeltaBuf[1] = actorY - followY;
            aimAxisBuf[0] = 0;
            aimAxisBuf[1] = 1024;
            // Aiming is skipped when both actors are at the same position, since there is then no
            // direction.
            if (aimDeltaBuf[0] != 0 || aimDeltaBuf[1] != 0) {
                int angle;
                if (aimDeltaBuf[0] > 0) {
                    angle = 360 - FixedMath.angleBetween(aimDeltaBuf, aimAxisBuf);
                } else {
                    angle = FixedMath.angleBetween(aimDeltaBuf, aimAxisBuf);
                }
                // The stored angle is updated even when there is no slot 13 link to turn;
                // comparing against it avoids repeating the turn call for an unchanged angle.
                if (angle != getTargetAngle(base)) {
                    int link = actor.findSlot(13);
                    if (link != -1) {
                        DirectionHelper.turnTowards(actor, link, angle);
                    }
                    setTargetAngle(base, angle);
                }
            }
        }
    }
    
    public static final void onTargetLost(Actor actor, int base) {
        
    }
    /**
     * Target state sits in Actor.statData after base: +1 filter A (group 1 type), +2 filter B
     * (group 2 type), +3 filter C (line-test switch), +4 filter D (distance limit, or -1), +5
     * current target index, +6 last angle.
     */
    public static final int getTargetFilterA(int base) {
        return Actor.statData[base + 1];
    }

    public static final int getTargetFilterB(int base) {
        return Actor.statData[base + 2];
    }

    public static final int getTargetFilterC(int base) {
        return Actor.statData[base + 3];
    }

    public static final int getTargetFilterD(int base) {
        return Actor.statData[base + 4];
    }

    public static final void setTargetFilterD(int base, int value) {
        Actor.statData[base + 4] = value;
    }

    public static final int getTargetCurrent(int base) {
        return Actor.statData[base + 5];
    }

    public static final void setTargetCurrent(int base, int value) {
        Actor.statData[base + 5] = value;
    }

    public static final int getTargetAngle(int base) {
        return Actor.statData[base + 6];
    }

    public static final void setTargetAngle(int base, int value) {
        Actor.statData[base + 6] = value;
    }
}
