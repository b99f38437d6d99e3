/**
 * Switches the HUD between its primary and secondary counter.
 */
final class ToggleAction {

    /**
     * Toggles the secondary HUD counter.
     */
    public static final void toggleFlag(Actor actor, int ptr, short[] argValues) {
        // Turning on needs secondaryLeft above 0; otherwise nothing changes.
        if (Hud.useSecondary == 0) {
            if (Hud.secondaryLeft > 0) {
                Hud.useSecondary = 1;
                Hud.onInput(1);
                CharacterManager.applyActionToCharacter(actor.getIndex(), 199);
            }
            return;
        }

        // Any nonzero state switches off and applies action 198.
        Hud.useSecondary = 0;
        Hud.onInput(0);
        CharacterManager.applyActionToCharacter(actor.getIndex(), 198);
    }
}
