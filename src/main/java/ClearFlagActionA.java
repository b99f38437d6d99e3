/**
 * Script action that sets link1 to 0 on the actor's slot 19 entry, if it has one.
 */
final class ClearFlagActionA {

    public static final void clearFlagForUnit19(Actor actor, int paramOffset, short[] params) {
        int index = actor.findSlot(19);
        if (index != -1) {
            UnitSlots.setLink1(index, 0);
        }
    }
}
