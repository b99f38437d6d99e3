/**
 * Actor state handlers: applyFlag marks the actor active, applyGrab clips the actor to the view on
 * each update, and clearTarget does nothing.
 */
final class GrabOp
{
    public final static int updateCycle = Actor.eighthCycle;


    public static final void applyFlag(Actor actor, int state)
    {
            actor.setActive(true);
    }

    public static final void applyGrab(Actor actor, int state, int delta)
    {
            TileScroller.clipActorToView(actor, true);
    }

    public static final void clearTarget(Actor actor, int state)
    {
    }
}
