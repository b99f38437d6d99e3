final class SoundTrigger
{
  /**
   * Adds the scene id found at the given parameter offset to the scene pool.
   */
  public static final void queueScene(Actor actor, int offset, short[] params)
  {
    SlotPool.add(params[offset]);
  }
}
