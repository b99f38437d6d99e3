/**
 * Sound events sent by game commands: each one plays its sound and, when it does not loop, also
 * vibrates. SoundManager skips either part while the matching setting is off.
 */
public class TimedEventQueue {

    public static void playSound(int soundId, boolean looping) {
        SoundManager.playSound(soundId, looping);
        if (!looping) {
            // Vibrates for 800 ms.
            SoundManager.vibrate(800);
        }
    }

    public static void stopSound() {
        SoundManager.stopSound();
    }
}
