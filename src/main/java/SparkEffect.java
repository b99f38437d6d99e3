/*
 * Draws an animation above an actor whose frame reflects health lost, read from its slot 15.
 * activate and deactivate allocate and release the animation slot kept in statData[state + 2] and
 * adjust activeCount, the number of live effects. render draws only when health is neither zero
 * nor full.
 */
import javax.microedition.lcdui.Graphics;

final class SparkEffect 
{

    public static int activeCount = 0;

    public static final void activate( final Actor actor, final int state ) 
    {
        final int animationSlot = ArchetypeStore.allocSlot();
        setSlotValue( state, animationSlot );
        
        ArchetypeStore.setSlotIds( animationSlot, 5, 0 );
        ArchetypeStore.startSlotSequence( animationSlot, 9, 0, false );

        ++activeCount;
    }

    public static final void render( final Actor actor, final int state, final Graphics g ) 
    {
        // Map coordinates carry 10 fractional bits; shifting by 10 gives pixels relative to the
        // view.
        final int x = ( actor.getMapX() >> 10 ) - TileScroller.viewLeft;
        final int y = ( actor.getMapY() >> 10 ) - TileScroller.viewTop;

        final int healthStatsSlotId = actor.findSlot( 15 );

        if( healthStatsSlotId != -1 ) 
        {
            final int animationSlot = getSlotValue( state );

            final int healthCurrent = UnitStatHelper.getCurrent( healthStatsSlotId );
            final int healthMax = UnitStatHelper.getMax( healthStatsSlotId );

            if( healthCurrent != 0 && healthCurrent != healthMax ) 
            {
                // The frame counts lost health: 10 frames with health 30 of 40 gives 10 - 300 / 40
                // = 10 - 7 = 3.
                final int frame = ArchetypeStore.getSlotFrameCount( animationSlot ) - ( ArchetypeStore.getSlotFrameCount( animationSlot ) * healthCurrent / healthMax );

                if( actor.isVisible() ) 
                {
                    ArchetypeStore.seekSlotFrame( animationSlot, frame );

                    ArchetypeStore.drawSlot( animationSlot, x, (y-23), 0, g );
                }
            }
        }
    }

    public static final void deactivate( final Actor actor, final int state ) 
    {
        ArchetypeStore.releaseSlot( getSlotValue(state) );

        setSlotValue( state, -0x7fff );
      
        --activeCount;
    }

    public static final int getSlotValue( int i ) 
    {
        return Actor.statData[ i + 2 ];
    }

    public static final void setSlotValue( int i, int slot ) 
    {
        Actor.statData[ i + 2 ] = slot;
    }
}
