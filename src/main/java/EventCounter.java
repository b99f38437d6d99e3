/**
 * When a tracked object exists and its unit type is 74, each call increments
 * GameController.elapsedTicks; once the count passes 4, every call also applies action 217 to
 * region 5 with argument -1.
 */
final class EventCounter {
   public static final void countEvent(Actor actor, int offset, short[] args) {
      if (KeyInput.trackedObject != -1 && Actor.getUnit(KeyInput.trackedObject).type == 74) {
         GameController.elapsedTicks++;
         if (GameController.elapsedTicks > 4) {
            CharacterManager.applyActionToRegion(217, 5, -1);
         }
      }
   }
}
