/**
 * Sets an actor's route direction from its stat record, nudged by where the tracked object sits on
 * screen, and makes actors of type 75 or 76 pass their alignment to every type-18 unit. A routeDir
 * of -1 means no route; routeUnit sets it when the count slot is empty, and resetRoute sets it
 * too.
 */
final class RouteAction
{

	public static final int updateCycle = Actor.halfCycle;

	public static final void alignUnitsOfType( Actor actor, int otherKind )
	{
		for( int c = 0; c < Actor.activeCount; c++ )
		{
			Actor other = Actor.getUnit( c );
			if( other.type == otherKind )
			{
				other.alignX = actor.alignX;
				other.alignY = actor.alignY;

				int turnSlot = other.findSlot( 13 );

				if( turnSlot != -1 )
				{
					if( actor.type == 75 )
					{
						DirectionHelper.turnTowards( other, turnSlot, 270 );
					}
					else
					{
						DirectionHelper.turnTowards( other, turnSlot, 90 );
					}
				}
			}
		}
	}


	public static final void alignPair( Actor actor, int b )
	{
		if( actor.type == 75 || actor.type == 76 )
		{
			alignUnitsOfType( actor, 18 );
		}
	}


	public static final void routeUnit( Actor actor, int slot, int b )
	{
		int countSlot = actor.findSlot( 15 );

		if( countSlot != -1 && UnitStatHelper.getCurrent( countSlot ) <= 0 )
		{
			actor.routeDir = -1;
		}
		else
		{
			if( actor.type == 75 || actor.type == 76 )
			{
				alignUnitsOfType( actor, 18 );
			}

			int p = Actor.getUnit( KeyInput.trackedObject ).getMapY() >> 10;
			int third = (TileScroller.viewBottom - TileScroller.viewTop) / 3;
			int mod = 0;

			// The view is split into thirds by tile row: with viewTop 0 and viewBottom 30, a row
			// below 10 gives -1, a row above 20 gives +1, and any other row gives 0.
			if( p < TileScroller.viewTop + third )
			{
				mod = -1;
			}
			else if( p > TileScroller.viewBottom - third )
			{
				mod = 1;
			}

			// The animation state is applied again only when the direction changes.
			if( actor.routeDir != (getRouteDir( slot ) + mod) )
			{
				actor.routeDir = getRouteDir( slot ) + mod;

				int animSlot = actor.findSlot( 11 );

				if( animSlot != -1 )
				{
					ObjectStateHelper.setFlag( animSlot, 1 );
					ObjectStateHelper.applyAnimationState( actor, animSlot, getRouteDir( slot ) + mod, true );
				}
			}
		}

	}


	public static final void resetRoute( Actor actor, int b )
	{
		actor.routeDir = -1;
	}


	public static final int getRouteDir( int slot )
	{
		return Actor.statData[slot + 1];
	}

}
