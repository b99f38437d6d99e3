/**
 * Applies action 191 to the actor's character when its slot 22 exists and TargetTracker reports a
 * target for it, otherwise action 192.
 */
final class StatusNotifier {
  public static final void sendStatusMessage(Actor actor, int index, short[] args) {
    boolean found = false;
    int ref = actor.findSlot(22);
    if (ref != -1 && TargetTracker.getTarget(ref) != -1) {
      found = true;
    }

    if (found) {
      CharacterManager.applyActionToCharacter(actor.getIndex(), 191);
    } else {
      CharacterManager.applyActionToCharacter(actor.getIndex(), 192);
    }
  }
}
