/**
 * Utility class for tracking and applying animation state on level objects.
 *
 * <p>The state of each object is kept in the shared array
 * {@code Actor.statData}, relative to the object's base index
 * {@code objIndex}:</p>
 * <pre>
 *   [objIndex + 1] -- current animation state
 *   [objIndex + 2] -- animation flag (passed on as {@code flag == 1})
 *   [objIndex + 4] -- animation offset
 * </pre>
 */
final class ObjectStateHelper
{

    // ========== Static Constants ==========

    /**
     * Update cycle length, taken from {@code Actor.quarterCycle}.
     */
    public static final int updateCycle;

    // ========== Static Initialization ==========

    static
    {
        updateCycle = Actor.quarterCycle;
    }

    // ========== State Accessors ==========

    /**
     * Returns the current animation state index stored for an object.
     */
    public static final int getCurrentState(int objIndex)
    {
        // No bounds check: objIndex + 4 must lie within Actor.statData for all accessors.
        return Actor.statData[objIndex + 1];
    }

    /**
     * Sets the current animation state index for an object.
     *
     * @param index  the new animation state index
     */
    public static final void setCurrentState(int objIndex, int index)
    {
        Actor.statData[objIndex + 1] = index;
    }

    /**
     * Returns the animation flag stored for an object.
     */
    public static final int getFlag(int objIndex)
    {
        return Actor.statData[objIndex + 2];
    }

    /**
     * Sets the animation flag for an object.
     *
     * @param state  the new flag value
     */
    public static final void setFlag(int objIndex, int state)
    {
        Actor.statData[objIndex + 2] = state;
    }

    /**
     * Returns the animation offset stored for an object.
     */
    public static final int getOffset(int objIndex)
    {
        return Actor.statData[objIndex + 4];
    }

    /**
     * Sets the animation offset for an object.
     *
     * @param offset  the new offset value
     */
    public static final void setOffset(int objIndex, int offset)
    {
        Actor.statData[objIndex + 4] = offset;
    }

    // ========== Logic Methods ==========

    public static final void clearObject(Actor actor, int objIndex)
    {
    }

    /**
     * Applies an animation state to an object's sprite slot.
     *
     * <p>A forced state on the actor overrides {@code desiredState}. For shared
     * sprites (state 1) a slot matching {@code (offX, offY, state)} is looked up
     * in {@link ArchetypeStore}, or a new one is allocated. The frame, position and
     * extents are applied unless an existing slot was reused without
     * {@code forceRefresh}; the new state is then stored.</p>
     *
     * @param desiredState      the target animation state index
     * @param forceRefresh      if true, force re-applying even if same state
     */
    public static final void applyAnimationState(Actor actor, int objIndex,
                                                  int desiredState, boolean forceRefresh)
    {
        // For type 128, a sprite with offset X 3 clears the forced state, so desiredState is used
        // from here on.
        if (actor.type == 128)
        {
            int spriteId = actor.findSlot(27);
            if (spriteId != -1 && SpriteRenderer.getOffsetX(spriteId) == 3)
            {
                actor.forcedState = -1;
            }
        }
        int resolvedState = actor.forcedState == -1 ? desiredState : actor.forcedState;
        // The stored state is written only at the end, so any early return below leaves it
        // unchanged and a later call tries again.
        if (resolvedState == getCurrentState(objIndex) && !forceRefresh)
        {
            return;
        }
        int spriteId = actor.findSlot(27);
        if (spriteId == -1)
        {
            return;
        }
        int spriteSet;
        boolean needAlloc = true;
        // Shared sprites (state 1) reuse a slot keyed by offset and state; a found slot already
        // holds its frame, so needAlloc becomes false.
        if (SpriteRenderer.getState(spriteId) == 1)
        {
            int offX = SpriteRenderer.getOffsetX(spriteId);
            int offY = SpriteRenderer.getOffsetY(spriteId);
            spriteSet = ArchetypeStore.findSlot(offX, offY, resolvedState);
            if (spriteSet == -1)
            {
                spriteSet = ArchetypeStore.allocSlot();
            }
            else
            {
                needAlloc = false;
            }
            SpriteRenderer.setSpriteId(spriteId, spriteSet);
            ArchetypeStore.setSlotIds(spriteSet, offX, offY);
        }
        else
        {
            spriteSet = SpriteRenderer.getSpriteId(spriteId);
        }
        // A reused slot without forceRefresh returns here, before the new state is stored.
        if (!(needAlloc | forceRefresh))
        {
            return;
        }
        ArchetypeStore.startSlotSequence(spriteSet, resolvedState, getOffset(objIndex),
                                    getFlag(objIndex) == 1);
        // Fixed-point coordinates carry 10 fraction bits; e.g. 5120 >> 10 gives pixel 5.
        ArchetypeStore.initSlot(spriteSet, actor.getMapX() >> 10, actor.getMapY() >> 10);
        // Extent is the larger magnitude of slot origin and size, e.g. origin -12 and width 8 give
        // 12; the short cast wraps values above 32767.
        actor.halfWidth = (short) Math.max(
                Math.abs(ArchetypeStore.getSlotX(spriteSet)),
                Math.abs(ArchetypeStore.getSlotWidth(spriteSet)));
        actor.halfHeight = (short) Math.max(
                Math.abs(ArchetypeStore.getSlotY(spriteSet)),
                Math.abs(ArchetypeStore.getSlotHeight(spriteSet)));
        setCurrentState(objIndex, resolvedState);
    }

    /**
     * Reapplies the current animation state to an object -- forces a refresh.
     */
    public static final void refreshState(Actor actor, int objIndex)
    {
        // forceRefresh bypasses the unchanged-state check; a forced state on the actor still
        // overrides the stored one.
        applyAnimationState(actor, objIndex, getCurrentState(objIndex), true);
    }

    /**
     * Advances the object's sprite slot animation, raises event 11 when it is
     * done, and keeps the slot positioned relative to the view.
     *
     * @param targetState  the value passed to the slot animation update
     */
    public static final void moveObject(Actor actor, int objIndex,
                                         int targetState)
    {
        int spriteId = actor.findSlot(27);
        int frameIndex = -1;
        if (spriteId != -1)
        {
            frameIndex = SpriteRenderer.getSpriteId(spriteId);
        }
        if (frameIndex == -1)
        {
            return;
        }
        // Shared slots already advanced since their last draw are neither advanced nor moved.
        if (SpriteRenderer.getState(spriteId) == 1
                && ArchetypeStore.isSlotAdvanced(frameIndex))
        {
            return;
        }
        ArchetypeStore.advanceSlot(frameIndex, targetState);
        // Event 11 and action 91 follow on every call that finds the slot done.
        if (ArchetypeStore.isSlotDone(frameIndex))
        {
            actor.raiseSlotFlag(11);
            CharacterManager.applyActionToCharacter(actor.getIndex(), 91);
        }
        // Only an attached actor whose sprite frame is 1 gets its slot moved.
        if (!(!actor.isVisible() && SpriteRenderer.getFrame(spriteId) == 1))
        {
            return;
        }
        // World pixels become view-relative; e.g. x 300 with viewLeft 240 gives 60.
        ArchetypeStore.moveSlotTo(frameIndex,
                (actor.getMapX() >> 10) - TileScroller.viewLeft,
                (actor.getMapY() >> 10) - TileScroller.viewTop);
    }

}
