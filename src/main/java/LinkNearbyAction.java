final class LinkNearbyAction
{


	/**
	 * Stores the moving target's index and kind in link slot 19, with the absolute distance:
	 * vertical for kind 1, horizontal otherwise.
	 */
	public static final void linkToNearby( Actor actor, int b, short[] bc )
	{
		short kind = bc[ b ];
		b += 1;
		
		int linkSlot = actor.getLinkSlot( 19 );

		if( linkSlot != -1 )
		{
			int moveSlot = actor.getLinkSlot( 9 );

			if( moveSlot != -1 )
			{
				int targetIndex = MovementCommands.getMovementPosition( moveSlot );
                Actor a2 = Actor.byIndex( targetIndex );
                
				if( targetIndex != -1 && TableData.isAncestor( a2.getType(), 51 ) )
				{
					UnitSlots.setLink3( linkSlot, targetIndex );
					UnitSlots.setLink2( linkSlot, kind );

					int offset;
					if( kind == 1 )
					{
						offset = a2.getY() - actor.getY();
					}
					else
					{
						offset = a2.getX() - actor.getX();
					}

					UnitSlots.setLink4( linkSlot, Math.abs( offset ) );
				}
			}
		}
	}
	
}
