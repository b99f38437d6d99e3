/**
 * Alerts each other unit that is not done, has a type, descends from the type given by the
 * bytecode operand and stands within a fixed radius of the acting unit, by applying action 229 to
 * it through CharacterManager.
 */
final class AlertNearbyAction
{

	public static final void alertNearby( Actor actor, int b, short[] bc )
	{
		short actionRef = bc[ b ];
		b += 1;

		int actorIndex = actor.getIndex();
		int renderPos = -1;
		int[] vec = new int[2];
		// Multiplication binds before the shift, so the radius is (3 * minWidth) << 10; with
		// minWidth 16 it is 49152.
		int min = 3 * SpriteLoader.minWidth << 10;

		for( int c = 0; c < Actor.activeCount; c++ )
		{
			if( c != actorIndex ) // The if below already checks this.
			{
				Actor actor2 = Actor.getUnit( c );
				int actorType = actor2.getType();

				if( actorType == -1 ) continue;
				if( c == actorIndex ) continue;
				if( actor2.isDone() ) continue;
				if( !TableData.isAncestor( actorType, actionRef ) ) continue;

				vec[0] = actor.getMapX() - actor2.getMapX();
				vec[1] = actor.getMapY() - actor2.getMapY();
				int len = FixedMath.length( vec );

				if( len >= 0 && len < min )
				{
					CharacterManager.applyActionToCharacter( actor2.getIndex(), 229 );
				}
			}
		}
	}

}
