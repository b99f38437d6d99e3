/**
 * Each record in Actor.statData starts at slot, with its links at offsets 1 to 4.
 */
final class UnitSlots
{
	public static final int updateCycle = Actor.halfCycle;


	/**
	 * Clears links 3 and 4, leaves links 1 and 2 as they are, then raises the actor's slot-19
	 * flag.
	 */
	public static final void clearLinks( Actor actor, int slot )
	{
		setLink4( slot, -1 );
		setLink3( slot, -1 );
		actor.raiseSlotFlag( 19 );
	}

	
	/**
	 * Empty handlers for entries that take no action.
	 */
	public static final void noAction( Actor actor, int slot, int b )
	{
	}

	
	public static final void noActionSingle( Actor actor, int slot )
	{
	}
	
	
	/**
	 * Link 1 is the same statData cell that RouteAction.getRouteDir reads.
	 */
	public static final int getLink1( int slot )
	{
		return Actor.statData[ slot + 1 ];
	}
	
	
	public static final void setLink1( int slot, int value )
	{
		Actor.statData[ slot + 1 ] = value;
	}
	

	public static final int getLink2( int slot )
	{
		return Actor.statData[ slot + 2 ];
	}
	
	
	public static final void setLink2( int slot, int value )
	{
		Actor.statData[ slot + 2 ] = value;
	}
	

	public static final int getLink3( int slot )
	{
		return Actor.statData[ slot + 3 ];
	}
	
	
	public static final void setLink3( int slot, int value )
	{
		// LinkNearbyAction stores the linked unit's index here and the distance in link 4;
		// clearLinks sets both to -1.
		Actor.statData[ slot + 3 ] = value;
	}
	

	public static final int getLink4( int slot )
	{
		return Actor.statData[ slot + 4 ];
	}
	
	
	public static final void setLink4( int slot, int value )
	{
		Actor.statData[ slot + 4 ] = value;
	}
	
}
