final class StatusNotifier {
  /**
   * Sends action 191 when reference 22 holds a target, otherwise 192.
   */
  public static final void sendStatusMessage(Actor actor, int index, short[] args) {
    int found = 0;
    int ref = actor.findSlot(22);
    if (ref != -1 && TargetTracker.getTarget(ref) != -1) {
      found = 1;
    }

    if (found != 0) {
      CharacterManager.applyActionToCharacter(actor.getIndex(), 191);
    } else {
      CharacterManager.applyActionToCharacter(actor.getIndex(), 192);
    }
  }
}
