/**
 * Script action that counts units below activeCount that are active and descend from a type
 * filter, the actor included, and passes action id plus 89, 5 and -1 to applyActionToRegion when
 * the count exceeds the threshold; e.g. threshold 2 needs three matches.
 */
final class CountNearbyAction {

    public static final void countNearbyAllies(Actor actor, int paramOffset, short[] params) {
        short typeFilter = params[paramOffset];
        paramOffset++;
        short threshold = params[paramOffset];
        paramOffset++;
        short actionId = params[paramOffset];
        paramOffset++;
        int count = 0;

        for (int i = 0; i < Actor.activeCount; ++i) {
            Actor unit = Actor.getUnit(i);
            if (unit.isActive() && TableData.isAncestor(unit.type, typeFilter)) {
                ++count;
            }
        }

        if (count > threshold) {
            CharacterManager.applyActionToRegion(actionId + 89, 5, -1);
        }

    }
}
