/**
 * Drives a per-actor step animation whose fields are stored in Actor.statData. playStepAnimation
 * sets the slot range of the actor's group from component 29 at its map position shifted right by
 * 10, then resets the step index. advanceStepAnimation adds the elapsed amount to the index and,
 * once the frame count is reached, wraps it to 0 and marks the group slot reserved.
 */
final class StepAnimationCommands {
    public static final int updateCycle = Actor.eighthCycle;

    public static final void playStepAnimation(Actor actor, int n) {
        int n2 = StepAnimationCommands.getStepSound(n);
        int n3 = actor.findSlot(29);
        if (n3 != -1) {
            ArchetypeStore.setSlotRange(GroupRenderer.getGroupId(n3), n2, 0, false, actor.getMapX() >> 10, actor.getMapY() >> 10);
            StepAnimationCommands.setStepSound(n, n2);
        }
        // The index is reset even when the actor lacks component 29.
        StepAnimationCommands.setStepIndex(n, 0);
    }

    public static final void advanceStepAnimation(Actor actor, int n, int n2) {
        int n3;
        int n4 = actor.findSlot(29);
        int n5 = -1;
        if (n4 != -1) {
            n5 = GroupRenderer.getGroupId(n4);
        }
        // A missing component or a group id of -1 returns without touching the stored index.
        if (n5 == -1) {
            return;
        }
        int n6 = StepAnimationCommands.getStepIndex(n) + n2;
        int n7 = StepAnimationCommands.getStepFrameCount(n);
        boolean bl = StepAnimationCommands.getStepMode(n) == 1;
        // The overflow is dropped rather than carried: with index 6, elapsed 3 and frame count 8,
        // the sum 9 wraps to 0, not 1.
        if (n6 >= n7) {
            n6 = 0;
            ArchetypeStore.markSlotReserved(n5);
        }
        int n8 = n3 = 0;
        while (n8 < n3) {
            if (ArchetypeStore.getSlotState(n5 + n8) == 2) {
                ArchetypeStore.advanceSlot(n5 + n8, n2);
                if (ArchetypeStore.isSlotDone(n5 + n8)) {
                    if (bl) {
                        ArchetypeStore.placeSlot(n5 + n8, actor.getMapX() >> 10, actor.getMapY() >> 10);
                    } else if (n8 + 1 == 0) {
                        actor.raiseSlotFlag(20);
                        CharacterManager.applyActionToCharacter(actor.getIndex(), 91);
                    }
                } else {
                    ArchetypeStore.offsetSlot(n5 + n8, 0, -(StepAnimationCommands.getStepSpeed(n) * SpriteLoader.minWidth * n2 >> 10 >> 10));
                }
            }
            ++n8;
        }
        StepAnimationCommands.setStepIndex(n, n6);
    }

    public static final void stopStepAnimation(Actor actor, int n) {
    }

    /**
     * Layout relative to base n: n+1 sound, n+2 speed, n+3 frame count, n+4 mode, n+5 step index.
     */
    public static final int getStepSound(int n) {
        return Actor.statData[n + 1];
    }

    public static final void setStepSound(int n, int n2) {
        Actor.statData[n + 1] = n2;
    }

    public static final int getStepSpeed(int n) {
        return Actor.statData[n + 2];
    }

    public static final int getStepFrameCount(int n) {
        return Actor.statData[n + 3];
    }

    public static final int getStepMode(int n) {
        return Actor.statData[n + 4];
    }

    public static final int getStepIndex(int n) {
        return Actor.statData[n + 5];
    }

    public static final void setStepIndex(int n, int n2) {
        Actor.statData[n + 5] = n2;
    }
}
