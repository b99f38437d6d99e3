/**
 * Applies a script command's amount to units near the caller. A unit counts when it is not the
 * caller, is neither free nor done, passes TableData.isAncestor with 16 or 118, and lies under
 * 12288 away on x and 24576 on y. It must also have slot 15: that slot's block takes the damage
 * and the unit is sent action 182. The caller then gets 105 if any unit was hit, else 106.
 */
final class AlertAlliesCommand {

    /**
     * Applies the given amount to nearby units of matching types, at most once every 1.5 seconds.
     */
    public static final void alertAllies(Actor unit, int pos, short[] args) {
        short damage = args[pos++];
        long now = System.currentTimeMillis();
        if (now - PathFollower.lastTick > 1500L) {
            int id = unit.getIndex();
            int[] dst = new int[2];
            boolean allyNearby = false;
            for (int i = 0; i < Actor.getPoolSize(); i++) {
                if (i == id) continue;
                Actor other = Actor.getUnit(i);
                int type = other.getType();
                if (type == -1 || i == id || other.isDone()) continue;
                if (TableData.isAncestor(type, 16) || TableData.isAncestor(type, 118)) {
                    dst[0] = Math.abs(unit.getMapX() - other.getMapX());
                    dst[1] = Math.abs(unit.getMapY() - other.getMapY());
                    if (dst[0] < 12288 && dst[1] < 24576) {
                        int slot = other.getSlotValue(15);
                        if (slot != -1) {
                            allyNearby = true;
                            UnitStatHelper.applyDamage(other, slot, damage, 0);
                            CharacterManager.applyActionToCharacter(other.getIndex(), 182);
                        }
                    }
                }
            }
            if (allyNearby) CharacterManager.applyActionToCharacter(unit.getIndex(), 105);
            else CharacterManager.applyActionToCharacter(unit.getIndex(), 106);
            // The wait restarts even when no unit was hit.
            PathFollower.lastTick = System.currentTimeMillis();
        }
    }
}
