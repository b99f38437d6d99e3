/**
 * Holds one script command. Its first argument, scaled by SpriteLoader.minWidth, sets the speed
 * and its second steers the unit, each step skipped when its argument is -1. The third argument
 * always sets the mode, and nothing happens without slot 12.
 */
final class TargetEffectCommand {

    /** Reads three arguments and applies them to the unit's slot 12, if present. */
    public static final void applyTargetEffect(Actor unit, int pos, short[] args) {
        short baseStat = args[pos++];
        short effect   = args[pos++];
        short count    = args[pos++];

        int tempIdx = unit.getSlotValue(12);
        if (tempIdx != -1) {
            if (baseStat != -1) {
                ActorFields.setSpeed(tempIdx, baseStat * SpriteLoader.minWidth);
            }
            if (effect != -1) {
                ActorFields.steer(unit, tempIdx, effect);
            }
            ActorFields.setMode(tempIdx, count);
        }
    }
}
