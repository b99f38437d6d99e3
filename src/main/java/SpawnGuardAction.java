/**
 * Counts the active units of the operand type and creates a unit only when fewer than minCount
 * exist.
 */
final class SpawnGuardAction
{

	public static final void spawnIfCountBelow( Actor actor, int i, short[] raw )
	{
		short targetKind = raw[i++];
		short p1 = raw[i++];
		short p2 = raw[i++];
		short p3 = raw[i++];
		short p4 = raw[i++];
		short p5 = raw[i++];
		short p6 = raw[i++];
		short p7 = raw[i++];
		short minCount = raw[i++];
		int count = 0;
		for( int a = 0; a < Actor.activeCount; a++ )
		{
			if( Actor.getUnit( a ).type == targetKind )
			{
				count += 1;
			}
		}

		if( count < minCount )
		{
			// i - 9 steps back over the nine operands so that the factory reads the record from
			// its start.
			UnitFactory.createUnit( actor, i - 9, raw );
		}
	}

}
