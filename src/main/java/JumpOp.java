/**
 * Script branch: a positive condition operand advances scriptPos by one; otherwise scriptPos is
 * set to the jump target operand.
 */
final class JumpOp
{
    public static final void conditionalJump(Actor actor, int i, short[] aIScriptCode)
    {

            final short jumpTarget = aIScriptCode[i++];
            final short conditionValue = aIScriptCode[i++];

            if( conditionValue > 0 ) 
            {
                    actor.scriptPos++;
            } else {
                    actor.scriptPos = jumpTarget;
            }
    }
}
