final class StateScriptCommand {
	
	/**
	 * Ignores the entity and its arguments and only requests state 104.
	 */
	public static final void execute(Entity entity, int offset, short[] args) {
		LevelManager.nextState = 104;
	}

}
