/**
 * Applies a direction mode and heading to the actor's component 13.
 */
final class EffectApplier {

    public static final void applyEffect(Actor actor, int ptr, short[] argValues) {
        // Reads three arguments from ptr. The mode is always set; -1 in base or heading skips
        // snapHeading or turnTowards.
        short heading = argValues[ptr++];
        short base = argValues[ptr++];
        short mode = argValues[ptr++];

        // Actors without component 13 are left unchanged.
        int index = actor.findSlot(13);
        if (index == -1) return;

        DirectionHelper.setMode(index, mode);

        if (base != -1) {
            DirectionHelper.snapHeading(actor, index, base);
        }

        if (heading != -1) {
            DirectionHelper.turnTowards(actor, index, heading);
        }
    }
}
