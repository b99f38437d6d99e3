final class CommandDispatcher {
  public static int stage = 0;

  public static final void applyCommand(Actor actor, int index, short[] args) {
    short code = args[index++];
    short flag = args[index++];

    // Codes are offsets from the base: stage 1 accepts 0, 1 and 2, stage 2 accepts 5 and 6, stage
    // 3 accepts 5 and 12.
    int command = code + 184549846;
    // In stages 1 to 3 only certain commands are accepted.
    if (stage == 1) {
      if (command != 184549847 && command != 184549848 && command != 184549846) {
        return;
      }
    } else if (stage == 2) {
      if (command != 184549852 && command != 184549851) {
        return;
      }
    } else if (stage == 3 && command != 184549858 && command != 184549851) {
      return;
    }

    // Stage filtering runs first, so a negative code clears the event only outside stages 1 to 3.
    if (code < 0) {
      TimedEventQueue.stopSound();
      return;
    }

    // An inactive actor still schedules if its type descends from node 5.
    if (!actor.isActive() && !TableData.isAncestor(actor.getType(), 5)) {
      return;
    }

    TimedEventQueue.playSound(command, flag == 1);
  }
}
