/**
 * Fields of one follower keyframe, filled and read by FollowerLayer.
 */
class FollowerPoint extends IntBox {
   int stateFlags;
   int x;
   int y;
   boolean looping;
   boolean visible;
   boolean mirrored;
   int frameStart;
   int frameEnd;
   int sequence;
   int animIndex;
}
