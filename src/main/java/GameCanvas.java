/*
 * On a BlackBerry device this Canvas takes key and trackwheel events from the UiApplication. It
 * translates the listed physical keys through Keypad.key into game key codes and passes presses
 * and releases to KeyInput.handleKey. Visibility changes pause and resume GameEngine. Painting,
 * the Runnable loop, resizing and commands go straight to GameEngine and KeyInput.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import net.rim.device.api.system.Application;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.system.TrackwheelListener;
import net.rim.device.api.ui.Keypad;
import net.rim.device.api.ui.UiApplication;

/**
 * Feeds both the BlackBerry listener callbacks and the Canvas key callbacks into the same
 * keyPressed and keyReleased, so KeyInput sees one stream of key codes.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener, KeyListener, TrackwheelListener {

    /**
     * With these registrations, every BlackBerry key and trackwheel event reaches keyDown, keyUp
     * and the trackwheel methods, alongside the Canvas's own key callbacks.
     */
    public GameCanvas() {
        Application app = UiApplication.getUiApplication();
        app.addKeyListener(this);
        app.addTrackwheelListener(this);
    }

    public void hideNotify() {
        // While GameEngine.ignoreNotify is set, visibility changes neither pause nor resume the
        // engine.
        if (!GameEngine.ignoreNotify) {
            GameEngine.pause(true);
        }
    }

    public void showNotify() {
        if (!GameEngine.ignoreNotify) {
            GameEngine.resume();
        }
    }

    /**
     * Returns false for keys 17 and 18, reporting them as not consumed. Every other key, mapped or
     * not, is reported as consumed, and unmapped keys produce no game code.
     */
    public boolean keyUp(int keyCode, int ignored) {
        switch (Keypad.key(keyCode)) {
            // Key 4098 yields -22 only in state 102 with no message box showing; otherwise it is
            // consumed and produces no game code.
            case 4098:
                if (GameStateMachine.state == 102 && !MessageBox.isActive()) {
                    keyReleased(-22);
                }
                break;
            case 27:
                keyReleased(-22);
                break;
            case 65:
                keyReleased(42);
                break;
            case 81:
                keyReleased(35);
                break;
            case 83:
                keyReleased(52);
                break;
            case 68:
                keyReleased(53);
                break;
            case 70:
                keyReleased(54);
                break;
            case 87:
                keyReleased(49);
                break;
            case 69:
                keyReleased(50);
                break;
            case 82:
                keyReleased(51);
                break;
            case 90:
                keyReleased(55);
                break;
            case 88:
                keyReleased(56);
                break;
            case 67:
                keyReleased(57);
                break;
            case 48:
                keyReleased(48);
                break;
            case 17:
            case 18:
                return false;   // not handled here
            default:
                return true;
        }
        return true;
    }

    public boolean keyDown(int keyCode, int ignored) {
        // Must mirror the mapping in keyUp, or a key mapped only on press would stay down in
        // KeyInput.
        switch (Keypad.key(keyCode)) {
            case 4098:
                if (GameStateMachine.state == 102 && !MessageBox.isActive()) {
                    keyPressed(-22);
                }
                break;
            case 27:
                keyPressed(-22);
                break;
            case 65:
                keyPressed(42);
                break;
            case 81:
                keyPressed(35);
                break;
            case 83:
                keyPressed(52);
                break;
            case 68:
                keyPressed(53);
                break;
            case 70:
                keyPressed(54);
                break;
            case 87:
                keyPressed(49);
                break;
            case 69:
                keyPressed(50);
                break;
            case 82:
                keyPressed(51);
                break;
            case 90:
                keyPressed(55);
                break;
            case 88:
                keyPressed(56);
                break;
            case 67:
                keyPressed(57);
                break;
            case 48:
                keyPressed(48);
                break;
            case 17:
            case 18:
                return false;
            default:
                return true;
        }
        return true;
    }

    /**
     * Status, repeat and character events are left unconsumed, so they produce no game input.
     */
    public boolean keyStatus(int keyCode, int ignored) {
        return false;
    }

    public boolean keyRepeat(int keyCode, int ignored) {
        return false;
    }

    public boolean keyChar(char ch, int status, int time) {
        return false;
    }

    /**
     * Click and unclick send code 53, the same code key 68 produces, so pressing the trackwheel
     * acts as that key.
     */
    public boolean trackwheelClick(int status, int time) {
        keyPressed(53);
        return true;
    }

    /**
     * Rolling is left unconsumed and produces no game input.
     */
    public boolean trackwheelRoll(int amount, int status, int time) {
        return false;
    }

    public boolean trackwheelUnclick(int status, int time) {
        keyReleased(53);
        return true;
    }

    /**
     * Code -8 is dropped on both press and release.
     */
    public void keyPressed(int keyCode) {
        if (keyCode == -8) {
            return;
        }
        KeyInput.handleKey(keyCode, true);
    }

    public void keyReleased(int keyCode) {
        if (keyCode == -8) {
            return;
        }
        // For codes 1, 2, 5 and 6 the release waits 100 ms on the calling thread, so KeyInput keeps
        // them down at least that long after the physical release.
        if (keyCode == 1 || keyCode == 2 || keyCode == 5 || keyCode == 6) {
            RandomUtil.sleep(100L);
        }
        KeyInput.handleKey(keyCode, false);
    }

    /**
     * The launcher is queued with invokeLater, so it runs on the application's event thread rather
     * than on the caller's thread.
     */
    public static void launchMidlet(MIDlet midlet, String url) {
        Application app = UiApplication.getUiApplication();
        app.invokeLater(new PlatformLauncher(midlet, url));
    }

    /**
     * Runs the engine loop on whatever thread starts this Runnable.
     */
    public void run() {
        GameEngine.run();
    }

    public void paint(Graphics graphics) {
        GameEngine.paint(graphics);
    }

    public void commandAction(Command command, Displayable displayable) {
        KeyInput.commandAction(command, displayable);
    }

    /**
     * Screen size changes are passed to GameEngine.resizeBuffer.
     */
    public void sizeChanged(int width, int height) {
        GameEngine.resizeBuffer(width, height);
    }
}
