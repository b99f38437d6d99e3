final class StatusNotifier {
  /**
   * Sends action 191 when reference 22 holds a target, otherwise 192.
   */
  public static final void sendStatusMessage(Actor actor, int index, short[] args) {
    int found = 0;
    int ref = actor.getRef(22);
    if (ref != -1 && TargetTable.getTargetAt(ref) != -1) {
      found = 1;
    }

    if (found != 0) {
      CharacterManager.applyActionToCharacter(actor.getId(), 191);
    } else {
      CharacterManager.applyActionToCharacter(actor.getId(), 192);
    }
  }
}
