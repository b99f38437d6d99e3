/**
 * Script op that fires an action on every other member of a group whose rectangle overlaps the
 * actor's own. The actor's rectangle comes from the movement object behind its slot 9; if that
 * slot or object is missing, nothing happens. The group is walked as a chain of links from
 * findParentSlot up to, but not including, findLinkTarget. Each link whose type descends from
 * groupId is tested against the actor's map position.
 */
final class CollisionCheckOp
{
    public static final void checkCollisions(final Actor actor, int i, final short[] aIScriptCode)
    {
        // Two operands follow: an offset that is added to 89 to form the action id, so offset 3
        // applies action 92, and the group to scan.
        short actionOffset = aIScriptCode[i++];
        short groupId = aIScriptCode[i++];
        int movementSlotId = actor.findSlot(9);
        if( movementSlotId == -1 )
        {
            return;
        }
        movementSlotId = MovementCommands.getMovementObject(movementSlotId);
        if( movementSlotId == -1 )
        {
            return;
        }
        final int[] ownRect = ArchetypeStore.getSlotRect(movementSlotId);
        final int[] ownPos = { actor.getMapX(), actor.getMapY() };
        final int[] otherRect = new int[4];
        final int[] otherPos = new int[2];
        final int siblingStart = CharacterManager.findParentSlot(groupId);
        final int siblingEnd = CharacterManager.findLinkTarget(groupId, siblingStart);
        int look = siblingStart;
        while( look != siblingEnd )
        {
            while( true )
            {
                final int characterId = CharacterManager.getCharacterId(look);
                // The actor is never tested against itself.
                if( characterId != actor.index && TableData.isAncestor(CharacterManager.getTypeId(look), groupId) )
                {
                    final Actor enemy = Actor.getUnit(characterId);
                    otherPos[0] = enemy.getMapX();
                    otherPos[1] = enemy.getMapY();
                    final int enemyParentSlotId = enemy.findSlot(27);
                    if( enemyParentSlotId != -1 )
                    {
                        ArchetypeStore.copySlotRect(SpriteRenderer.getSpriteId(enemyParentSlotId), otherRect);
                    }
                    // A member without a sprite (27) has no rectangle, so it cannot overlap.
                    if( enemyParentSlotId != -1 && CollisionMath.rectsOverlap(ownRect, ownPos, otherRect, otherPos) )
                    {
                        CharacterManager.applyAction(look, actionOffset + 89);
                    }
                }
                // Re-reading the id decides whether to move on. The walk advances only when the
                // link still holds the same character or holds -1; otherwise the same link is
                // tested again with its new character.
                final int nextId = CharacterManager.getCharacterId(look);
                if( characterId == nextId || nextId == -1 )
                {
                    look = CharacterManager.advanceLink(groupId, look);
                    break;
                }
            }
        }
    }
}
