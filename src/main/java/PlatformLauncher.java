/*
 * A Runnable that asks the MIDlet to open its URL, ignoring any exception. It then stops and
 * releases all sound and ends the MIDlet.
 */
import javax.microedition.midlet.MIDlet;

class PlatformLauncher implements Runnable {
    private final MIDlet midlet;
    private final String url;

    PlatformLauncher(MIDlet midlet, String url) {
        this.midlet = midlet;
        this.url = url;
    }

    public void run() {
        try {
            this.midlet.platformRequest(this.url);
        } catch (Exception e) {
        }

        SoundManager.stopSound();
        SoundManager.releaseAll();
        this.midlet.notifyDestroyed();
    }
}
