/**
 * Hits every live unit of a group within range of the actor. Units with an item slot take damage
 * and a reaction that depends on their side, unless cover blocks them. A type 129 unit without an
 * item slot instead triggers action 215 on region 129. Arguments are read in the order range,
 * group, heading, mode.
 */
final class ProximityAlertCommand {
    public static final void execute(Actor actor, int index, short[] args) {
        short range = args[index];
        index++;
        short group = args[index];
        index++;
        short heading = args[index];
        index++;
        short mode = args[index];
        index++;
        int selfIndex = actor.getIndex();
        int[] toActor = new int[2];
        // Range is scaled by SpriteLoader.minWidth, and the test below is strict, so a unit
        // exactly at maxDistance is missed.
        int maxDistance = range * SpriteLoader.minWidth;
        for (int i = 0; i < Actor.activeCount; i++) {
            if (i != selfIndex) {
                Actor other = Actor.getUnit(i);
                int otherGroup = other.getType();
                if (otherGroup != -1 && i != selfIndex && !other.isDone() && TableData.isAncestor(otherGroup, group)) {
                    toActor[0] = actor.getMapX() - other.getMapX();
                    toActor[1] = actor.getMapY() - other.getMapY();
                    int distance = FixedMath.length(toActor);
                    if (distance >= 0 && distance < maxDistance) {
                        int itemLink = other.findSlot(15);
                        if (itemLink != -1) {
                            // Mode 1 skips the cover test entirely.
                            if (mode != 1) {
                                int coverLink = other.findSlot(19);
                                if (coverLink != -1 && UnitSlots.getLink1(coverLink) == 1) {
                                    int[] origin = {actor.getMapX(), actor.getMapY()};
                                    int[] otherPos = {other.getMapX(), other.getMapY()};
                                    int coverId = UnitSlots.getLink3(coverLink);
                                    // Cover counts only when the unit's slot 19 has link1 equal to
                                    // 1 and its link3 names a unit still known to
                                    // CharacterManager.
                                    if (coverId != -1 && CharacterManager.findSlotByCharacter(coverId) != -1) {
                                        Actor cover = Actor.getUnit(coverId);
                                        int bodyId = MovementCommands.getMovementObject(cover.findSlot(9));
                                        int[] coverPos = {cover.getMapX(), cover.getMapY()};
                                        int[] scale = new int[2];
                                        // Skip targets shielded by their cover
                                        if (CollisionMath.timeToContact(origin, otherPos, coverPos, ArchetypeStore.getSlotRect(bodyId), scale) <= 1024) {
                                            continue;
                                        }
                                    }
                                }
                            }
                            UnitStatHelper.applyDamage(other, itemLink, heading, mode);
                            int reaction = 185;
                            // A unit on the actor's exact position gets 185, since no direction
                            // can be measured. Otherwise toActor points from the unit to the
                            // actor. With positive x the heading is 360 minus angleBetween;
                            // headings past 180 give 185, and others give 183.
                            if (distance != 0) {
                                int[] up = {0, 1024};
                                int angle = toActor[0] > 0 ? 360 - FixedMath.angleBetween(toActor, up) : FixedMath.angleBetween(toActor, up);
                                reaction = angle > 180 ? 185 : 183;
                            }
                            CharacterManager.applyActionToCharacter(other.getIndex(), reaction);
                        } else if (otherGroup == 129) {
                            CharacterManager.applyActionToRegion(215, 129, -1);
                        }
                    }
                }
            }
        }
    }
}
