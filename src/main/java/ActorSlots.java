/**
 * Each slot occupies Actor.statData at slot+1..slot+5: timer, step, repeat, count and reload.
 */
final class ActorSlots {
   public static final int updateCycle = Actor.halfCycle;

   public static final void checkSlot(Actor actor, int slot) {
      // A negative timer marks a random start. It is replaced by a draw from
      // RandomUtil.randomInRange(0, n), where n is the timer's magnitude, so -30 draws with bounds
      // 0 and 30.
      if (getTimer(slot) < 0) {
         setTimer(slot, RandomUtil.randomInRange(0, -getTimer(slot)));
      }
   }

   public static final void tickSlot(Actor actor, int slot, int elapsed) {
      int timer;
      // A reload of -1 means it has not been captured yet. The first tick saves the starting timer
      // there, so every repeat restarts from that same delay.
      if (getReload(slot) == -1) {
         setReload(slot, getTimer(slot));
         timer = getTimer(slot);
      } else {
         timer = getTimer(slot);
      }

      // A negative timer is skipped entirely, so checkSlot must make it non-negative before the
      // slot counts down.
      if (timer >= 0) {
         int remaining = timer - elapsed;
         setTimer(slot, remaining);
         if (remaining <= 0) {
            actor.raiseSlotFlag(14);
            CharacterManager.applyActionToCharacter(actor.getIndex(), getStep(slot) + 89);
            // Example: with count 3 and reload 20, the first two firings rearm the timer to 20 and
            // lower flag 14. On the third, count reaches 0, the flag stays raised, and slot 14 is
            // removed only when repeat is 1.
            int count = getCount(slot) - 1;
            setCount(slot, count);
            if (count > 0) {
               setTimer(slot, getReload(slot));
               actor.lowerSlotFlag(14);
            } else if (getRepeat(slot) == 1) {
               actor.removeSlot(14);
            }
         }

      }
   }

   public static final void skipSlot(Actor actor, int slot) {
   }

   public static final int getTimer(int slot) {
      return Actor.statData[slot + 1];
   }

   public static final void setTimer(int slot, int value) {
      Actor.statData[slot + 1] = value;
   }

   public static final int getStep(int slot) {
      return Actor.statData[slot + 2];
   }

   public static final int getRepeat(int slot) {
      return Actor.statData[slot + 3];
   }

   public static final int getCount(int slot) {
      return Actor.statData[slot + 4];
   }

   public static final void setCount(int slot, int value) {
      Actor.statData[slot + 4] = value;
   }

   public static final int getReload(int slot) {
      return Actor.statData[slot + 5];
   }

   public static final void setReload(int slot, int value) {
      Actor.statData[slot + 5] = value;
   }
}
