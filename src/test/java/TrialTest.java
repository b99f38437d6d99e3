/*
 * Runs the MIDlet in MicroEmulator with JAD properties that turn on trial mode (Glu-Wap-Type 2)
 * and checks the play, time and game limits, the buy and upsell links and the BlackBerry key
 * mapping. trial builds the property list, clearStores empties the progress and trial stores, and
 * playTrial goes from the main menu through the limits page into level 0. watchPlatform puts a
 * proxy behind MIDletBridge that fills urls and sets destroyed, which the test thread reads
 * afterwards. keepRecords must be set before trial is called.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The trial limits, the buy and upsell links and the BlackBerry keys, run in the emulator. */
public class TrialTest {
    /**
     * Key codes passed to emu.press; the two soft-key constants pick the left and right soft-key
     * actions of a page.
     */
    static final int SELECT = 53, DOWN = -2, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Set in the JAD and compared with the URL the MIDlet asks the platform to open.
     */
    static final String DEMO_URL = "http://example.com/buy", UPSELL_URL = "http://example.com/more";
    Emu emu;
    /**
     * A Vector and a volatile flag, since the proxy may write them from a thread other than the
     * test's while the test thread reads them.
     */
    final List<String> urls = new Vector<String>();
    volatile boolean destroyed;

    @After
    public void stop() throws Exception {
        if (emu != null) {
            emu.stop();
        }
    }

    /** Starts on a JAD with trial mode (wap type 2) and the given extra properties. */
    Emu trial(String... props) throws Exception {
        // Extra properties come as name, value pairs after the eight fixed entries: props
        // ("Glu-Demo-Play-Limit", "1") give a ten-element array.
        String[] all = new String[props.length + 8];
        String[] base = {"Glu-No-Sound", "true", "Glu-Wap-Type", "2", "Glu-Demo-Enabled", "true", "Glu-Demo-URL", DEMO_URL};
        System.arraycopy(base, 0, all, 0, 8);
        System.arraycopy(props, 0, all, 8, props.length);
        // keepRecords is read on every call, so a test sets it before its first trial call and it
        // still holds for the restart.
        return keepRecords ? Emu.startKeepingRecords(all) : Emu.start(all);
    }

    /** Set by a test whose record stores must outlive a restart. */
    boolean keepRecords;

    /**
     * Records the URLs the MIDlet hands to platformRequest and whether it ended; every other call
     * goes on to the emulator.
     */
    private void watchPlatform() {
        // The current emulator is kept so the proxy can forward calls to it.
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        // platformRequest is recorded and answered with false; the real emulator
                        // never sees it.
                        if (m.getName().equals("platformRequest")) {
                            urls.add((String) args[0]);
                            return false;
                        }
                        // notifyDestroyed is noted and then forwarded like any other call.
                        if (m.getName().equals("notifyDestroyed")) {
                            destroyed = true;
                        }
                        return m.invoke(real, args);
                    }
                }));
    }

    /** Clears the progress and trial stores left by earlier runs and reads the settings again. */
    private void clearStores() throws Exception {
        // Deleting stores 1 and 2 and calling loadSettings makes the engine read its counts again
        // from empty stores: with a play limit of 1, demoPlayCount is then 1.
        assertTrue(emu.waitFor("GameStateMachine", "state", 12, 5000));
        emu.call("SaveStore", "deleteStore", 1);
        emu.call("SaveStore", "deleteStore", 2);
        emu.call("GameEngine", "loadSettings");
    }

    private void toMainMenu() throws Exception {
        emu.toMainMenu();
        assertEquals(1, emu.getInt("GameManager", "currentPage"));
    }

    /** From the main menu, moves down n rows and selects, then waits for the page. */
    private void choose(int n, int page) throws Exception {
        // choose(0, page) moves no rows and selects the row the cursor is on.
        for (int i = 0; i < n; i++) {
            emu.press(DOWN);
        }
        emu.press(SELECT);
        assertTrue(emu.waitFor("GameManager", "currentPage", page, 3000));
        emu.settle();
    }

    /** Trial main menu: buy (0), play (1). Play shows the limits (-7); its left soft key (1012) starts level 0. */
    private void playTrial() throws Exception {
        toMainMenu();
        // Row 1 is play; in the trial it first shows page -7 with the limits.
        choose(1, -7);
        emu.press(LEFT_SOFT);
        // The level has up to 15 s to reach state 102 and must start at stage 0.
        assertTrue(emu.waitFor("GameStateMachine", "state", 102, 15000));
        assertEquals(0, emu.getInt("InputLock", "stageIndex"));
    }

    /** Closes the level's briefing. */
    private void closeBriefing() throws Exception {
        // Presses SELECT at most 20 times while the message box is open; the assertion fails if it
        // never closes.
        for (int i = 0; i < 20 && (Boolean) emu.call("MessageBox", "isActive"); i++) {
            emu.press(SELECT);
        }
        assertFalse((Boolean) emu.call("MessageBox", "isActive"));
    }

    @Test
    public void playLimitUsesOnePlayPerGameAndThenShowsTheTrialOverPage() throws Exception {
        keepRecords = true;
        emu = trial("Glu-Demo-Play-Limit", "1");
        clearStores();
        assertEquals(1, emu.getInt("GameEngine", "demoPlayCount"));
        playTrial();
        // Starting the level spends the one play: record 1 of store 2 now holds 0.
        assertEquals(0, ((byte[]) emu.call("SaveStore", "readRecord", 2, 1))[0]);
        // Record store 2 keeps the count across a restart.
        emu.stop();
        emu = trial("Glu-Demo-Play-Limit", "1");
        assertTrue(emu.waitFor("GameStateMachine", "state", 12, 5000));
        // The records survived the restart, so the count read at startup is still 0.
        assertEquals(0, emu.getInt("GameEngine", "demoPlayCount"));
        toMainMenu();
        // With no plays left, play leads to page -6 instead of the limits page.
        choose(1, -6);
        Thread.sleep(1000);
        assertEquals(-6, emu.getInt("GameManager", "currentPage"));
        // A second later the page is still -6 and the state below 100, so no level has started.
        assertTrue(emu.getInt("GameStateMachine", "state") < 100);
        // Its back key returns to the main menu.
        emu.press(RIGHT_SOFT);
        assertTrue(emu.waitFor("GameManager", "currentPage", 1, 3000));
        // Deleting store 2 keeps the spent play out of later runs that keep records.
        emu.call("SaveStore", "deleteStore", 2);
    }

    @Test
    public void timeLimitCountsOnlyWhilePlayingThenEndsOnTheTimeUpPage() throws Exception {
        emu = trial("Glu-Demo-Time-Limit", "2");
        clearStores();
        playTrial();
        // The briefing is a message box: no play time passes behind it.
        Thread.sleep(1000);
        assertEquals(0, emu.getInt("GameEngine", "demoTimeUsed"));
        closeBriefing();
        Thread.sleep(500);
        // Half a second of play after the briefing raises demoTimeUsed above 0.
        assertTrue(emu.getInt("GameEngine", "demoTimeUsed") > 0);
        // When the 2-unit limit runs out the game shows page -8 in state 15, and demoTimeUsed is
        // back to 0.
        assertTrue(emu.waitFor("GameManager", "currentPage", -8, 5000));
        assertTrue(emu.waitFor("GameStateMachine", "state", 15, 1000));
        assertEquals(0, emu.getInt("GameEngine", "demoTimeUsed"));
    }

    @Test
    public void gameLimitEndsTheTrialOnTheNextLevelPath() throws Exception {
        emu = trial("Glu-Demo-Game-Limit", "1");
        clearStores();
        playTrial();
        closeBriefing();
        // The player (actor 1) is put on the exit and moves: the first overlap wins the level.
        Object player = emu.call("Actor", "getUnit", 1);
        // 568 and 296 px are shifted by 10 bits into map units, the exit position that LevelTest's
        // reachExit walks to.
        player.getClass().getMethod("setMapX", int.class).invoke(player, 568 << 10);
        player.getClass().getMethod("setMapY", int.class).invoke(player, 296 << 10);
        // Presses -4 up to ten times and stops once page 13 shows; the waitFor after the loop
        // fails if it never does.
        for (int i = 0; i < 10 && emu.getInt("GameManager", "currentPage") != 13; i++) {
            emu.press(-4);
        }
        assertTrue(emu.waitFor("GameManager", "currentPage", 13, 5000));
        emu.settle();
        // Next level (1010) is the complete page's left soft key.
        emu.press(LEFT_SOFT);
        // With a game limit of 1, choosing the next level ends the trial on page -8 in state 15
        // instead of loading level 1: stageIndex stays 0 and store 1 holds no progress.
        assertTrue(emu.waitFor("GameManager", "currentPage", -8, 5000));
        assertTrue(emu.waitFor("GameStateMachine", "state", 15, 1000));
        assertEquals(0, emu.getInt("InputLock", "stageIndex"));
        assertFalse((Boolean) emu.call("SaveStore", "hasSavedData", 1));
    }

    @Test
    public void buyActionOpensTheDemoUrlAndEndsTheMidlet() throws Exception {
        emu = trial("Glu-Demo-Play-Limit", "3");
        clearStores();
        watchPlatform();
        toMainMenu();
        // Play first shows the limits; its back key returns to the menu.
        choose(1, -7);
        emu.press(RIGHT_SOFT);
        assertTrue(emu.waitFor("GameManager", "currentPage", 1, 3000));
        emu.settle();
        // Key -1 moves the cursor off the play row; choose(0, -5) then selects the current row and
        // waits for page -5.
        emu.press(-1);
        choose(0, -5);
        emu.press(LEFT_SOFT);
        // The left soft key ends the game loop, so loopThread becomes null within 3 s.
        assertTrue(emu.waitFor("GameEngine", "loopThread", null, 3000));
        // Waits at most 50 times 20 ms, 1 s in all, for notifyDestroyed to reach the proxy.
        for (int i = 0; i < 50 && !destroyed; i++) {
            Thread.sleep(20);
        }
        // Only the first recorded URL is compared; an empty list gives null and fails the check.
        assertEquals(DEMO_URL, urls.isEmpty() ? null : urls.get(0));
        assertTrue(destroyed);
    }

    @Test
    public void moreGamesBlinksAndOpensTheUpsellUrl() throws Exception {
        // No demo properties here, so there is no buy row and row 1 is more games.
        emu = Emu.start("Glu-No-Sound", "true", "Glu-Wap-Type", "2", "Glu-Upsell-Enabled", "true",
                "Glu-Upsell-URL", UPSELL_URL);
        watchPlatform();
        toMainMenu();
        boolean on = false, off = false;
        // Samples blinkOn 40 times 25 ms apart, about 1 s, and needs both true and false seen.
        for (int i = 0; i < 40; i++) {
            boolean blink = (Boolean) emu.get("GameStateMachine", "blinkOn");
            on |= blink;
            off |= !blink;
            Thread.sleep(25);
        }
        assertTrue(on && off);
        // Without the trial the menu is play (0), more games (1).
        choose(1, -4);
        emu.press(LEFT_SOFT);
        assertTrue(emu.waitFor("GameEngine", "loopThread", null, 3000));
        for (int i = 0; i < 50 && !destroyed; i++) {
            Thread.sleep(20);
        }
        assertEquals(UPSELL_URL, urls.isEmpty() ? null : urls.get(0));
        assertTrue(destroyed);
    }

    @Test
    public void withoutWapTypeTwoNoTrialItemShowsAndNothingIsLimited() throws Exception {
        // Wap type 1 with every demo and upsell option set: none of them may take effect.
        emu = Emu.start("Glu-No-Sound", "true", "Glu-Wap-Type", "1", "Glu-Demo-Enabled", "true",
                "Glu-Demo-Play-Limit", "1", "Glu-Demo-Time-Limit", "1", "Glu-Upsell-Enabled", "true");
        clearStores();
        toMainMenu();
        // Play, settings, help, about, exit.
        assertEquals(5, emu.getInt("MenuList", "itemCount"));
        // blinkOn stays false when no upsell row shows.
        assertFalse((Boolean) emu.get("GameStateMachine", "blinkOn"));
        // SELECT on the first row starts level 0 without a limits page.
        emu.press(SELECT);
        assertTrue(emu.waitFor("GameStateMachine", "state", 102, 15000));
        closeBriefing();
        Thread.sleep(1500);
        // 1.5 s into play, past the 1-unit time limit, the game is still in state 102,
        // demoTimeUsed is 0 and store 2 holds no data.
        assertEquals(102, emu.getInt("GameStateMachine", "state"));
        assertEquals(0, emu.getInt("GameEngine", "demoTimeUsed"));
        assertFalse((Boolean) emu.call("SaveStore", "hasSavedData", 2));
    }

    @Test
    public void blackBerryLettersEscapeAndTrackwheelBecomeKeypadCodes() throws Exception {
        emu = Emu.start("Glu-No-Sound", "true");
        assertTrue(emu.waitFor("GameStateMachine", "state", 12, 5000));
        emu.set("GameEngine", "paused", true);
        Thread.sleep(200);
        Object canvas = emu.get("GameEngine", "canvas");
        Method down = canvas.getClass().getMethod("keyDown", int.class, int.class);
        Method up = canvas.getClass().getMethod("keyUp", int.class, int.class);
        // Each pair is a key character and the keypad code it must map to: 'D' gives 53, the same
        // code as SELECT, and character 27 gives -22.
        int[][] keys = {{'W', 49}, {'E', 50}, {'R', 51}, {'S', 52}, {'D', 53}, {'F', 54}, {'Z', 55}, {'X', 56},
            {'C', 57}, {'A', 42}, {'Q', 35}, {'0', 48}, {27, -22}};
        for (int[] k : keys) {
            // Clearing lastMapped before each call keeps a value left by an earlier key from
            // passing the check.
            emu.set("KeyInput", "lastMapped", 0);
            // keyDown and keyUp must both return true and both map the character to the same code.
            assertTrue((Boolean) down.invoke(canvas, k[0], 0));
            assertEquals(k[1], emu.getInt("KeyInput", "lastMapped"));
            emu.set("KeyInput", "lastMapped", 0);
            assertTrue((Boolean) up.invoke(canvas, k[0], 0));
            assertEquals(k[1], emu.getInt("KeyInput", "lastMapped"));
        }
        // The trackwheel click holds 5 until it is released.
        emu.set("KeyInput", "activeKeys", 0);
        canvas.getClass().getMethod("trackwheelClick", int.class, int.class).invoke(canvas, 0, 0);
        assertEquals(53, emu.getInt("KeyInput", "lastMapped"));
        // The click must leave 53's bit, from toKeyMask, set in activeKeys until trackwheelUnclick
        // clears it back to 0.
        assertTrue((Boolean) emu.call("KeyInput", "isPressed", emu.call("KeyInput", "toKeyMask", 53)));
        canvas.getClass().getMethod("trackwheelUnclick", int.class, int.class).invoke(canvas, 0, 0);
        assertEquals(0, emu.getInt("KeyInput", "activeKeys"));
    }
}
