/**
 * Runs a timed burst of shots from an actor at its current target. advanceSequence spends elapsed
 * time per segment and calls moveTowardTarget, which sets up the line of fire. It then asks
 * findNearestTarget for the first unit blocking it, may spawn a projectile, and damages the unit
 * hit. The static scratch arrays are shared: pathStart and targetPos must be filled before
 * findNearestTarget reads them, and scaleOut[0] carries the contact fraction back. Per-actor state
 * lives in Actor.statData from the slot base.
 */
final class PathFollower {
    public static final int updateCycle = Actor.fullCycle;

    public static final int[] pathStart = new int[2];

    public static final int[] targetPos = new int[2];

    public static final int[] delta = new int[2];

    /**
     * Holds the vector from target to start, taken before targetPos is shortened; its x sign picks
     * the hit reaction.
     */
    public static final int[] offset = new int[2];

    public static final int[] angleVec = new int[2];

    /**
     * scaleOut[0] receives the best contact value from findNearestTarget, where 1024 is the full
     * segment.
     */
    public static final int[] scaleOut = new int[2];

    public static final int[] bounds = new int[4];

    public static long lastTick = -1;

    /**
     * Returns the index of the unit in group whose body the fire line meets earliest, or -1.
     * Skipped units are the actor itself, its slot 7 target, its slot 10 link, excludedId, and
     * units without a slot 9 body or with movement flag A equal to 1.
     */
    public static final int findNearestTarget(Actor actor, int group, int excludedId) {
        int selfIndex = actor.getIndex();
        short nearestId = -1;
        int followTarget = -1;
        int linkedId = -1;
        // 1024 is the whole segment in 10-bit fixed point, so a candidate counts only at a contact
        // value of at most 1024. Because the test is <=, a later candidate wins a tie; with no hit
        // the value stays 1024 and the path is not shortened.
        int bestDistance = 1024;
        int followLink = actor.findSlot(7);
        if (followLink != -1) {
            followTarget = FollowBehavior.getTarget(followLink);
        }
        int followerLink = actor.findSlot(10);
        if (followerLink != -1) {
            linkedId = FollowerLink.getLinkedId(followerLink);
        }
        for (int i = 0; i < CharacterManager.characterCount; i++) {
            Actor candidate = Actor.getUnit(CharacterManager.getCharacterId(i));
            if (candidate.isActive() && candidate.index != selfIndex && candidate.index != followTarget && candidate.index != linkedId && candidate.index != excludedId && TableData.isAncestor(candidate.getType(), group)) {
                int bodyLink = candidate.findSlot(9);
                if (bodyLink != -1 && MovementCommands.getMovementFlagA(bodyLink) != 1) {
                    int bodyId = MovementCommands.getMovementObject(bodyLink);
                    if (bodyId != -1) {
                        // delta is reused here to hold the candidate's map position for the
                        // contact test.
                        delta[0] = candidate.getMapX();
                        delta[1] = candidate.getMapY();
                        ArchetypeStore.copySlotRect(bodyId, bounds);
                        int candidateFollowLink = candidate.findSlot(7);
                        // If the candidate follows a visible unit that has a slot 27 sprite, its
                        // bounds grow to cover that sprite's rect as well.
                        if (candidateFollowLink != -1 && FollowBehavior.getTarget(candidateFollowLink) != -1 && Actor.getUnit(FollowBehavior.getTarget(candidateFollowLink)).isVisible()) {
                            int spriteLink = Actor.getUnit(FollowBehavior.getTarget(candidateFollowLink)).findSlot(27);
                            if (spriteLink != -1) {
                                int[] headArr = ArchetypeStore.getSlotRect(SpriteRenderer.getSpriteId(spriteLink));
                                bounds[0] = Math.min(bounds[0], headArr[0]);
                                bounds[1] = Math.min(bounds[1], headArr[1]);
                                bounds[2] = Math.max(bounds[2], headArr[2]);
                                bounds[3] = Math.max(bounds[3], headArr[3]);
                            }
                        }
                        int distance = CollisionMath.timeToContact(pathStart, targetPos, delta, bounds, scaleOut);
                        if (distance <= bestDistance) {
                            nearestId = candidate.index;
                            bestDistance = distance;
                            ArchetypeStore.setSlotHighlight(bodyId, true);
                        }
                    }
                }
            }
        }
        scaleOut[0] = bestDistance;
        return nearestId;
    }

    /**
     * Does nothing when targetId is -1. The shot starts at the actor, or at its sprite's marker 2
     * point when present. It is fired by the slot 10 linked unit if there is one.
     */
    public static final void moveTowardTarget(Actor actor, int slot, int targetId, int shotValue, boolean fire) {
        if (targetId == -1) {
            return;
        }
        pathStart[0] = actor.getMapX();
        pathStart[1] = actor.getMapY();
        int spriteLink = actor.findSlot(27);
        if (spriteLink != -1 && ArchetypeStore.findSlotMarker(2, SpriteRenderer.getSpriteId(spriteLink))) {
            // boundsX and boundsY are in pixels, so they are shifted by 10 into map units; 3
            // pixels become 3072.
            pathStart[0] += ArchetypeStore.boundsX << 10;
            pathStart[1] += ArchetypeStore.boundsY << 10;
        }
        int followerLink = actor.findSlot(10);
        Actor shooter = followerLink != -1 ? Actor.getUnit(FollowerLink.getLinkedId(followerLink)) : actor;
        Actor target = Actor.getUnit(targetId);
        targetPos[0] = target.getMapX();
        targetPos[1] = target.getMapY();
        int mode = getMode(slot);
        boolean aimHigh = false;
        int excludedId = -1;
        int shooterLink = shooter.findSlot(19);
        int targetLink = target.findSlot(19);
        if (shooterLink != -1) {
            excludedId = UnitSlots.getLink3(shooterLink);
        }
        // When the target has slot 19 with link1 equal to 1, mode 42 switches the blocker search
        // to group 49. In that case the shooter's own exclusion is dropped if it names the
        // target's link3.
        if (targetLink != -1 && UnitSlots.getLink1(targetLink) == 1) {
            aimHigh = mode == 42;
            if (excludedId == UnitSlots.getLink3(targetLink)) {
                excludedId = -1;
            }
        }
        int hitId = findNearestTarget(shooter, aimHigh ? 49 : 54, excludedId);
        if (hitId == -1) {
            hitId = targetId;
        }
        if (hitId == -1) {
            return;
        }
        offset[0] = pathStart[0] - targetPos[0];
        offset[1] = pathStart[1] - targetPos[1];
        Actor hitActor = Actor.getUnit(hitId);
        if (fire && shooter.isVisible()) {
            // Shorten the path to the obstacle that was hit first
            if (hitId != targetId) {
                // Pulls the end back by the contact fraction: start 0, end 10240 and scaleOut 512
                // give 5120, which is halfway.
                targetPos[0] = pathStart[0] + ((targetPos[0] - pathStart[0]) * scaleOut[0] >> 10);
                targetPos[1] = pathStart[1] + ((targetPos[1] - pathStart[1]) * scaleOut[0] >> 10);
            }
            Actor spawn = Actor.allocate(mode, pathStart[0], pathStart[1], shooter.ownerId, (byte) 0);
            spawn.setActive(true);
            CharacterManager.spawnCharacter(spawn);
            int layoutLink = spawn.findSlot(18);
            if (layoutLink != -1) {
                angleVec[0] = 0;
                angleVec[1] = 1024;
                int angle = offset[0] > 0 ? 360 - FixedMath.angleBetween(offset, angleVec) : FixedMath.angleBetween(offset, angleVec);
                PathMover.setupLayout(layoutLink, spawn, targetPos[0], targetPos[1], angle);
            }
            int directionLink = spawn.findSlot(13);
            if (directionLink != -1) {
                DirectionHelper.turnTowards(spawn, directionLink, shotValue);
            }
        }
        int itemLink = hitActor.findSlot(15);
        if (itemLink != -1) {
            // Damage uses the heading field plus a flag that is 0 only for modes 42 and 79.
            UnitStatHelper.applyDamage(hitActor, itemLink, getHeading(slot), mode != 42 && mode != 79 ? 1 : 0);
        }
        // Sends reaction 185 when the start lies to the right of the target, else 183. This is
        // decided from the original target even when a blocker took the hit.
        int reaction = offset[0] > 0 ? 185 : 183;
        CharacterManager.applyActionToCharacter(hitActor.getIndex(), reaction);
    }

    public static final void onEnter(Actor actor, int slot) {
    }

    /**
     * Two timers share elapsed time. While segments remain and phase is 1, subStep fires a shot
     * each time it passes stepCount. Once all segments are used, carry waits past stepLimit, then
     * resets segmentIndex and sends action 181.
     */
    public static final void advanceSequence(Actor actor, int slot, int elapsed) {
        int selfIndex = actor.getIndex();
        int segment = getSegmentIndex(slot);
        if (segment > getSegmentCount(slot) - 1) {
            // Leftover time is dropped on reset: with stepLimit 1000 and 400 ms ticks, carry goes
            // 400, 800, 1200, then restarts at 0.
            int carry = getCarry(slot) + elapsed;
            if (carry > getStepLimit(slot)) {
                carry = 0;
                setSegmentIndex(slot, 0);
                CharacterManager.applyActionToCharacter(selfIndex, 181);
            }
            setCarry(slot, carry);
            return;
        }
        if (getPhase(slot) == 1) {
            int subStep = getSubStep(slot) + elapsed;
            if (subStep > getStepCount(slot)) {
                int targetLink = actor.findSlot(8);
                if (targetLink != -1) {
                    // Only even segments spawn a projectile; with segmentCount 4, segments 1 and 3
                    // only apply hits. Without slot 8, subStep keeps growing and no segment
                    // advances.
                    moveTowardTarget(actor, slot, TargetFinder.getTargetCurrent(targetLink), TargetFinder.getTargetAngle(targetLink), segment % 2 == 0);
                    subStep = 0;
                    segment++;
                    setSegmentIndex(slot, segment);
                }
            }
            setSubStep(slot, subStep);
            // This is checked right after the increment, so action 180 goes out on the tick of the
            // last segment; later ticks take the branch above.
            if (segment > getSegmentCount(slot) - 1) {
                CharacterManager.applyActionToCharacter(selfIndex, 180);
            }
        }
    }

    public static final void onExit(Actor actor, int slot) {
    }

    /**
     * The statData layout from base i is: stepCount i+1, stepLimit i+2, segmentCount i+3, heading
     * i+4, mode i+5, subStep i+7, carry i+8, segmentIndex i+9, phase i+10.
     */
    public static final int getStepCount(int i) {
        return Actor.statData[i + 1];
    }

    public static final int getStepLimit(int i) {
        return Actor.statData[i + 2];
    }

    public static final int getSegmentCount(int i) {
        return Actor.statData[i + 3];
    }

    public static final int getHeading(int i) {
        return Actor.statData[i + 4];
    }

    public static final int getMode(int i) {
        return Actor.statData[i + 5];
    }

    public static final int getSubStep(int i) {
        return Actor.statData[i + 7];
    }

    public static final void setSubStep(int i, int value) {
        Actor.statData[i + 7] = value;
    }

    public static final int getCarry(int i) {
        return Actor.statData[i + 8];
    }

    public static final void setCarry(int i, int value) {
        Actor.statData[i + 8] = value;
    }

    public static final int getSegmentIndex(int i) {
        return Actor.statData[i + 9];
    }

    public static final void setSegmentIndex(int i, int value) {
        Actor.statData[i + 9] = value;
    }

    public static final int getPhase(int i) {
        return Actor.statData[i + 10];
    }

    public static final void setPhase(int i, int value) {
        Actor.statData[i + 10] = value;
    }
}
