// Stand-in for the BlackBerry device API (no registry serves it): the key callbacks GameCanvas implements.
package net.rim.device.api.system;

public interface KeyListener {
    boolean keyChar(char ch, int status, int time);

    boolean keyDown(int keyCode, int time);

    boolean keyRepeat(int keyCode, int time);

    boolean keyStatus(int keyCode, int time);

    boolean keyUp(int keyCode, int time);
}
