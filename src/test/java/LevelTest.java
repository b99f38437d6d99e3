/*
 * Drives the game through an Emu emulator from the main menu into level 0 and checks movement,
 * camera scrolling, combat, the HUD, losing, winning, level select, the pause menu and the debug
 * keys. Each test starts a fresh emulator with toMainMenu, and the @After method stops it. Helpers
 * reach game classes by name through Emu's get, set and call, or by reflection on the objects
 * these return. key and hold call the canvas directly, so a key can stay down while the test
 * sleeps or polls. Map positions are fixed point with 10 fraction bits, so n px is n << 10.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Playing a level from the main menu: load, move, fight, lose, win, level select, pause, debug keys. */
public class LevelTest {
    /**
     * Key codes passed as they are to the canvas's keyPressed and keyReleased or to emu.press; the
     * two soft-key constants pick the left and right soft-key actions of a page.
     */
    static final int SELECT = 53, DOWN = -2, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    Emu emu;

    @After
    public void stop() throws Exception {
        // A test can fail before toMainMenu sets emu, so there may be nothing to stop.
        if (emu != null) {
            emu.stop();
        }
    }

    void toMainMenu() throws Exception {
        toMainMenu(false);
    }

    /** Starts the MIDlet and presses select through the splash and intro until the main menu shows. */
    void toMainMenu(boolean keepRecords) throws Exception {
        // startKeepingRecords keeps the record stores across a stop and a new start, which the
        // level-select test needs for its saved progress; every other test starts with Emu.start.
        emu = keepRecords ? Emu.startKeepingRecords("Glu-No-Sound", "true") : Emu.start("Glu-No-Sound", "true");
        emu.toMainMenu();
        ready(1);
    }

    /** Waits until page shows and takes keys: its text or rows have slid in. */
    void ready(int page) throws Exception {
        assertTrue(emu.waitFor("GameManager", "currentPage", page, 5000));
        emu.settle();
    }

    void key(int code, boolean down) throws Exception {
        Object canvas = emu.get("GameEngine", "canvas");
        // Calls keyPressed or keyReleased by reflection, so press and release are separate calls
        // and the key stays down for as long as the caller waits between them.
        canvas.getClass().getMethod(down ? "keyPressed" : "keyReleased", int.class).invoke(canvas, code);
    }

    /** Holds a key for ms. */
    void hold(int code, long ms) throws Exception {
        key(code, true);
        Thread.sleep(ms);
        key(code, false);
        // The pause after the release gives the game time to see the key go up before the caller
        // reads positions or presses again.
        Thread.sleep(100);
    }

    /** Presses a key and records every game state seen until state last. */
    List<Integer> statesUntil(int code, int last) throws Exception {
        List<Integer> seen = new ArrayList<Integer>();
        key(code, true);
        // Polls in a tight loop for at most 5 s; if last never shows, the list is returned anyway
        // and the caller's check on its tail fails.
        long end = System.currentTimeMillis() + 5000;
        while (!seen.contains(last) && System.currentTimeMillis() < end) {
            int state = emu.getInt("GameStateMachine", "state");
            // Records a state only when it differs from the last one recorded, so polls that see
            // 101, 101, 102 give [101, 102]; a state that starts and ends between two polls never
            // shows.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != state) {
                seen.add(state);
            }
        }
        key(code, false);
        return seen;
    }

    /** From the main menu with no progress: Play, then a key closes the briefing. */
    void play() throws Exception {
        emu.press(SELECT);
        // State 102 comes with the briefing message box open; the 300 ms wait lets it take keys
        // before SELECT closes it.
        assertTrue(emu.waitFor("GameStateMachine", "state", 102, 5000));
        Thread.sleep(300);
        emu.press(SELECT);
        assertFalse((Boolean) emu.call("MessageBox", "isActive"));
        // Level 0 then plays a scene and a dialog: a key skips the one and pages through the other.
        Thread.sleep(400);
        emu.press(SELECT);
        // PanelFrame turns visible when the dialog opens; each SELECT below turns a page, at most
        // 5 times while CombatView is active, and the check after the loop fails if the dialog is
        // still open.
        assertTrue(Emu.until(() -> (Boolean) emu.get("PanelFrame", "visible"), 5000));
        for (int i = 0; i < 5 && (Boolean) emu.get("CombatView", "active"); i++) {
            emu.press(SELECT);
        }
        assertFalse((Boolean) emu.get("CombatView", "active"));
    }

    Object actor(int index) throws Exception {
        // The tests use index 1 as the player and index 2 as level 0's first enemy.
        return emu.call("Actor", "getUnit", index);
    }

    int get(Object actor, String method) throws Exception {
        return (Integer) actor.getClass().getMethod(method).invoke(actor);
    }

    int slot(Object actor, int type) throws Exception {
        // findSlot gives -1 when the actor has no component of that type.
        return (Integer) actor.getClass().getMethod("findSlot", int.class).invoke(actor, type);
    }

    int health(Object actor) throws Exception {
        // Reads the current value of the component of type 15; the player starts level 0 with 8,
        // as the retry and god-mode tests assert.
        return (Integer) emu.call("UnitStatHelper", "getCurrent", slot(actor, 15));
    }

    /** Puts the player at (x, y) px. */
    void teleport(int x, int y) throws Exception {
        Object player = actor(1);
        // Shifting by 10 turns pixels into map units: x = 150 becomes 153600.
        player.getClass().getMethod("setMapX", int.class).invoke(player, x << 10);
        player.getClass().getMethod("setMapY", int.class).invoke(player, y << 10);
    }

    /** Level 0's first enemy (actor 2, at (200, 56) px) sees the player from here. */
    void nearEnemy() throws Exception {
        teleport(150, 56);
    }

    /** Walks the player onto the exit (568, 296) px. */
    void reachExit() throws Exception {
        // Starting 32 px left of the exit at 568 px makes moving right, not the teleport, reach
        // it; state 104 must follow within 3 s.
        teleport(536, 296);
        key(RIGHT, true);
        assertTrue(emu.waitFor("GameStateMachine", "state", 104, 3000));
        key(RIGHT, false);
    }

    /** Waits until an enemy tracer (type 20) has flown. */
    boolean enemyShot() throws Exception {
        return Emu.until(() -> {
            // Scans every active actor on each poll, since a tracer exists only while it flies;
            // until gives up after 5 s.
            for (int i = 0; i < emu.getInt("Actor", "activeCount"); i++) {
                if (get(actor(i), "getType") == 20) {
                    return true;
                }
            }
            return false;
        }, 5000);
    }

    Object member(Object o, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, so an inherited field is not
        // found here.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    int[] menuIds() throws Exception {
        // itemIds can hold more entries than are in use; copyOf keeps the first itemCount, so 5
        // rows give a 5-element array.
        return Arrays.copyOf((int[]) emu.get("MenuList", "itemIds"), emu.getInt("MenuList", "itemCount"));
    }

    @Test
    public void playWithoutProgressLoadsLevelZeroAndAKeyClosesTheBriefing() throws Exception {
        toMainMenu();
        List<Integer> states = statesUntil(SELECT, 102);
        // The list may start with other states, so only its last two are checked.
        assertEquals(Arrays.asList(101, 102), states.subList(states.size() - 2, states.size()));
        assertEquals(0, emu.getInt("LevelState", "pendingLevel"));
        assertEquals(18, get(actor(1), "getType"));
        assertTrue((Boolean) emu.call("MessageBox", "isActive"));
        Thread.sleep(300);
        emu.press(SELECT);
        assertFalse((Boolean) emu.call("MessageBox", "isActive"));
        assertEquals(102, emu.getInt("GameStateMachine", "state"));
    }

    @Test
    public void keysMoveThePlayerTheCameraFollowsAndWallsStopIt() throws Exception {
        toMainMenu();
        play();
        Object player = actor(1);
        int x = get(player, "getMapX");
        hold(RIGHT, 1000);
        // Holding right for 1 s must move the player more than 30 px (30720 units) and scroll the
        // camera off the left edge.
        assertTrue(get(player, "getMapX") > x + (30 << 10));
        assertTrue(emu.getInt("TileScroller", "viewLeft") > 0);
        int y = get(player, "getMapY");
        hold(56, 300);
        assertTrue(get(player, "getMapY") > y);
        // Key 4 walks left into the wall of column 0 (x < 16 px) and stops there.
        hold(52, 2000);
        assertTrue(get(player, "getMapX") < x);
        // The wall keeps the player right of 16 px, the right edge of column 0.
        assertTrue(get(player, "getMapX") > 16 << 10);
        // With the game paused, only the calls below move the scroller.
        emu.set("GameEngine", "paused", true);
        Thread.sleep(300);
        // A gradual scroll moves one step a frame toward its target.
        int[] from = (int[]) emu.get("TileScroller", "scrollFrom");
        int start = from[0];
        emu.call("TileScroller", "setScrollTarget", start + (100 << 10), from[1], false);
        int velocity = ((int[]) emu.get("TileScroller", "scrollVelocity"))[0];
        emu.call("TileScroller", "updateScroll", 1024);
        // With a step of 1024, (v * limit >> 10) * 1024 >> 10 equals v * limit >> 10: velocity
        // 2048 and scrollLimit 512 give 1024 units, 1 px. from[0] is read after the call, so the
        // check relies on the scroller moving the array it returned.
        assertEquals((velocity * emu.getInt("TileScroller", "scrollLimit") >> 10) * 1024 >> 10, from[0] - start);
        // Removing from a full camera queue (the player and seven more) frees its last place.
        for (int i = 0; i < 7; i++) {
            // The queue already holds the player, so seven more actors fill places 0 to 7.
            emu.call("TileScroller", "addToQueue", emu.call("Actor", "allocate", 0, 0, 0, (byte) -1, (byte) 0));
        }
        int[] queue = (int[]) emu.get("TileScroller", "queueIds");
        // Removing the entry at place 3 must leave -1 in the last place and queueTop at 6.
        emu.call("TileScroller", "removeFromQueue", queue[3]);
        assertEquals(-1, queue[7]);
        assertEquals(6, emu.getInt("TileScroller", "queueTop"));
    }

    @Test
    public void anEnemyInViewShootsThePlayerAndFireRemovesIt() throws Exception {
        toMainMenu();
        play();
        Object enemy = actor(2);
        assertEquals(21, get(enemy, "getType"));
        // The enemy stays inactive until the player comes near.
        assertFalse((Boolean) enemy.getClass().getMethod("isActive").invoke(enemy));
        nearEnemy();
        assertTrue(Emu.until(() -> health(actor(1)) < 8, 5000));
        // The enemy's component of type 8 must then target actor 1, the player.
        assertEquals(1, emu.call("TargetFinder", "getTargetCurrent", slot(enemy, 8)));
        key(SELECT, true);
        // Holding SELECT fires until the enemy's health drops below 3 and its type stops being 21,
        // after which the key is released.
        assertTrue(Emu.until(() -> health(actor(2)) < 3, 3000));
        assertTrue(Emu.until(() -> get(actor(2), "getType") != 21, 5000));
        key(SELECT, false);
        // The HUD shows the player's health (and its ammo icons).
        assertTrue((Boolean) emu.get("Hud", "visible"));
        assertEquals(health(actor(1)), emu.getInt("Hud", "amountCurrent"));
        // With 3 of 30 the bar shows one full (lit) pip, then empty ones.
        emu.set("GameEngine", "paused", true);
        Thread.sleep(300);
        // The bar is set by hand while paused, so the image painted next shows only this state.
        emu.call("Hud", "setMaxAmmo", 30);
        emu.call("Hud", "setAmount", 3);
        emu.set("Hud", "barShown", true);
        Class<?> images = emu.loader.loadClass("javax.microedition.lcdui.Image");
        Object image = images.getMethod("createImage", int.class, int.class)
                .invoke(null, emu.getInt("GameEngine", "screenWidth"), emu.getInt("GameEngine", "screenHeight"));
        emu.call("Hud", "paint", images.getMethod("getGraphics").invoke(image));
        // The fifth bounds value of the full pip is the distance between pips and the panel's
        // offsetY the sampled row; pip i is read at barStartX + i * step + 2.
        int step = ((int[]) member(emu.get("Hud", "fullPip"), "boundsBuffer"))[4];
        int y = (Integer) member(emu.get("Hud", "panel"), "offsetY");
        int[] pips = new int[2];
        for (int i = 0; i < 2; i++) {
            int[] rgb = new int[1];
            // getRGB copies one pixel (width, height and scan length 1) into rgb; masking with
            // 0xFFFFFF drops alpha so only the colour is compared.
            images.getMethod("getRGB", int[].class, int.class, int.class, int.class, int.class, int.class, int.class)
                    .invoke(image, rgb, 0, 1, emu.getInt("Hud", "barStartX") + i * step + 2, y, 1, 1);
            pips[i] = rgb[0] & 0xFFFFFF;
        }
        assertArrayEquals(new int[] {0x40FF40, 0x505050}, pips);
    }

    @Test
    public void healthRunningOutShowsTheFailedPageWithRetryAndQuit() throws Exception {
        toMainMenu();
        play();
        // Round 0 retries from the failed page and round 1 quits from it.
        for (int round = 0; round < 2; round++) {
            // Health 1 lets one enemy hit end the level in state 103 and show page 12.
            emu.call("UnitStatHelper", "setCurrent", slot(actor(1), 15), 1);
            nearEnemy();
            assertTrue(emu.waitFor("GameStateMachine", "state", 103, 5000));
            ready(12);
            if (round == 0) {
                List<Integer> states = statesUntil(LEFT_SOFT, 102);
                // Retry goes 10 -> 105 -> 100 within one frame, then loads the level again.
                assertEquals(Arrays.asList(100, 101, 102), states.subList(states.size() - 3, states.size()));
                // Retry loads level 0 again: the player is back at x = 40 px (40960 units) with
                // health 8.
                assertEquals(40 << 10, get(actor(1), "getMapX"));
                assertEquals(8, health(actor(1)));
                Thread.sleep(300);
                // Closes the reloaded level's briefing after the same 300 ms wait that play uses.
                emu.press(SELECT);
            }
        }
        // On the second failed page the right soft key returns to the main menu, page 1, in state
        // 6.
        emu.press(RIGHT_SOFT);
        assertTrue(emu.waitFor("GameManager", "currentPage", 1, 3000));
        assertTrue(emu.waitFor("GameStateMachine", "state", 6, 1000));
    }

    @Test
    public void reachingTheExitSavesProgressAndOffersTheNextLevel() throws Exception {
        toMainMenu();
        play();
        reachExit();
        ready(13);
        // Page 13 follows winning level 0, and the unlocked stage reads 0.
        assertEquals(0, emu.call("InputLock", "getUnlockedStage"));
        emu.press(LEFT_SOFT);
        assertTrue(emu.waitFor("GameStateMachine", "state", 102, 5000));
        // The left soft key loads the next level, stage index 1.
        assertEquals(1, emu.getInt("InputLock", "stageIndex"));
    }

    @Test
    public void levelSelectListsUnlockedLevelsPlusOneAfterARestartAndTheLastLevelCompletesTheGame() throws Exception {
        toMainMenu(true);
        // Writes a one-byte progress record of 8 into record 1 of store 1; the restart then has
        // the game read it at startup.
        emu.call("SaveStore", "writeRecord", 1, 1, new byte[] {8});
        emu.stop();
        toMainMenu(true);
        emu.press(SELECT);
        ready(9);
        // With saved progress, SELECT on the main menu opens page 9 with ten level ids, 2000 to
        // 2009.
        assertArrayEquals(new int[] {2000, 2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009}, menuIds());
        // Nine presses move from the first row to the tenth, which loads stage 9.
        for (int i = 0; i < 9; i++) {
            emu.press(DOWN);
        }
        emu.press(SELECT);
        assertTrue(emu.waitFor("GameStateMachine", "state", 102, 5000));
        assertEquals(9, emu.getInt("InputLock", "stageIndex"));
        Thread.sleep(300);
        emu.press(SELECT);
        reachExit();
        // Winning stage 9 shows page 15 instead of 13 and sets the unlocked stage to 9.
        assertEquals(15, emu.getInt("GameManager", "currentPage"));
        assertEquals(9, emu.call("InputLock", "getUnlockedStage"));
        // Deleting the store keeps this progress out of later runs that keep records.
        emu.call("SaveStore", "deleteStore", 1);
    }

    @Test
    public void winningAnEarlierLevelKeepsTheSavedProgress() throws Exception {
        toMainMenu();
        // Progress 5 is written while the game runs; SELECT still opens level select, and play's
        // first SELECT picks its first row.
        emu.call("SaveStore", "writeRecord", 1, 1, new byte[] {5});
        emu.press(SELECT);
        ready(9);
        play();
        reachExit();
        assertEquals(13, emu.getInt("GameManager", "currentPage"));
        // Winning leaves the unlocked stage at 5 instead of lowering it.
        assertEquals(5, emu.call("InputLock", "getUnlockedStage"));
    }

    @Test
    public void softKeyOrHideOpensThePauseMenuToResumeOrQuit() throws Exception {
        toMainMenu();
        play();
        emu.press(RIGHT_SOFT);
        ready(2);
        // resume, restart (confirm page 10), settings, help, quit (confirm page 7)
        assertArrayEquals(new int[] {1005, 10, -3, 6, 7}, menuIds());
        // SELECT on the first row resumes play in state 102.
        emu.press(SELECT);
        assertTrue(emu.waitFor("GameStateMachine", "state", 102, 3000));
        // Hiding the application pauses the game too.
        Object canvas = emu.get("GameEngine", "canvas");
        // hideNotify then showNotify, as the platform calls them when the application is hidden
        // and shown again, opens page 2 again.
        canvas.getClass().getMethod("hideNotify").invoke(canvas);
        canvas.getClass().getMethod("showNotify").invoke(canvas);
        ready(2);
        // Four presses move from resume to quit; SELECT opens confirm page 7, whose left soft key
        // returns to the main menu.
        for (int i = 0; i < 4; i++) {
            emu.press(DOWN);
        }
        emu.press(SELECT);
        ready(7);
        emu.press(LEFT_SOFT);
        assertTrue(emu.waitFor("GameManager", "currentPage", 1, 3000));
    }

    @Test
    public void debugKeysNeedTheCheatFlagThenToggleGodModeAndCycleOverlays() throws Exception {
        toMainMenu();
        play();
        // Key 55 does nothing while GameController.debugMode is false.
        emu.press(55);
        assertFalse((Boolean) emu.get("CharacterManager", "godMode"));
        emu.set("GameController", "debugMode", true);
        emu.press(55);
        assertTrue((Boolean) emu.get("CharacterManager", "godMode"));
        String[][] overlays = {{"CharacterManager", "showDebugStats"}, {"ArchetypeStore", "debugDraw"},
            {"MapLayer", "debugDraw"}};
        // Each press of 42 turns on one more overlay in array order and the fourth turns all off:
        // after press 2 the first two are true and MapLayer's is false.
        for (int press = 1; press <= 4; press++) {
            emu.press(42);
            for (int i = 0; i < 3; i++) {
                assertEquals(press < 4 && i < press, emu.get(overlays[i][0], overlays[i][1]));
            }
        }
        nearEnemy();
        assertTrue(enemyShot());
        Thread.sleep(300);
        // With god mode on, the enemy's tracer flies yet the player's health is still 8.
        assertEquals(8, health(actor(1)));
    }
}
