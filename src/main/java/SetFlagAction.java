/**
 * Sets a layer flag read from the bytecode; the flag is true only for the value 1.
 */
final class SetFlagAction
{
	public static final void applyFlag( Actor actor, int i, short[] bc )
	{
		short flagId = bc[i++];
		short v1 = bc[i++];
		LayerLoader.setLayerFlag( flagId, v1 == 1 );
	}
}
