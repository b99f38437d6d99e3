final class AreaTriggerCheck {

    /**
     * Every actor whose type descends from the given type and whose sprite rectangle overlaps
     * this actor's movement rectangle is handed to CharacterManager.spawnCharacter. Actors
     * without component 9 or a movement object check nothing.
     */
    public static final void execute(Actor actor, int pos, short[] args) {
        short typeId = args[pos];
        int movementSlot = actor.findSlot(9);
        int movementObject;
        if (movementSlot != -1 && (movementObject = MovementCommands.getMovementObject(movementSlot)) != -1) {
            int[] ownRect = ArchetypeStore.getSlotRect(movementObject);
            int[] ownPos = { actor.getMapX(), actor.getMapY() };
            int[] otherRect = new int[4];
            int[] otherPos = new int[2];
            for (int i = 0; i < Actor.activeCount; i++) {
                Actor other = Actor.getUnit(i);
                if (other.getType() != -1 && TableData.isAncestor(other.getType(), typeId)) {
                    otherPos[0] = other.getMapX();
                    otherPos[1] = other.getMapY();
                    // Without a sprite there is no rectangle, so nothing overlaps.
                    int sprite = other.findSlot(27);
                    if (sprite != -1) {
                        ArchetypeStore.copySlotRect(SpriteRenderer.getSpriteId(sprite), otherRect);
                    }
                    if (sprite != -1 && CollisionMath.rectsOverlap(ownRect, ownPos, otherRect, otherPos)) {
                        CharacterManager.spawnCharacter(other);
                    }
                }
            }
        }
    }
}
