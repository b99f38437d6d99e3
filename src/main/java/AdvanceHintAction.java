/**
 * Advances the hint counter and triggers the matching scene action.
 */
final class AdvanceHintAction
{

    // ========== Public Static Methods ==========

    /**
     * Increments the hint counter. While it is at most 3: apply action 217/10.
     * Once it exceeds 3: apply action 218/10.
     */
    public static final void advanceHint(Actor actor, int flagIndex,
                                         short[] scriptData)
    {
        // The counter is incremented before the test, so calls one to three apply 217 and every
        // later call applies 218.
        GameController.elapsedTicks++;
        if (GameController.elapsedTicks > 3)
        {
            CharacterManager.applyActionToRegion(218, 10, -1);
        }
        else
        {
            CharacterManager.applyActionToRegion(217, 10, -1);
        }
    }

}
