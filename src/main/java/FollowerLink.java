/**
 * Keeps an actor attached to a leader actor whose index is stored in the actor's block in
 * Actor.statData: +1 link flag, +2 and +3 offsets, +4 copy flag, +5 linked id. On each follow call
 * the leader must have slot 7, and the actor must share a layer with that slot's target. If so, a
 * link flag of 1 pins the actor at the leader's position plus the offsets. A copy flag of 1 turns
 * the actor toward the leader's heading when both have slot 13. clear stores -1 as the linked id,
 * which makes follow return at once.
 */
final class FollowerLink 
{

    public final static int updateCycle = Actor.eighthCycle;

    /**
     * Initialize a FollowerLink state
     * @param actor
     * @param state
     */
    public final static void init( final Actor actor, final int state ) 
    {        
    }

    public final static void follow( final Actor actor, final int state, final int elapsed ) 
    {
        final int leaderSlotId = getLinkedId(state);

        if( leaderSlotId != -1 ) 
        {
            final Actor leader = Actor.getUnit( leaderSlotId );

            final int leaderFollowSlot = leader.findSlot( 7 );

            if( leaderFollowSlot == -1 ) 
            {
                return;
            }

            final Actor followTarget = Actor.getUnit( FollowBehavior.getTarget( leaderFollowSlot ) );

            // The layer compared is that of the leader's follow target, not the leader's own; a
            // mismatch skips both positioning and turning.
            if( actor.layer != followTarget.layer )
            {
                return;
            }

            if( getLinkFlag(state) == 1 && leaderSlotId != -1  )
            {
                final int cx = leader.getMapX();
                final int cy = leader.getMapY();

                // Offsets are in map units with 10 fractional bits, so a leader at x 10240 with
                // offset 2048 puts the actor at 12288, 2 pixels further along x.
                actor.setMapX( cx + getOffsetX(state) );
                actor.setMapY( cy + getOffsetY(state) );
            }

            if( getCopyFlag(state) == 1 ) 
            {
                final int ownDirectionSlot = actor.findSlot( 13 );
                final int leaderDirectionSlot = leader.findSlot( 13 );

                if( ownDirectionSlot != -1 && leaderDirectionSlot != -1 )
                {
                    // The heading is read from the leader on every call, so the actor keeps
                    // tracking the leader's changes.
                    final int direction = DirectionHelper.getHeading( leaderDirectionSlot );

                    DirectionHelper.turnTowards( actor, ownDirectionSlot, direction );
                }
            }
        }
    }

    /**
     * Reset referenced actor
     * @param actor
     * @param state
     */
    public final static void clear( final Actor actor, final int state ) 
    {
        setLinkedId( state, -1 );
    }

    public final static int getLinkFlag( final int i ) 
    {
        return Actor.statData[ i + 1 ];
    }

    public final static void setLinkFlag( final int i, final int linkFlag ) 
    {
        Actor.statData[ i + 1 ] = linkFlag;
    }

    public final static int getOffsetX( int i ) 
    {
        return Actor.statData[ i + 2 ];
    }

    public final static void setOffsetX( final int i, final int offsetX ) 
    {
        Actor.statData[ i + 2 ] = offsetX;
    }

    public final static int getOffsetY( final int i ) 
    {
        return Actor.statData[ i + 3 ];
    }

    public final static void setOffsetY( final int i, final int offsetY ) 
    {
        Actor.statData[ i + 3 ] = offsetY;
    }

    public final static int getCopyFlag( final int i ) 
    {
        return Actor.statData[ i + 4 ];
    }

    public final static void setCopyFlag( final int i, final int copyFlag ) 
    {
        Actor.statData[ i + 4 ] = copyFlag;
    }

    public final static int getLinkedId( final int i ) 
    {
        return Actor.statData[ i + 5 ];
    }

    public final static void setLinkedId( final int i, final int linkedId ) 
    {
        Actor.statData[ i + 5 ] = linkedId;
    }
}
