final class TargetEffectCommand {

    /** Reads three arguments and applies them to the unit's slot 12, if present. */
    public static final void applyTargetEffect(GameObject unit, int pos, short[] args) {
        // Reads three arguments. A -1 for base or effect leaves that value unchanged, while count
        // is always written if slot 12 exists.
        short baseStat = args[pos++];
        short effect   = args[pos++];
        short count    = args[pos++];

        int tempIdx = unit.getSlotValue(12);
        if (tempIdx != -1) {
            if (baseStat != -1) {
                Effects.setBase(tempIdx, baseStat * Scale.factor);
            }
            if (effect != -1) {
                Effects.setEffect(unit, tempIdx, effect);
            }
            Effects.setCount(tempIdx, count);
        }
    }
}
