/**
 * Script op: if the actor has slot 7, it despawns the character that slot targets and removes the
 * slot; otherwise it does nothing.
 */
final class ReleaseOp
{
    public static final void releaseTarget(Actor actor, int i, final short[] aIScriptCode)
    {
        int targetSlotId = actor.findSlot(7);
        if(targetSlotId != -1)
        {
            CharacterManager.despawnCharacter(
                    CharacterManager.findSlotByCharacter(
                    FollowBehavior.getTarget(targetSlotId)));
            actor.removeSlot(7);
        }
    }

}
