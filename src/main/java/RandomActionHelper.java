/**
 * Picks one of two actions at random for the actor's character slot. The cutoff and both actions
 * are read from consecutive bytecode entries starting at data.
 */
final class RandomActionHelper {

  public static final void applyRandomAction(Actor actor, int data, short[] bytecode) {
    short cutoff = bytecode[data];
    data++;
    short actionA = bytecode[data];
    data++;
    short actionB = bytecode[data];
    data++;
    int slot = CharacterManager.findSlotByCharacter(actor.getIndex());

    CharacterManager.clearActions(slot);
    CharacterManager.runQueuedAction(slot);

    // Larger cutoffs make actionA more likely.
    if (cutoff > RandomUtil.randomInRange(0, 1024)) {
      CharacterManager.setQueuedAction(slot, actionA);
      CharacterManager.triggerActionFor(slot, actionA);

    } else {
      CharacterManager.setQueuedAction(slot, actionB);
      CharacterManager.triggerActionFor(slot, actionB);

    }
  }
}
