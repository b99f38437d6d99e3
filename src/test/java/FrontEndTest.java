/*
 * Drives the packaged MIDlet through Emu in the headless emulator. Each test starts a MIDlet with
 * its own JAD properties, moves through the pages by pressing keys on the canvas, and then checks
 * game statics read by reflection. Pages are GameManager.currentPage values, and states are
 * GameStateMachine.state values. The @After method ends each game loop, so the MIDlets of
 * different tests do not run together. The two tests that use startKeepingRecords share record
 * stores on disk between their two starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;

/** The MIDlet from its start to the main menu and the menu jobs, run in the emulator. */
public class FrontEndTest {
    /**
     * Key 53 is the MIDP code for the 5 digit, which the menus take as select.
     */
    static final int SELECT = 53, UP = -1, DOWN = -2;
    Emu emu;

    @After
    public void stop() throws Exception {
        // emu stays null when Emu.start threw, and then there is no loop to end.
        if (emu != null) {
            emu.stop();
        }
    }

    void toMainMenu() throws Exception {
        emu.toMainMenu();
        assertEquals(1, emu.getInt("GameManager", "currentPage"));
    }

    /** From the main menu, moves down n rows and selects. */
    void choose(int n) throws Exception {
        // Counts rows from the top, which assumes the main menu's selection is on its first row.
        for (int i = 0; i < n; i++) {
            emu.press(DOWN);
        }
        emu.press(SELECT);
        // Gives the old list time to slide out, because GameManager opens the next page only once
        // the list has stopped animating.
        Thread.sleep(600);
        emu.settle();
    }

    @Test
    public void startShowsSoundPromptThenSplashAndMainMenu() throws Exception {
        emu = Emu.start();
        assertTrue(emu.waitFor("GameStateMachine", "state", 12, 5000));
        // Full screen, so the soft buttons reach the canvas as keys; the game draws over all of it.
        DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
        assertTrue(display.isFullScreenMode());
        assertEquals(display.getFullHeight(), emu.getInt("GameEngine", "screenHeight"));
        // Page 0 is the sound prompt. Pressing down and then select picks sound on, as the
        // soundEnabled check confirms.
        assertTrue(emu.waitFor("GameManager", "currentPage", 0, 5000));
        emu.settle();
        emu.press(DOWN);
        emu.press(SELECT);
        assertTrue((Boolean) emu.get("SoundManager", "soundEnabled"));
        // The splash runs about 4 s unless a key skips it.
        assertTrue(emu.waitFor("GameManager", "currentPage", 11, 5000));
        emu.press(SELECT);
        assertTrue(emu.waitFor("GameManager", "currentPage", 16, 3000));
        toMainMenu();
        // A sound that was not prefetched gets a player of its own, closed when it stops.
        emu.call("SoundManager", "playSound", 0x0B0001DB, false);
        Object player = emu.get("SoundManager", "currentPlayer");
        emu.call("SoundManager", "stopSound");
        // In MMAPI, state 0 is CLOSED, so the player was closed by stopSound.
        assertEquals(0, emu.loader.loadClass("javax.microedition.media.Player").getMethod("getState").invoke(player));
    }

    @Test
    public void noSoundPropertySkipsThePromptWithSoundOff() throws Exception {
        emu = Emu.start("Glu-No-Sound", "true");
        assertTrue(emu.waitFor("GameStateMachine", "state", 12, 5000));
        // For two seconds the sound prompt (page 0) never appears when Glu-No-Sound is set.
        for (int i = 0; i < 20; i++) {
            assertTrue(emu.getInt("GameManager", "currentPage") != 0);
            Thread.sleep(100);
        }
        toMainMenu();
        assertFalse((Boolean) emu.get("SoundManager", "soundEnabled"));
    }

    @Test
    public void languageListPicksTheLanguageOfTheMenus() throws Exception {
        emu = Emu.start("Glu-Locale", "multi");
        assertTrue(emu.waitFor("GameStateMachine", "state", 3, 5000));
        emu.press(DOWN);
        // One press down moves the language list to index 1, and the French menu text checked
        // below comes from that choice.
        assertEquals(1, emu.getInt("ResourceLoader2", "currentIndex"));
        emu.press(SELECT);
        assertTrue(emu.waitFor("GameStateMachine", "state", 12, 5000));
        assertEquals("Jouer", emu.call("ResourceLoader2", "getString", 0x21FF010B));
    }

    @Test
    public void vibrationToggleIsSavedAndRestoredAtTheNextStart() throws Exception {
        emu = Emu.startKeepingRecords("Glu-No-Sound", "true");
        toMainMenu();
        // Deletes store 0 and reloads settings, so the toggle starts from the settings used when
        // no store is saved. One press of select must then leave vibration on.
        emu.call("SaveStore", "deleteStore", 0);
        emu.call("GameEngine", "loadSettings");
        choose(1);
        assertEquals(3, emu.getInt("GameManager", "currentPage"));
        // Without sound the settings list has no sound row: vibration comes first.
        emu.press(SELECT);
        Thread.sleep(300);
        assertTrue((Boolean) emu.get("SoundManager", "vibrationEnabled"));
        emu.stop();
        // The second start reads the file record stores that the first start left behind.
        emu = Emu.startKeepingRecords("Glu-No-Sound", "true");
        toMainMenu();
        assertTrue((Boolean) emu.get("SoundManager", "vibrationEnabled"));
        // Deletes store 0 again so that later runs do not inherit this setting.
        emu.call("SaveStore", "deleteStore", 0);
    }

    @Test
    public void helpAndAboutPagesOpen() throws Exception {
        emu = Emu.start("Glu-No-Sound", "true", "MIDlet-Version", "2.3.4");
        toMainMenu();
        choose(2);
        assertEquals(6, emu.getInt("GameManager", "currentPage"));
        // Key code -7 leaves the help page and returns to the main menu.
        emu.press(-7);
        assertTrue(emu.waitFor("GameManager", "currentPage", 1, 3000));
        choose(3);
        assertEquals(5, emu.getInt("GameManager", "currentPage"));
        // Matches the MIDlet-Version property passed to start.
        assertEquals("2.3.4", emu.get("GameEngine", "version"));
        // A line broken at a word records the width of its own text only.
        Object font = emu.get("GameManager", "hintFont");
        int width = (Integer) font.getClass().getMethod("stringWidth", String.class).invoke(font, "ab c");
        // A width of one more than "ab c" cannot hold "ab cd", which forces a break at the space.
        char[][] lines = (char[][]) font.getClass().getMethod("wrapText", String.class, int.class).invoke(font, "ab cd", width + 1);
        assertEquals(font.getClass().getMethod("stringWidth", String.class).invoke(font, "ab"), (int) lines[3][0]);
    }

    @Test
    public void resetProgressDeletesTheProgressStore() throws Exception {
        emu = Emu.start("Glu-No-Sound", "true");
        toMainMenu();
        // Saves level 3 so that record 1 exists. The reset must remove it, through action 1011 and
        // SaveStore.deleteStore(1).
        emu.call("SaveStore", "writeRecord", 1, 1, new byte[] {3});
        choose(1);
        // The second settings row opens the confirm page 14. Select on that page then returns to
        // page 1.
        emu.press(DOWN);
        emu.press(SELECT);
        assertTrue(emu.waitFor("GameManager", "currentPage", 14, 3000));
        emu.settle();
        emu.press(SELECT);
        assertTrue(emu.waitFor("GameManager", "currentPage", 1, 3000));
        assertFalse((Boolean) emu.call("SaveStore", "hasSavedData", 1));
    }

    @Test
    public void exitConfirmEndsTheMidlet() throws Exception {
        emu = Emu.start("Glu-No-Sound", "true");
        toMainMenu();
        choose(4);
        assertEquals(8, emu.getInt("GameManager", "currentPage"));
        // The question fits its window, so no room is kept for more-text arrows.
        assertFalse((Boolean) emu.get("TextScroller", "hasMoreArrows"));
        // Key -6 confirms. Action 1001 changes to state 11, and loopThread becoming null shows
        // that the game loop has ended.
        emu.press(-6);
        assertTrue(emu.waitFor("GameStateMachine", "state", 11, 3000));
        assertTrue(emu.waitFor("GameEngine", "loopThread", null, 3000));
    }

    @Test
    public void hidePausesAndShowResumesUnlessIgnored() throws Exception {
        emu = Emu.start("Glu-No-Sound", "true");
        assertTrue(emu.waitFor("GameStateMachine", "state", 12, 5000));
        Object canvas = emu.get("GameEngine", "canvas");
        canvas.getClass().getMethod("hideNotify").invoke(canvas);
        assertTrue((Boolean) emu.get("GameEngine", "paused"));
        canvas.getClass().getMethod("showNotify").invoke(canvas);
        assertFalse((Boolean) emu.get("GameEngine", "paused"));
        emu.stop();
        // With Glu-Ignore-Notify set, hideNotify leaves paused clear.
        emu = Emu.start("Glu-No-Sound", "true", "Glu-Ignore-Notify", "true");
        assertTrue(emu.waitFor("GameStateMachine", "state", 12, 5000));
        canvas = emu.get("GameEngine", "canvas");
        canvas.getClass().getMethod("hideNotify").invoke(canvas);
        assertFalse((Boolean) emu.get("GameEngine", "paused"));
    }

    @Test
    public void cheatCodeOnAboutPageNeedsTheCheatsProperty() throws Exception {
        int[] code = {55, 51, 55, 55, 51, 55, 55};
        emu = Emu.start("Glu-No-Sound", "true");
        toMainMenu();
        choose(3);
        // GameManager.update checks the code only when cheatsEnabled is set, so without
        // Glu-Cheats-Enable these presses leave debugMode off.
        for (int k : code) {
            emu.press(k);
        }
        assertFalse((Boolean) emu.get("GameController", "debugMode"));
        emu.stop();
        emu = Emu.start("Glu-No-Sound", "true", "Glu-Cheats-Enable", "true");
        toMainMenu();
        choose(3);
        for (int k : code) {
            emu.press(k);
        }
        assertTrue((Boolean) emu.get("GameController", "debugMode"));
    }

    @Test
    public void volumeKeyRaisesTheVolume() throws Exception {
        emu = Emu.start("Glu-No-Sound", "true", "Glu-Sound-Volume-Initial", "50",
                "Glu-Key-Trans", "-36 " + Integer.MIN_VALUE);
        toMainMenu();
        emu.press(-36);
        assertEquals(60, emu.getInt("SoundManager", "volume"));
    }
}
