/**
 * Reads and sets the sound and vibration flags held in SoundManager, keeping them exclusive:
 * turning either on turns the other off, and every change is saved through
 * GameEngine.saveSettings.
 */
class SettingsToggles {

    public static int selectedIndex = 0;
    public static boolean confirmed = false;

    public static final boolean isSoundOn() {
        return SoundManager.soundEnabled;
    }

    public static final boolean isVibrationOn() {
        return SoundManager.vibrationEnabled;
    }

    public static final void setSoundOn(boolean enabled) {
        SoundManager.soundEnabled = enabled;
        if (enabled) {
            SoundManager.vibrationEnabled = false;
        }

        GameEngine.saveSettings();
    }

    public static void setVibrationOn(boolean enabled) {
        SoundManager.vibrationEnabled = enabled;
        if (enabled) {
            // Turning vibration on also stops any playing sound.
            SoundManager.soundEnabled = false;
            SoundManager.stopSound();
        }

        GameEngine.saveSettings();
    }
}
