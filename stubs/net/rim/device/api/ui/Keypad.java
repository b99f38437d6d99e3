// Stand-in for the BlackBerry device API (no registry serves it). Here a key code is the key's
// character itself ('A' = 65, Escape = 27), so key() hands it back unchanged.
package net.rim.device.api.ui;

public final class Keypad {
    public static int key(int keyCode) {
        return keyCode;
    }
}
