/**
 * Moves an actor in a straight line from its position to a target over time, optionally along an
 * arc. It uses a block in Actor.statData: +1/+2 start, +3/+4 target, +5 scale, +6 mode, +7 flag,
 * +8 progress, +9 speed, +10 duration. setupLayout records the endpoints and derives the run time.
 * advance adds elapsed time to progress and places the actor; on arrival it snaps to the target,
 * removes slot 18 and applies action 207. Scale, mode and flag are read here but never written, so
 * they must be set before setupLayout.
 */
final class PathMover 
{

    public final static int updateCycle = Actor.eighthCycle;

    public final static void setupLayout( int state, Actor actor, int x, int y, int angle ) 
    {
        int px = actor.getMapX();
        int py = actor.getMapY();

        setX( state, px );
        setY( state, py );

        setTargetX( state, x );
        setTargetY( state, y );

        final int gridMul = ( getScale( state ) * SpriteLoader.minWidth );

        final int pos[] = { (px - x), (py - y) };

        // Distance is at least 1, so the stored duration is never zero after setup.
        final int distance = Math.max(FixedMath.length( pos ), 1 );
        // speed is the total run time in progress units: the distance times 1024, divided by scale
        // * minWidth. With gridMul 2048 and distance 10240 it is 5120.
        final int speed = (distance << 10) / gridMul;

        setSpeed(state, speed);

        setDuration(state, distance);

        final int spriteSlot = actor.findSlot( 27 );
        
        if( getFlag(state) == 1 && spriteSlot != -1 ) 
        {
            final int frameId = SpriteRenderer.getSpriteId( spriteSlot );

            SpriteAnimation item = ArchetypeStore.getSlot( frameId );
        
            final int[] frameTimes = item.frameDurations;
            final int oldTotalTime = item.getTotalLength();

            int newTotalTime = 0;

            for( int i = 0 ; i < frameTimes.length ; ++i ) 
            {
                // Frame times are rescaled so their sum comes to about speed: times 100, 100 and
                // 200 with speed 800 become 200, 200 and 400. Integer division can leave the new
                // total a little short.
                frameTimes[ i ] = (frameTimes[ i ] * speed) / (oldTotalTime);

                newTotalTime += frameTimes[ i ];
            }

            item.setTotalLength( newTotalTime );
        }
    }

    public final static void init( Actor actor, int state ) {
    }

    public final static void advance( Actor actor, int state, int delta ) 
    {
        int progress = (getProgress(state) + delta);
        setProgress(state, progress);
        
        final int speed = getSpeed(state);

        final int gridMul = ( getScale(state) * SpriteLoader.minWidth );
        // gridTime grows to about the distance when progress reaches speed. With gridMul 2048 and
        // progress 2560, gridTime is 5120, half of 10240, which places the actor halfway.
        final long gridTime = (gridMul * progress) >> 10;

        final int x = getX(state);
        final int y = getY(state);

        final int targetX = getTargetX(state);
        final int targetY = getTargetY(state);
        final int duration = getDuration(state);

        // Covers an unset path and a speed of 0 or 1, where the arc's divisor speed >> 1 would be
        // zero.
        if( duration == 0 || speed >> 1 == 0 ) 
        {
            CharacterManager.applyActionToCharacter( actor.getIndex(), 207 );
            return;
        }

        final long dx = (gridTime * (targetX - x)) / duration;
        final long dy = (gridTime * (targetY - y)) / duration;
        
        final int toX = x + (int)dx;
        final int toY = y + (int)dy;

        int dh = 0;

        if( getMode(state) == 1 ) 
        {
            final int t = speed >> 1;

            int a = progress;

            if( progress > t ) 
            {
                a = (speed - progress);
            }

            // The arc rises linearly to 24576 at progress t and falls back to zero at progress
            // speed; it is subtracted from y.
            dh = ( a * 24576 ) / t;
        }

        actor.setMapX(toX);
        actor.setMapY(toY - dh);

        if( progress > speed ) 
        {
            actor.setMapX(getTargetX(state));
            actor.setMapY(getTargetY(state));

            actor.removeSlot(18);

            CharacterManager.applyActionToCharacter( actor.getIndex(), 207 );
        }
    }

    public final static void reset( Actor actor, int state ) 
    {
    }

    public final static int getX( int i ) {
        return Actor.statData[ i + 1 ];
    }

    public final static void setX( int i, int x ) {
        Actor.statData[ i + 1 ] = x;
    }

    public final static int getY( int i ) {
        return Actor.statData[ i + 2 ];
    }

    public final static void setY( int i, int y ) {
        Actor.statData[ i + 2 ] = y;
    }

    public final static int getTargetX( int i ) {
        return Actor.statData[ i + 3 ];
    }

    public final static void setTargetX( int i, int tx ) {
        Actor.statData[ i + 3 ] = tx;
    }

    public final static int getTargetY( int i ) {
        return Actor.statData[ i + 4 ];
    }

    public final static void setTargetY( int i, int ty ) {
        Actor.statData[ i + 4 ] = ty;
    }

    public final static int getScale( int i ) {
        return Actor.statData[ i + 5 ];
    }

    public final static int getMode( int i ) {
        return Actor.statData[ i + 6 ];
    }

    public final static int getFlag( int i ) {
        return Actor.statData[ i + 7 ];
    }

    public final static int getProgress( int i ) {
        return Actor.statData[ i + 8 ];
    }

    public final static void setProgress( int i, int progress ) {
        Actor.statData[ i + 8 ] = progress;
    }

    public final static int getSpeed( int i ) {
        return Actor.statData[ i + 9 ];
    }

    public final static void setSpeed( int i, int speed ) {
        Actor.statData[ i + 9 ] = speed;
    }

    public final static int getDuration( int i ) {
        return Actor.statData[ i + 10 ];
    }

    public final static void setDuration( int i, int duration ) {
        Actor.statData[ i + 10 ] = duration;
    }
}
