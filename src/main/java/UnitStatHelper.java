/**
 * Stat blocks live in Actor.statData. index is a block's base, and the accessors below read
 * offsets 1 to 7 from it: current, max, step, target, kind, progress and linked unit.
 */
final class UnitStatHelper {

    /**
     * Fixed when this class initialises, so later changes to Actor.quadCycle are not seen
     * here.
     */
    public static final int updateCycle = Actor.quadCycle;

    /**
     * Applies damage to a stat and may spawn a linked unit for it.
     */
    public static final void applyDamage(Actor unit, int index, int damage, int requiredTarget) {
        // In debug mode with god mode on, types 18 and 60 take no damage. A zero amount then fails
        // the damage > 0 test, so nothing below runs.
        if (GameController.debugMode && CharacterManager.godMode &&
                (unit.getType() == 18 || unit.getType() == 60)) {
            damage = 0;
        }

        int current = getCurrent(index);
        int target  = getTarget(index);

        // Damage lands only on a stat above 0, with a positive amount, and when the target word is
        // -1 or equals requiredTarget. Example: current 30 and damage 12 leave 18 and send action
        // 100, while damage 40 clamps the stat to 0, sends 98 and marks the unit done.
        if (current > 0 && damage > 0 && (target == -1 || target == requiredTarget)) {
            current -= damage;
            if (current <= 0) {
                current = 0;
                CharacterManager.applyActionToCharacter(unit.getIndex(), 98);
                unit.setDone(true);
                // propagate to the unit referenced by slot 7
                int slotVal = unit.getSlotValue(7);
                if (slotVal != -1) {
                    Actor other = Actor.getUnit(FollowBehavior.getTarget(slotVal));
                    other.setDone(true);
                }
            } else {
                CharacterManager.applyActionToCharacter(unit.getIndex(), 100);
                // A link unit is made only for kind 1 on a passive unit. None is made when the
                // recorded linked unit is already a type-40 unit whose slot 10 points back at this
                // one.
                boolean linkNeeded = (getKind(index) == 1);
                if (linkNeeded && unit.isPassive()) {
                    int linkId = getLinkedUnit(index);          // linked‑unit id for current stat
                    Actor linked = (linkId > -1) ? Actor.getUnit(linkId) : null;
                    if (linked != null && linked.getType() == 40) {
                        int val = linked.getSlotValue(10);
                        if (val != -1 && FollowerLink.getLinkedId(val) == unit.getIndex()) {
                            linkNeeded = false;
                        }
                    }
                    if (linkNeeded) {
                        // The new type-40 unit shares this unit's position and owner layer. Its id
                        // is recorded at offset 7, and its slot 10 is set up with zero offsets,
                        // pointing back at this unit.
                        Actor child = Actor.allocate(40, unit.getMapX(), unit.getMapY(),
                                unit.getOwnerId(), (byte)0);
                        CharacterManager.spawnCharacter(child);
                        child.setFlagged(true);
                        setLinkedUnit(index, child.getIndex());
                        int slot = child.loadSlot(10);
                        FollowerLink.setOffsetX(slot, 0);
                        FollowerLink.setOffsetY(slot, 0);
                        FollowerLink.setCopyFlag(slot, 0);
                        FollowerLink.setLinkFlag(slot, 1);
                        FollowerLink.setLinkedId(slot, unit.getIndex());
                    }
                }
            }
            // Any requiredTarget below 3 adds itself to 102, so 0 sends 102 and 2 sends 104.
            if (requiredTarget < 3) {
                CharacterManager.applyActionToCharacter(unit.getIndex(), 102 + requiredTarget);
            }
            // Every hit resets progress, so regeneration in addProgress starts over.
            setProgress(index, 0);
            setCurrent(index, current);
        }
    }

    /**
     * Integer division rounds toward zero, so a step of 5 becomes 2.
     */
    public static final void halveCounter(Actor unit, int index) {
        int step = getStep(index);
        setStep(index, step / 2);
    }

    /**
     * Regenerates only while the stat is above 0 and below max. Progress builds by delta, and once
     * it passes 512 the stat gains one step, capped at max, and progress restarts at 0 with any
     * excess discarded. Example: progress 500 plus delta 20 gives 520, so current 10 with step 4
     * and max 12 becomes 12.
     */
    public static final void addProgress(Actor unit, int index, int delta) {
        int current = getCurrent(index);
        if (current > 0 && current < getMax(index)) {
            int prog = getProgress(index) + delta;
            if (prog > 512) {
                current += getStep(index);
                if (current > getMax(index)) {
                    current = getMax(index);
                }
                setCurrent(index, current);
                prog = 0;
            }
            setProgress(index, prog);
        }
    }

    public static final void idleTick(Actor unit, int index) {}

    // Stat accessors
    public static final int getCurrent(int index) { return Actor.statData[index + 1]; }
    public static final void setCurrent(int index, int val) { Actor.statData[index + 1] = val; }
    public static final int getMax(int index) { return Actor.statData[index + 2]; }
    public static final int getStep(int index) { return Actor.statData[index + 3]; }
    public static final void setStep(int index, int val) { Actor.statData[index + 3] = val; }
    public static final int getTarget(int index) { return Actor.statData[index + 4]; }
    public static final int getKind(int index) { return Actor.statData[index + 5]; }
    public static final int getProgress(int index) { return Actor.statData[index + 6]; }
    public static final void setProgress(int index, int val) { Actor.statData[index + 6] = val; }
    public static final int getLinkedUnit(int index) { return Actor.statData[index + 7]; }
    public static final void setLinkedUnit(int index, int val) { Actor.statData[index + 7] = val; }
}
