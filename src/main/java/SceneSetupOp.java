/**
 * Script op that reads seven operands. A hud value of 1 refreshes the draw order first; then
 * CombatView starts with w, sceneParam, x and y, and a nonzero h sets clearBackground.
 */
final class SceneSetupOp
{
    public static final void setupScene(final Actor actor, int i, final short[] aIScriptCode)
    {
        short header = aIScriptCode[i++];
        short sceneParam = aIScriptCode[i++];
        short x = aIScriptCode[i++];
        short y = aIScriptCode[i++];
        short w = aIScriptCode[i++];
        short h = aIScriptCode[i++];
        short hud = aIScriptCode[i++];

        //is hud enabled?
        if( hud == 1 ) 
        {
            CharacterManager.updateDrawOrder();
        }
        CombatView.startWithSteps(0, w, sceneParam, x, y);
        CombatView.clearBackground = h != 0;
    }
}
