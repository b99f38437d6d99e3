/**
 * Sets the tracked object to the actor when mode is 1, otherwise to the scroller queue head.
 */
final class TargetResolver {
   public static final void resolveTarget(Actor actor, int index, short[] args) {
      short mode = args[index++];
      KeyInput.trackedObject = mode == 1?actor.getIndex():TileScroller.getQueueHead();
   }
}
