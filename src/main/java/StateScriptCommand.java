/**
 * Script command that ignores its arguments and sets GameController.returnCode to 104.
 */
final class StateScriptCommand {
	
	public static final void execute(Actor entity, int offset, short[] args) {
		GameController.returnCode = 104;
	}

}
