/**
 * Script action that reads an action id, a type filter and a width and height in SpriteLoader
 * minimum sizes, then applies action id plus 89 to every other unit below activeCount with a set
 * type descending from the filter whose map Y exceeds the actor's by more than the height range.
 */
final class AreaAlertAction {

    public static final void alertNearbyUnits(Actor actor, int paramOffset, short[] params) {
        short actionId = params[paramOffset];
        paramOffset++;
        short typeFilter = params[paramOffset];
        paramOffset++;
        short widthUnits = params[paramOffset];
        paramOffset++;
        short heightUnits = params[paramOffset];
        paramOffset++;
        int rangeX = widthUnits * SpriteLoader.minWidth;
        int rangeY = heightUnits * SpriteLoader.minHeight;
        int actorY = actor.getMapY();

        for (int i = 0; i < Actor.activeCount; ++i) {
            if (i != actor.index) {
                Actor other = Actor.getUnit(i);
                short otherType = other.type;
                if (otherType != -1 && TableData.isAncestor(otherType, typeFilter) && other.getMapY() - actorY > rangeY) {
                    CharacterManager.applyAction(CharacterManager.findSlotByCharacter(i), actionId + 89);
                }
            }
        }

    }
}
