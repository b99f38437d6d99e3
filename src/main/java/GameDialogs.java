/*
 * Shows a modal message panel through MessageHud and TextScroller and turns soft-key presses into
 * queued game actions. Both show methods reuse one window id, allocated on first use. Each slides
 * the panel in, starts the text and sets two key labels; they differ only in where params comes
 * from. update advances the panel and text on every call. Once the panel is idle, it queues the
 * action in params[2] for the left soft key or params[4] for the right.
 */
import javax.microedition.lcdui.Graphics;

public class GameDialogs{

    static int windowId = -1;
    /**
     * Dialog layout read here: [1] text id, [2] left action, [3] and [5] label ids, [4] right
     * action, and [6], where 1 passes true as the fifth startText argument.
     */
    static int[] params;


    //-- update / animation -------------------------------------------------
    static void update(int delta) {

        MessageHud.update(delta);
        TextScroller.updateText(delta);
        
        // Soft keys are polled only while MessageHud is idle.
        if(!isBusy()){
            
            
            final boolean softLeft = KeyInput.isHeld(8388608);
            final boolean softRight = KeyInput.isHeld(16777216);

            if( (!softLeft && !softRight) ) {
                return;
            }

            // 1000 marks a soft key without an action
            if( softLeft && params[2] != 1000 ){
                // When both keys are held, the left one wins.
                GameManager.queueAction(params[2]);
            }else if( softRight && params[4] != 1000 ) {
                GameManager.queueAction(params[4]);
            }
        }
    }

    static void render(Graphics g){
        MessageHud.render(g);
        TextScroller.paintText(g);
    }


    //-- dialog handling
    static void showDialog(int[] dialogParams){

        if(windowId == -1){
            windowId = RectPool.allocateId();
        }

        params = dialogParams;
        MessageHud.slideIn();
        MessageHud.showMessage(-1);

        MessageHud.layoutPanel(windowId, false);
        String text = null;

        // This one text id is a template filled with six values. The last value holds an extra
        // build tag and string only when cheats are enabled; otherwise it is an empty string.
        if(params[1] == 570360337){

            text = StringUtil.formatTemplate(ResourceLoader2.getString(570360337),
                                                    new String[]{ResourceLoader2.getString(570360074),
                                                                GameEngine.version,
                                                                ResourceLoader2.getString(570360085),
                                                                ResourceLoader2.getString(570360078),
                                                                ResourceLoader2.getString(570360079),
                                                                GameEngine.cheatsEnabled ?
                                                                    "$Name: COD6_20090909-2200_J $\n\n" + 
                                                                    ResourceLoader2.getString(570360111) :
                                                                ""});
        }else{
            text = ResourceLoader2.getString(params[1]); 
        }

        TextScroller.startText(text, 
                                windowId, 
                                false, 
                                false, 
                                params[6] == 1,
                                 false);
        MessageHud.setLabels(params[5], params[3]);
        MessageHud.layoutLabels(false);
    }

    /**
     * Picks a label key from an option id: 1001 or anything below 1000 gives 570360107, while 1000
     * and values above 1001 give 570360106. For example, 5 gives 570360107.
     */
    static int messageKeyFor(int optionId){

        int keyId = 0;

        if(optionId == 1001 || optionId < 1000){
            keyId = 570360107;
        }else{
            keyId = 570360106;
        }

        return keyId;
    }

    static void showText(String text, int leftOption, int rightOption ){

        if( windowId == -1 ){
            windowId = RectPool.allocateId();
        }

        // Only indices 0 to 5 exist here; update reads just [2] and [4], and this path never reads
        // index 6.
        params = new int[6];
  
        params[0] = 0;
        params[1] = -1;
        params[2] = leftOption;
        params[3] = -1;
        params[4] = rightOption;
        params[5] = -1;
        
        MessageHud.slideIn();
        MessageHud.showMessage(-1);

        MessageHud.layoutPanel(windowId, false);

        TextScroller.startText(text, windowId, false, false, true, false); 
        int keyId = messageKeyFor(leftOption);
        int rightKeyId = messageKeyFor(rightOption);
        // The right label goes first, the same argument order showDialog uses when it passes
        // params[5] before params[3].
        MessageHud.setLabels(rightKeyId, keyId);
        MessageHud.layoutLabels(false);
    }

    public static boolean isBusy() 
    {
        return !MessageHud.isIdle();
    }

    public static void close() 
    {
        // Only slides the panel out; params and windowId are kept.
        MessageHud.slideOut();
    }

};
