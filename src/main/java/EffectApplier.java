/**
 * Applies a direction mode and heading to the actor's component 13.
 */
final class EffectApplier {

    public static final void applyEffect(Actor actor, int ptr, short[] argValues) {
        // Reads three arguments from ptr. Mode p2 is always set; -1 in p1 or p0 skips snapHeading
        // or turnTowards.
        short p0 = argValues[ptr++];
        short p1 = argValues[ptr++];
        short p2 = argValues[ptr++];

        // Actors without component 13 are left unchanged.
        int index = actor.findSlot(13);
        if (index == -1) return;

        DirectionHelper.setMode(index, p2);

        if (p1 != -1) {
            DirectionHelper.snapHeading(actor, index, p1);
        }

        if (p0 != -1) {
            DirectionHelper.turnTowards(actor, index, p0);
        }
    }
}
