/**
 * Sound and vibration are exclusive: turning one on turns the other off, and every change is saved
 * at once.
 */
class SettingsToggles {

    public static int selectedIndex = 0;
    public static boolean confirmed = false;

    public static final boolean isSoundOn() {
        return Sound.soundOn;
    }

    public static final boolean isVibrationOn() {
        return Sound.vibrationOn;
    }

    public static final void setSoundOn(boolean enabled) {
        Sound.soundOn = enabled;
        if (enabled) {
            Sound.vibrationOn = false;
        }

        Main.saveSettings();
    }

    public static void setVibrationOn(boolean enabled) {
        Sound.vibrationOn = enabled;
        if (enabled) {
            Sound.soundOn = false;
            // Sounds that are already playing are stopped as well.
            Sound.stopAll();
        }

        Main.saveSettings();
    }
}
