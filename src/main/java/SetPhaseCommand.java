final class SetPhaseCommand {

    /**
     * Sets the game's next state to 103.
     */
    public static final void setPhase(GameObject unit, int pos, short[] args) {
        // Arguments are ignored; only the pending state is set here.
        Game.nextState = 103;
    }
}
