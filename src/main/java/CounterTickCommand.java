final class CounterTickCommand {

    /** Decrements the shared counter and notifies the unit once it runs out. */
    public static final void tickCounter(Actor unit, int pos, short[] args) {
        // Keeps counting below zero, so event 198 is sent on every tick after it runs out.
        Hud.secondaryLeft--;
        if (Hud.secondaryLeft <= 0) {
            CharacterManager.applyActionToCharacter(unit.getIndex(), 198);
        }
    }
}
