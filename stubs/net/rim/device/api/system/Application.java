// Stand-in for the BlackBerry device API (no registry serves it): only what GameCanvas calls.
// The emulator delivers keys through Canvas.keyPressed/keyReleased; this application only keeps
// the listeners it is given and runs invokeLater tasks on a thread of their own.
package net.rim.device.api.system;

import java.util.Vector;

public class Application {
    private final Vector listeners = new Vector();

    public void addKeyListener(KeyListener listener) {
        listeners.addElement(listener);
    }

    public void addTrackwheelListener(TrackwheelListener listener) {
        listeners.addElement(listener);
    }

    public void invokeLater(Runnable task) {
        new Thread(task).start();
    }
}
