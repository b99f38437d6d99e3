/**
 * Despawns a character together with the character linked to it.
 */
final class CharacterDespawner
{
  /////////////////////////////////////////////////////////////////////////////////////////
  //  SERVICE PROCEDURE
  /////////////////////////////////////////////////////////////////////////////////////////


  /**
   * Despawn the specified character and its linked character, if any.
   */
  public static final void despawnLinked( Actor parent , int worldInstance , short[] param )
  {
    // Does the character have a linked character?
    int linkedCharacter = parent.findSlot( 7 );

    // If there is a linked character, then we need to de-spawn it
    if ( linkedCharacter != -1 )
    {
      // The linked character is despawned first. Each slot is looked up just before use, because
      // despawning packs the slots and shifts their indices. A -1 for a missing character is
      // ignored.
      CharacterManager.despawnCharacter(CharacterManager.findSlotByCharacter(FollowBehavior.getTarget(linkedCharacter)));
    }

    // Now de-spawn the character itself
    CharacterManager.despawnCharacter(CharacterManager.findSlotByCharacter(parent.getIndex()));
  }
}
