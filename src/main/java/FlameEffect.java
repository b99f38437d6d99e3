/*
 * Attaches an animation to an actor and draws it above the actor as a progress display driven by a
 * timer. activate allocates an animation slot and stores its index in statData[state + 1]. render
 * picks a frame from the counter of the actor's slot 26 while that slot's state is 1. deactivate
 * releases the slot and overwrites the stored index with -0x7fff.
 */
import javax.microedition.lcdui.Graphics;

final class FlameEffect 
{

    public static final void activate( final Actor actor, final int state ) 
    {
        final int animationSlot = ArchetypeStore.allocSlot();
        setSlotValue( state, animationSlot );
        
        ArchetypeStore.setSlotIds( animationSlot, 5, 0 );
        ArchetypeStore.startSlotSequence( animationSlot, 13, 0, false );
    }

    public static final void render( final Actor actor, final int state, final Graphics g ) 
    {
        final int timerSlotId = actor.findSlot( 26 );

        if( timerSlotId != -1 && ScriptStateSlots.getState(timerSlotId) == 1)
        {
            final int counter = ScriptStateSlots.getCounter(timerSlotId);

            // Map coordinates carry 10 fractional bits, so shifting by 10 gives pixels, which are
            // then made relative to the view origin.
            final int x = ( actor.getMapX() >> 10 ) - TileScroller.viewLeft;
            final int y = ( actor.getMapY() >> 10 ) - TileScroller.viewTop;

            final int animationSlot = getSlotValue( state );
            
            // Counter 0 maps to frame 0 and 5000 maps to the last frame; with 11 frames and
            // counter 2500 the frame is 10 * 2500 / 5000 = 5.
            final int frame = ((ArchetypeStore.getSlotFrameCount(animationSlot) - 1) * counter) / 5000;

            if( actor.isVisible() ) 
            {
                ArchetypeStore.seekSlotFrame( animationSlot, frame );

                ArchetypeStore.drawSlot( animationSlot, x, (y - 35), 0, g );
            }
        }
    }

    public static final void deactivate( final Actor actor, final int state ) 
    {
        ArchetypeStore.releaseSlot( getSlotValue(state) );

        setSlotValue( state, -0x7fff );
    }

    public static final int getSlotValue( final int i ) 
    {
        return Actor.statData[ i + 1];
    }

    public static final void setSlotValue( final int i, final int slot ) 
    {
        Actor.statData[ i + 1 ] = slot;
    }
}
