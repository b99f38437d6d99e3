/**
 * Links the actor, through its slot 19, to the unit that its slot-9 movement targets when that
 * unit's type descends from 51. It records the target index, the operand kind and the absolute
 * distance, which is along Y when kind is 1 and along X otherwise.
 */
final class LinkNearbyAction
{


	public static final void linkToNearby( Actor actor, int b, short[] bc )
	{
		short kind = bc[ b ];
		b += 1;
		
		int linkSlot = actor.findSlot( 19 );

		if( linkSlot != -1 )
		{
			int moveSlot = actor.findSlot( 9 );

			if( moveSlot != -1 )
			{
				int targetIndex = MovementCommands.getMovementPosition( moveSlot );
                Actor a2 = Actor.getUnit( targetIndex );
                
				if( targetIndex != -1 && TableData.isAncestor( a2.getType(), 51 ) )
				{
					UnitSlots.setLink3( linkSlot, targetIndex );
					UnitSlots.setLink2( linkSlot, kind );

					int offset;
					if( kind == 1 )
					{
						offset = a2.getMapY() - actor.getMapY();
					}
					else
					{
						offset = a2.getMapX() - actor.getMapX();
					}

					UnitSlots.setLink4( linkSlot, Math.abs( offset ) );
				}
			}
		}
	}
	
}
