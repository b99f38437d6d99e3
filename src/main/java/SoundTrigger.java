final class SoundTrigger
{
  /**
   * Add the sound id found at the given parameter index to the slot pool.
   */
  public static final void triggerSound(Actor sir, int slotIndex, short[] params)
  {
    // Reads one sound id from params and adds it to SlotPool.
    short SoundRoid = params[slotIndex++];
    SlotPool.add(SoundRoid);
  }
}
