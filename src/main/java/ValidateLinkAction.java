/**
 * Script action that checks whether the actor's linked unit, link3 of its slot 19 entry, is still
 * close and overlapping. Map positions are shifted down by 10 to match ArchetypeStore clip rects.
 * In mode 1 the pair passes when the vertical gap is within link4 plus 128 and the clip rects
 * overlap horizontally; other modes swap the axes. A pass sets link1 to 1 and fires action 188;
 * every other path sets link1 to 0, clears link3 to -1 and fires 189.
 */
final class ValidateLinkAction {

    public static final void validateLinkedUnits(Actor actor, int paramOffset, short[] params) {
        int idx = actor.findSlot(19);
        if (idx != -1) {
            int targetIdx = UnitSlots.getLink3(idx);
            if (targetIdx != -1) {
                Actor target = Actor.getUnit(targetIdx);
                int mode = UnitSlots.getLink2(idx);
                int shapeA = actor.findSlot(9);
                int shapeB = target.findSlot(9);
                if (shapeA != -1 && shapeB != -1) {
                    int objA = MovementCommands.getMovementObject(shapeA);
                    int objB = MovementCommands.getMovementObject(shapeB);
                    int x1 = actor.getMapX() >> 10;
                    int y1 = actor.getMapY() >> 10;
                    int x2 = target.getMapX() >> 10;
                    int y2 = target.getMapY() >> 10;

                    if (mode == 1) {
                        // mode 1: vertical separation check
                        if (Math.abs(target.getMapY() - actor.getMapY()) <= UnitSlots.getLink4(idx) + 128
                         && ArchetypeStore.getSlotClipX(objA) + x1 <= ArchetypeStore.getSlotClipWidth(objB) + x2
                         && ArchetypeStore.getSlotClipWidth(objA) + x1 >= ArchetypeStore.getSlotClipX(objB) + x2) {
                            UnitSlots.setLink1(idx, 1);
                            CharacterManager.applyActionToCharacter(actor.getIndex(), 188);
                            return;
                        }
                    } else {
                        // other modes: horizontal separation check
                        if (Math.abs(target.getMapX() - actor.getMapX()) <= UnitSlots.getLink4(idx) + 128
                         && ArchetypeStore.getSlotClipY(objA) + y1 <= ArchetypeStore.getSlotClipHeight(objB) + y2
                         && ArchetypeStore.getSlotClipHeight(objA) + y1 >= ArchetypeStore.getSlotClipY(objB) + y2) {
                            UnitSlots.setLink1(idx, 1);
                            CharacterManager.applyActionToCharacter(actor.getIndex(), 188);
                            return;
                        }
                    }
                }
            }
        }

        UnitSlots.setLink1(idx, 0);
        UnitSlots.setLink3(idx, -1);
        CharacterManager.applyActionToCharacter(actor.getIndex(), 189);
    }
}
