final class SetPhaseCommand {

    /**
     * Sets the game's next state to 103.
     */
    public static final void setPhase(Actor unit, int pos, short[] args) {
        // Arguments are ignored; only the pending state is set here.
        GameController.returnCode = 103;
    }
}
