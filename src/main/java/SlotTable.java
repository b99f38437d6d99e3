/*
 * Lays out Actor.statData as one region per slot type, keeps per-type cycle timers, and routes
 * tick, init, detach, draw and command calls to each type's handler class. init must run before
 * any other method, because every table here stays null until it allocates them. Types 0-26 take
 * timed ticks, types 27-31 draw into a Graphics, and ids 32-88 are commands that read arguments
 * from a short array. A frame's timing flows from update, which sets cycleState and cycleProgress,
 * into the tick branch of dispatchSlot, and resetCycles clears those states. An entry whose first
 * slot holds -32767 counts as free.
 */
import javax.microedition.lcdui.Graphics;

class SlotTable {
    /**
     * Also the offset from a type to its init count in slotSizes (with the 5 draw types, 27 + 5 =
     * 32). Changing it without moving those entries breaks getInitSize.
     */
    public static final int CYCLE_COUNT = 27;
    /**
     * getCategory uses this as the end of the command ids, so ids 32 to 88 fall in category 2 and
     * 89 and above in category 3.
     */
    public static final int DISPATCH_COUNT = 89;

    /**
     * dispatchSlot tests op against these four values, and any other op value runs the command
     * branch instead.
     */
    public static final int DISPATCH_TICK = 0;
    public static final int DISPATCH_INIT = 1;
    public static final int DISPATCH_DETACH = 2;
    public static final int DISPATCH_RENDER = 3;

    // First index in Actor.statData of each slot type's region; the region ends where the next type's starts
    public static short[] slotStarts;
    // [type] = slots per entry, [type + 32] = number of values taken from the init data
    public static byte[] slotSizes;
    /**
     * Cycle length per timed type, taken from that type's updateCycle or fixed at 1, and compared
     * against the step amount in update.
     */
    public static short[] cycleLength;
    /**
     * Per timed type: 0 after resetCycles, 1 when the step stayed inside the cycle, 2 when
     * progress wrapped past the length, and 3 when one step was at least a whole cycle.
     */
    public static byte[] cycleState;
    /**
     * Progress into the current cycle, reduced by one length on a wrap and zeroed by resetCycles
     * only after a state-3 step.
     */
    public static short[] cycleProgress;
    /**
     * End of the last region, which is the number of statData entries that all types need
     * together.
     */
    public static int slotTotal;
    /**
     * Sum of the entry counts of all types, where each region's length is its count times its slot
     * size.
     */
    public static int pointTotal;

    /**
     * Each region starts where the previous one ends, so a region's length set here has to equal
     * its entry count times slotSizes[type]. pointTotal is added to, not assigned, so its result
     * assumes it holds 0 before this runs.
     */
    public static final void init() {
        cycleLength = new short[CYCLE_COUNT];
        cycleProgress = new short[CYCLE_COUNT];
        cycleState = new byte[CYCLE_COUNT];
        // This has one more element than there are types, so slotStarts[type + 1] also closes the
        // region of type 31.
        slotStarts = new short[33];
        slotSizes = new byte[64];

        // 0: GrabOp
        slotStarts[1] = (short)(slotStarts[0] + 5);
        // One slot per entry over 5 slots gives the 5 entries that pointTotal gains below.
        slotSizes[0] = 1;
        slotSizes[32] = 1;
        cycleLength[0] = (short) GrabOp.updateCycle;
        pointTotal += 5;

        // 1: BoundsClamp
        slotStarts[2] = (short)(slotStarts[1] + 60);
        // 60 slots at 6 per entry give 10 entries, which matches pointTotal += 10.
        slotSizes[1] = 6;
        slotSizes[33] = 5;
        cycleLength[1] = (short) BoundsClamp.updateCycle;
        pointTotal += 10;

        // 2: RouteAction
        slotStarts[3] = (short)(slotStarts[2] + 20);
        slotSizes[2] = 2;
        slotSizes[34] = 2;
        cycleLength[2] = (short) RouteAction.updateCycle;
        pointTotal += 10;

        // 3: AttachmentSync
        slotStarts[4] = (short)(slotStarts[3] + 30);
        slotSizes[3] = 3;
        slotSizes[35] = 1;
        cycleLength[3] = (short) AttachmentSync.updateCycle;
        pointTotal += 10;

        // 4: ModeController
        slotStarts[5] = (short)(slotStarts[4] + 18);
        slotSizes[4] = 3;
        slotSizes[36] = 3;
        cycleLength[4] = (short) ModeController.updateCycle;
        pointTotal += 6;

        // 5: GridPosition
        slotStarts[6] = (short)(slotStarts[5] + 40);
        slotSizes[5] = 5;
        slotSizes[37] = 5;
        // With a length of 1, any positive amount in update is at least the length, so this type
        // always reaches state 3.
        cycleLength[5] = 1;
        pointTotal += 8;

        // 6: ActionSet
        slotStarts[7] = (short)(slotStarts[6] + 100);
        slotSizes[6] = 1;
        slotSizes[38] = 1;
        cycleLength[6] = (short) ActionSet.updateCycle;
        pointTotal += 100;

        // 7: FollowBehavior
        slotStarts[8] = (short)(slotStarts[7] + 150);
        slotSizes[7] = 3;
        slotSizes[39] = 2;
        cycleLength[7] = (short) FollowBehavior.updateCycle;
        pointTotal += 50;

        // 8: TargetFinder
        slotStarts[9] = (short)(slotStarts[8] + 350);
        slotSizes[8] = 7;
        slotSizes[40] = 5;
        cycleLength[8] = (short) TargetFinder.updateCycle;
        pointTotal += 50;

        // 9: MovementCommands
        slotStarts[10] = (short)(slotStarts[9] + 700);
        slotSizes[9] = 7;
        slotSizes[41] = 4;
        cycleLength[9] = (short) MovementCommands.updateCycle;
        pointTotal += 100;

        // 10: FollowerLink
        slotStarts[11] = (short)(slotStarts[10] + 300);
        slotSizes[10] = 6;
        slotSizes[42] = 5;
        cycleLength[10] = (short) FollowerLink.updateCycle;
        pointTotal += 50;

        // 11: ObjectStateHelper
        slotStarts[12] = (short)(slotStarts[11] + 500);
        slotSizes[11] = 5;
        slotSizes[43] = 5;
        cycleLength[11] = (short) ObjectStateHelper.updateCycle;
        pointTotal += 100;

        // 12: ActorFields
        slotStarts[13] = (short)(slotStarts[12] + 500);
        slotSizes[12] = 10;
        slotSizes[44] = 4;
        cycleLength[12] = (short) ActorFields.updateCycle;
        pointTotal += 50;

        // 13: DirectionHelper
        slotStarts[14] = (short)(slotStarts[13] + 600);
        slotSizes[13] = 6;
        slotSizes[45] = 4;
        cycleLength[13] = (short) DirectionHelper.updateCycle;
        pointTotal += 100;

        // 14: ActorSlots
        slotStarts[15] = (short)(slotStarts[14] + 600);
        slotSizes[14] = 6;
        slotSizes[46] = 6;
        cycleLength[14] = (short) ActorSlots.updateCycle;
        pointTotal += 100;

        // 15: UnitStatHelper
        slotStarts[16] = (short)(slotStarts[15] + 400);
        slotSizes[15] = 8;
        slotSizes[47] = 6;
        cycleLength[15] = (short) UnitStatHelper.updateCycle;
        pointTotal += 50;

        // 16: ContextCommands
        slotStarts[17] = (short)(slotStarts[16] + 200);
        slotSizes[16] = 2;
        slotSizes[48] = 2;
        // As with type 5, the length of 1 puts this type in state 3 after every positive update.
        cycleLength[16] = 1;
        pointTotal += 100;

        // 17: PathFollower
        slotStarts[18] = (short)(slotStarts[17] + 550);
        slotSizes[17] = 11;
        slotSizes[49] = 7;
        cycleLength[17] = (short) PathFollower.updateCycle;
        pointTotal += 50;

        // 18: PathMover
        slotStarts[19] = (short)(slotStarts[18] + 1100);
        slotSizes[18] = 11;
        slotSizes[50] = 8;
        cycleLength[18] = (short) PathMover.updateCycle;
        pointTotal += 100;

        // 19: UnitSlots
        slotStarts[20] = (short)(slotStarts[19] + 250);
        slotSizes[19] = 5;
        slotSizes[51] = 3;
        cycleLength[19] = (short) UnitSlots.updateCycle;
        pointTotal += 50;

        // 20: StepAnimationCommands
        slotStarts[21] = (short)(slotStarts[20] + 60);
        slotSizes[20] = 6;
        slotSizes[52] = 5;
        cycleLength[20] = (short) StepAnimationCommands.updateCycle;
        pointTotal += 10;

        // 21: UnitAlertHelper
        slotStarts[22] = (short)(slotStarts[21] + 40);
        slotSizes[21] = 4;
        slotSizes[53] = 4;
        cycleLength[21] = (short) UnitAlertHelper.updateCycle;
        pointTotal += 10;

        // 22: TargetTracker
        slotStarts[23] = (short)(slotStarts[22] + 69);
        // 69 slots at 3 per entry give 23 entries, which is why this region has an odd length.
        slotSizes[22] = 3;
        slotSizes[54] = 3;
        cycleLength[22] = (short) TargetTracker.updateCycle;
        pointTotal += 23;

        // 23: ProximityBehavior
        slotStarts[24] = (short)(slotStarts[23] + 20);
        slotSizes[23] = 2;
        slotSizes[55] = 2;
        cycleLength[23] = (short) ProximityBehavior.updateCycle;
        pointTotal += 10;

        // 24: WanderCommand
        slotStarts[25] = (short)(slotStarts[24] + 40);
        slotSizes[24] = 4;
        slotSizes[56] = 4;
        cycleLength[24] = (short) WanderCommand.updateCycle;
        pointTotal += 10;

        // 25: ItemActionHandler
        slotStarts[26] = (short)(slotStarts[25] + 1);
        // A single entry of one slot, so findFreeSlot tests only slotStarts[25].
        slotSizes[25] = 1;
        slotSizes[57] = 1;
        cycleLength[25] = (short) ItemActionHandler.updateCycle;
        pointTotal++;

        // 26: ScriptStateSlots
        slotStarts[27] = (short)(slotStarts[26] + 30);
        slotSizes[26] = 3;
        slotSizes[58] = 1;
        cycleLength[26] = (short) ScriptStateSlots.updateCycle;
        pointTotal += 10;

        // Rendering types (27-31), no cycle updates
        // 27: SpriteRenderer
        slotStarts[28] = (short)(slotStarts[27] + 600);
        // The draw types set no cycleLength, because those arrays hold only the 27 timed types.
        slotSizes[27] = 6;
        slotSizes[59] = 5;
        pointTotal += 100;

        // 28: MarkerRenderer
        slotStarts[29] = (short)(slotStarts[28] + 18);
        slotSizes[28] = 3;
        slotSizes[60] = 2;
        pointTotal += 6;

        // 29: GroupRenderer
        slotStarts[30] = (short)(slotStarts[29] + 40);
        slotSizes[29] = 4;
        slotSizes[61] = 3;
        pointTotal += 10;

        // 30: SparkEffect
        slotStarts[31] = (short)(slotStarts[30] + 69);
        slotSizes[30] = 3;
        slotSizes[62] = 2;
        pointTotal += 23;

        // 31: FlameEffect
        slotStarts[32] = (short)(slotStarts[31] + 20);
        slotSizes[31] = 2;
        slotSizes[63] = 1;
        pointTotal += 10;

        // When every region above is added up, this is 7480, and pointTotal rises by 1322.
        slotTotal = slotStarts[32];
    }

    /**
     * Number of consecutive Actor.statData entries one instance of the type uses, its first slot
     * included.
     */
    public static final int getSlotSize(int type) {
        return slotSizes[type];
    }

    /**
     * The count includes the first slot. ActorFields (type 12) reads slotSizes[44] = 4, so
     * DISPATCH_INIT copies 3 values and zero-fills alt+4 to alt+9 if they are unset.
     */
    public static final int getInitSize(int type) {
        return slotSizes[type + CYCLE_COUNT + 5];
    }

    /**
     * Returns 0 for timed types 0-26 and 1 for draw types 27-31. It returns 2 for command ids
     * 32-88 and 3 for anything higher, and negative input also gives 0.
     */
    public static final int getCategory(int type) {
        if (type < CYCLE_COUNT) {
            return 0;
        } else if (type < 32) {
            return 1;
        } else if (type < DISPATCH_COUNT) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Scans the region of type from slotStarts[type] up to slotStarts[type + 1]. For BoundsClamp
     * it tests 5, 11, and so on up to 59, and returns the first statData index whose value is
     * -32767.
     */
    public static final int findFreeSlot(int type) {
        short regionStart = slotStarts[type];
        short regionEnd = slotStarts[type + 1];
        int typeSize = getSlotSize(type);

        // Steps by entry, so only an entry's first slot is tested and returned.
        for (int i = regionStart; i < regionEnd; i += typeSize) {
            if (Actor.statData[i] == -32767) {
                return i;
            }
        }
        // -1 means every entry in the region is taken. Callers have to check for it before they
        // use the result as an index.
        return -1;
    }

    /**
     * Advances every timed type by amount and records in cycleState how that step related to the
     * type's cycle length.
     */
    public static final void update(int amount) {
        for (int e = 0; e < CYCLE_COUNT; e++) {
            short lenCycle = cycleLength[e];

            // A zero or negative amount changes neither progress nor state, so the states from the
            // previous call stay in force.
            if (amount > 0) {
                cycleProgress[e] += amount;

                // For example, with length 4, progress 3 and amount 2, progress becomes 5, which
                // is above 4, so it drops to 1 and the state becomes 2. Progress that lands
                // exactly on 4 stays at 4 with state 1.
                if (amount < lenCycle) {
                    if (cycleProgress[e] > lenCycle) {
                        cycleProgress[e] -= lenCycle;
                        cycleState[e] = 2;
                    } else {
                        cycleState[e] = 1;
                    }
                } else {
                    // Progress is not reduced here, so it keeps growing until resetCycles zeroes
                    // it.
                    cycleState[e] = 3;
                }
            }
        }
    }

    /**
     * Clears the step states and zeroes progress only for types whose last step covered a whole
     * cycle. Wrapped and mid-cycle types keep their progress.
     */
    public static final void resetCycles() {
        for (int i = 0; i < CYCLE_COUNT; i++) {
            if (cycleState[i] == 3) {
                cycleProgress[i] = 0;
            }
            // State 0 is not 1, so a tick that runs after this without an update in between still
            // fires and passes cycleProgress.
            cycleState[i] = 0;
        }
    }

    /**
     * Runs one slot operation for type typeId. alt is the entry's first index in Actor.statData. op
     * selects tick, init, detach or draw, and any other op runs command typeId at offset in data.
     */
    public static final void dispatchSlot(
            int op, Actor e, int typeId, int alt, int dataIdx, int offset, Object data) {
        // Only timed types are handled here. cycleState is indexed with typeId, so typeId must be
        // below 27 whenever the first slot is 0.
        if (op == DISPATCH_TICK) {
            // Only entries whose first slot is 0 are ticked, and free entries marked -32767 are
            // skipped.
            if (Actor.statData[alt] == 0) {
                // In state 1 the step has not finished a cycle, so no handler runs.
                if (cycleState[typeId] != 1) {
                    // A wrap passes exactly one cycle length. States 0 and 3 pass the progress
                    // that has built up, which in state 3 is at least one full length.
                    short value = cycleState[typeId] == 2 ? cycleLength[typeId] : cycleProgress[typeId];
                    switch (typeId) {
                        case 0: GrabOp.applyGrab(e, alt, value); break;
                        case 1: BoundsClamp.clampToBounds(e, alt, value); break;
                        case 2: RouteAction.routeUnit(e, alt, value); break;
                        case 3: AttachmentSync.moveRelativeTo(e, alt, value); break;
                        case 4: ModeController.tryExitMode(e, alt, value); break;
                        case 5: GridPosition.moveAlongPath(e, alt, value); break;
                        case 6: ActionSet.applyEmpty(e, alt, value); break;
                        case 7: FollowBehavior.followTarget(e, alt, value); break;
                        case 8: TargetFinder.updateTarget(e, alt, value); break;
                        case 9: MovementCommands.moveWithCollision(e, alt, value); break;
                        case 10: FollowerLink.follow(e, alt, value); break;
                        case 11: ObjectStateHelper.moveObject(e, alt, value); break;
                        case 12: ActorFields.move(e, alt, value); break;
                        case 13: DirectionHelper.tick(e, alt, value); break;
                        case 14: ActorSlots.tickSlot(e, alt, value); break;
                        case 15: UnitStatHelper.addProgress(e, alt, value); break;
                        case 16: ContextCommands.noOpWithArgs(e, alt, value); break;
                        case 17: PathFollower.advanceSequence(e, alt, value); break;
                        case 18: PathMover.advance(e, alt, value); break;
                        case 19: UnitSlots.noAction(e, alt, value); break;
                        case 20: StepAnimationCommands.advanceStepAnimation(e, alt, value); break;
                        case 21: UnitAlertHelper.tickCooldown(e, alt, value); break;
                        case 22: TargetTracker.pickTarget(e, alt, value); break;
                        case 23: ProximityBehavior.checkRange(e, alt, value); break;
                        case 24: WanderCommand.wander(e, alt, value); break;
                        case 25: ItemActionHandler.applyItemSlot(e, alt, value); break;
                        case 26: ScriptStateSlots.tickTimer(e, alt, value); break;
                    }
                }
            }
        } else if (op == DISPATCH_RENDER) {
            // Draw follows the same first-slot check as tick. data must be a Graphics, and type
            // ids outside 27-31 do nothing.
            if (Actor.statData[alt] == 0) {
                switch (typeId) {
                    case 27: SpriteRenderer.render(e, alt, (Graphics) data); break;
                    case 28: MarkerRenderer.render(e, alt, (Graphics) data); break;
                    case 29: GroupRenderer.render(e, alt, (Graphics) data); break;
                    case 30: SparkEffect.render(e, alt, (Graphics) data); break;
                    case 31: FlameEffect.render(e, alt, (Graphics) data); break;
                }
            }
        } else if (op == DISPATCH_INIT) {
            // Copies initSize - 1 values from data, starting at offset, into the entry after its
            // first slot. For example, BoundsClamp takes 4 values into alt+1..alt+4.
            int initSize = getInitSize(typeId);
            // Reads and writes the first initSize - 1 slots through this array, while the fill
            // after the hook goes through Actor.statData.
            int[] state = Actor.getStatData();

            for (int i = 1; i < initSize; i++) {
                short value = ((short[])data)[offset + i - 1];
                // -32767 in the init data means keep the current slot value, or set it to 0 if the
                // slot was still free.
                if (value != -32767) {
                    state[i + alt] = value;
                } else if (state[i + alt] == -32767) {
                    state[i + alt] = 0;
                }
            }

            // The hook runs after the copied values are in place, so it can read them.
            switch (typeId) {
                case 0: GrabOp.applyFlag(e, alt); break;
                case 1: BoundsClamp.onNoop(e, alt); break;
                case 2: RouteAction.alignPair(e, alt); break;
                case 3: AttachmentSync.snapToTarget(e, alt); break;
                case 4: ModeController.enterMode(e, alt); break;
                case 5: GridPosition.snapToGrid(e, alt); break;
                case 6: ActionSet.applyStatus(e, alt); break;
                case 7: FollowBehavior.idle(e, alt); break;
                case 8: TargetFinder.resetTarget(e, alt); break;
                case 9: MovementCommands.setMovementTarget(e, alt); break;
                case 10: FollowerLink.init(e, alt); break;
                case 11: ObjectStateHelper.refreshState(e, alt); break;
                case 12: ActorFields.init(e, alt); break;
                case 13: DirectionHelper.attach(e, alt); break;
                case 14: ActorSlots.checkSlot(e, alt); break;
                case 15: UnitStatHelper.halveCounter(e, alt); break;
                case 16: ContextCommands.resetContext(e, alt); break;
                case 17: PathFollower.onEnter(e, alt); break;
                case 18: PathMover.init(e, alt); break;
                case 19: UnitSlots.clearLinks(e, alt); break;
                case 20: StepAnimationCommands.playStepAnimation(e, alt); break;
                case 21: UnitAlertHelper.resetCooldown(e, alt); break;
                case 22: TargetTracker.clearTarget(e, alt); break;
                case 23: ProximityBehavior.resetTarget(e, alt); break;
                case 24: WanderCommand.init(e, alt); break;
                case 25: ItemActionHandler.showPanel(e, alt); break;
                case 26: ScriptStateSlots.resetTimer(e, alt); break;
                case 27: SpriteRenderer.activate(e, alt); break;
                case 28: MarkerRenderer.clearMarker(e, alt); break;
                case 29: GroupRenderer.activate(e, alt); break;
                case 30: SparkEffect.activate(e, alt); break;
                case 31: FlameEffect.activate(e, alt); break;
            }

            int slot = getSlotSize(typeId);
            // Only slots still at -32767 are zeroed, so values the hook wrote are kept. The first
            // slot at alt is never touched by init.
            for (int j = initSize; j < slot; j++) {
                if (Actor.statData[j + alt] == -32767) {
                    Actor.statData[j + alt] = 0;
                }
            }
        } else if (op == DISPATCH_DETACH) {
            // The hook runs before the slots are cleared, so it still sees the entry's values.
            switch (typeId) {
                case 0: GrabOp.clearTarget(e, alt); break;
                case 1: BoundsClamp.onNoop2(e, alt); break;
                case 2: RouteAction.resetRoute(e, alt); break;
                case 3: AttachmentSync.onNoop(e, alt); break;
                case 4: ModeController.cancelMode(e, alt); break;
                case 5: GridPosition.clearTile(e, alt); break;
                case 6: ActionSet.applyHidden(e, alt); break;
                case 7: FollowBehavior.clearTarget(e, alt); break;
                case 8: TargetFinder.onTargetLost(e, alt); break;
                case 9: MovementCommands.stopMovement(e, alt); break;
                case 10: FollowerLink.clear(e, alt); break;
                case 11: ObjectStateHelper.clearObject(e, alt); break;
                case 12: ActorFields.release(e, alt); break;
                case 13: DirectionHelper.detach(e, alt); break;
                case 14: ActorSlots.skipSlot(e, alt); break;
                case 15: UnitStatHelper.idleTick(e, alt); break;
                case 16: ContextCommands.noOp(e, alt); break;
                case 17: PathFollower.onExit(e, alt); break;
                case 18: PathMover.reset(e, alt); break;
                case 19: UnitSlots.noActionSingle(e, alt); break;
                case 20: StepAnimationCommands.stopStepAnimation(e, alt); break;
                case 21: UnitAlertHelper.onNoop(e, alt); break;
                case 22: TargetTracker.onIdle(e, alt); break;
                case 23: ProximityBehavior.idle(e, alt); break;
                case 24: WanderCommand.onExit(e, alt); break;
                case 25: ItemActionHandler.clearHandler(e, alt); break;
                case 26: ScriptStateSlots.onExit(e, alt); break;
                case 27: SpriteRenderer.deactivate(e, alt); break;
                case 28: MarkerRenderer.onExit(e, alt); break;
                case 29: GroupRenderer.deactivate(e, alt); break;
                case 30: SparkEffect.deactivate(e, alt); break;
                case 31: FlameEffect.deactivate(e, alt); break;
            }

            int slot = getSlotSize(typeId);
            // Slots 1 onward go back to the free marker, but the first slot at alt is left as it
            // is. So this alone does not make findFreeSlot treat the entry as free.
            for (int i = 1; i < slot; i++) {
                Actor.statData[i + alt] = -32767;
            }
        } else {
            // Commands read their arguments from data at offset and take neither alt nor the slot
            // tables. Ids outside 32-88 do nothing here.
            switch (typeId) {
                case 32: CommandDispatcher.applyCommand(e, offset, (short[])data); break;
                case 33: ScriptOpSetGlobal.execute(e, offset, (short[])data); break;
                case 34: FlagSetter.applyFlag(e, offset, (short[])data); break;
                case 35: AreaTriggerCheck.execute(e, offset, (short[])data); break;
                case 36: SceneSetupOp.setupScene(e, offset, (short[])data); break;
                case 37: ApplyTriggerCheck.execute(e, offset, (short[])data); break;
                case 38: TargetEffectCommand.applyTargetEffect(e, offset, (short[])data); break;
                case 39: EffectApplier.applyEffect(e, offset, (short[])data); break;
                case 40: LinkScriptCommand.execute(e, offset, (short[])data); break;
                case 41: HideUnitAction.hideUnit(e, offset, (short[])data); break;
                case 42: WidgetVisibility.showIfAllowed(e, offset, (short[])data); break;
                case 43: SetLevelCommand.execute(e, offset, (short[])data); break;
                case 44: CounterStepCommand.execute(e, offset, (short[])data); break;
                case 45: ClearFlagActionB.clearFlagForUnit17(e, offset, (short[])data); break;
                case 46: CharacterDespawner.despawnLinked(e, offset, (short[])data); break;
                case 47: ReleaseOp.releaseTarget(e, offset, (short[])data); break;
                case 48: SetPhaseCommand.setPhase(e, offset, (short[])data); break;
                case 49: StateScriptCommand.execute(e, offset, (short[])data); break;
                case 50: LinkNearbyAction.linkToNearby(e, offset, (short[])data); break;
                case 51: ValidateLinkAction.validateLinkedUnits(e, offset, (short[])data); break;
                case 52: ClearFlagActionA.clearFlagForUnit19(e, offset, (short[])data); break;
                case 53: ResetSlotCommand.resetSlot(e, offset, (short[])data); break;
                case 54: SlotUpdater.applySlot(e, offset, (short[])data); break;
                case 55: ReleaseHeldCommand.execute(e, offset, (short[])data); break;
                case 56: AimAtCommand.execute(e, offset, (short[])data); break;
                case 57: StatusNotifier.sendStatusMessage(e, offset, (short[])data); break;
                case 58: CollisionCheckOp.checkCollisions(e, offset, (short[])data); break;
                case 59: AreaAlertAction.alertNearbyUnits(e, offset, (short[])data); break;
                case 60: ItemEvent.applyItemEvent(e, offset, (short[])data); break;
                case 61: ActorMoveCommand.execute(e, offset, (short[])data); break;
                case 62: RandomActionHelper.applyRandomAction(e, offset, (short[])data); break;
                case 63: ClearSlotCommand.removeTargetSlot(e, offset, (short[])data); break;
                case 64: ScriptOpInvoke.execute(e, offset, (short[])data); break;
                case 65: SetFlagAction.applyFlag(e, offset, (short[])data); break;
                case 66: JumpOp.conditionalJump(e, offset, (short[])data); break;
                case 67: SpawnEvent.spawnFromEvent(e, offset, (short[])data); break;
                case 68: UnitFactory.createUnit(e, offset, (short[])data); break;
                case 69: SpawnGuardAction.spawnIfCountBelow(e, offset, (short[])data); break;
                case 70: FindCloneCommand.cloneFirstTypeEighteen(e, offset, (short[])data); break;
                case 71: OffsetCommand.applyOffset(e, offset, (short[])data); break;
                case 72: SetFlagCommand.execute(e, offset, (short[])data); break;
                case 73: SoundTrigger.queueScene(e, offset, (short[])data); break;
                case 74: TargetResolver.resolveTarget(e, offset, (short[])data); break;
                case 75: ToggleAction.toggleFlag(e, offset, (short[])data); break;
                case 76: UpdateMaxCommand.updateMaxValue(e, offset, (short[])data); break;
                case 77: CounterTickCommand.tickCounter(e, offset, (short[])data); break;
                case 78: TargetMover.moveTowardTarget(e, offset, (short[])data); break;
                case 79: ObjectLinkEvent.applyLinkEvent(e, offset, (short[])data); break;
                case 80: ProximityAlertCommand.execute(e, offset, (short[])data); break;
                case 81: AlertAlliesCommand.alertAllies(e, offset, (short[])data); break;
                case 82: AlertNearbyAction.alertNearby(e, offset, (short[])data); break;
                case 83: ClearAllCommand.execute(e, offset, (short[])data); break;
                case 84: EventCounter.countEvent(e, offset, (short[])data); break;
                case 85: AdvanceHintAction.advanceHint(e, offset, (short[])data); break;
                case 86: ToggleCommand.toggleFlag(e, offset, (short[])data); break;
                // Ids 71 and 87 both run OffsetCommand.applyOffset.
                case 87: OffsetCommand.applyOffset(e, offset, (short[])data); break;
                case 88: CountNearbyAction.countNearbyAllies(e, offset, (short[])data); break;
            }
        }
    }
}
