/**
 * Sets ammoLeft when the selector is 0 or secondaryLeft when it is 1, and fires action 215 on the
 * actor only when the new value exceeds the old one. Other selectors change nothing.
 */
final class UpdateMaxCommand {
    public static final void updateMaxValue(Actor actor, int n, short[] sArray) {
        short s = sArray[n];
        short s2 = sArray[++n];
        boolean raised = false;
        if (s == 0) {
            if (Hud.ammoLeft < s2) {
                raised = true;
            }
            Hud.ammoLeft = s2;
        } else if (s == 1) {
            if (Hud.secondaryLeft < s2) {
                raised = true;
            }
            Hud.secondaryLeft = s2;
        }
        if (raised) {
            CharacterManager.applyActionToCharacter(actor.getIndex(), 215);
        }
    }
}
