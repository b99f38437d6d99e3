/**
 * Hides the unit this actor follows through its slot 7, only when the layer of that unit's owner
 * is visible.
 */
final class HideUnitAction
{
	public static final void hideUnit( Actor actor, int i, short[] bc )
	{
		int followSlot = actor.findSlot( 7 );

		if( followSlot != -1 )
		{
			Actor target = Actor.getUnit( FollowBehavior.getTarget( followSlot ) );
			if( LayerLoader.getLayer( target.getOwnerId() ).isVisible() )
			{
				target.setVisible( false );
			}
		}
	}

}
