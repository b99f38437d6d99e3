/**
 * Runs a timed mode on an actor's slot 28. enterMode binds a SlotPool marker picked from
 * Actor.statData, hides the Hud and sets active. tryExitMode advances that marker on each call and
 * ends the mode once updateSlot reports true. savedVisible carries the Hud state between the two
 * calls, so enterMode must run before the Hud is restored.
 */
final class ModeController {

  public static final int updateCycle = Actor.eighthCycle;
  private static boolean savedVisible;
  public static boolean active = false;

  public static final void enterMode(Actor actor, int data) {
    int i;
    int marker;
    i = actor.findSlot(28);

    if (i != -1) {


      if ((marker = SlotPool.indexOf(getFieldAt(data))) != -1) {
        MarkerRenderer.setMarkerId(i, marker);

        SlotPool.reset(marker);

        SlotPool.setLooping(marker, getFlagAt(data) == 1);

        savedVisible = Hud.visible;

        Hud.visible = false;
        active = true;
      }
    }
  }

  public static final void tryExitMode(Actor actor, int data, int elapsed) {
    int instance = -1;
    int marker;
    if ((instance = actor.findSlot(28)) != -1
        && (marker = MarkerRenderer.getMarkerId(instance)) != -1) {

      if (SlotPool.updateSlot(elapsed, marker)) {

        // A flag of 0 restores the Hud visibility saved by enterMode; any other flag leaves the
        // Hud hidden.
        if (getFlagAt(data) == 0) {
          Hud.visible = savedVisible;
          actor.raiseSlotFlag(4);
          active = false;
        }

        active = false;
        CharacterManager.applyActionToCharacter(actor.getIndex(), 209);
      }
    } else {
      // Having no slot 28 or no recorded marker also ends the mode.
      active = false;
    }
  }

  public static final void cancelMode(Actor actor, int data) {
    active = false;
  }

  /**
   * data indexes Actor.statData; the field is read from the next entry and the flag from the one
   * after that.
   */
  public static final int getFieldAt(int data) {
    return Actor.statData[data + 1];
  }

  public static final int getFlagAt(int data) {
    return Actor.statData[data + 2];
  }
}
