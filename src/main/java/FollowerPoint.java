/**
 * One follower keyframe. The inherited value is its start time, which FollowerLayer.update
 * subtracts from the scene time.
 */
class FollowerPoint extends IntBox {
   int stateFlags;
   int x;
   int y;
   boolean facingLeft;
   boolean visible;
   boolean mirrored;
   int frameStart;
   int frameEnd;
   int frameSpeed;
   int animIndex;
}
