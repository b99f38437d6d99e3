final class ApplyTriggerCheck {

    /**
     * Sends action 174 when the actor's component 8 holds a target, else 175. The arguments are
     * not read.
     */
    public static final void execute(Actor actor, int pos, short[] args) {
        int finder = actor.findSlot(8);
        if (finder != -1 && TargetFinder.getTargetCurrent(finder) != -1) {
            CharacterManager.applyActionToCharacter(actor.getIndex(), 174);
        } else {
            CharacterManager.applyActionToCharacter(actor.getIndex(), 175);
        }
    }
}
