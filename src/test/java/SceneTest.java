import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/** Level 0's scene (after the briefing) and the scripted dialog that follows it. */
public class SceneTest {
    static final int SELECT = 53, RIGHT = -4;
    static final int PAGE = 0x21FF014F;
    Emu emu;

    @After
    public void stop() throws Exception {
        if (emu != null) {
            emu.stop();
        }
    }

    /** From the start to level 0, playing, with the briefing closed by a key. */
    void playLevelZero() throws Exception {
        emu = Emu.start("Glu-No-Sound", "true");
        emu.toMainMenu();
        assertEquals(1, emu.getInt("GameManager", "currentPage"));
        emu.press(SELECT);
        assertTrue(emu.waitFor("GameStateMachine", "state", 102, 5000));
        Thread.sleep(300);
        emu.press(SELECT);
        assertFalse((Boolean) emu.call("MessageBox", "isActive"));
    }

    /** An instance field of o (declared in its class or a superclass). */
    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static int num(Object o, String name) throws Exception {
        return ((Number) field(o, name)).intValue();
    }

    static boolean flag(Object o, String name) throws Exception {
        return (Boolean) field(o, name);
    }

    Object scene() throws Exception {
        return ((Object[]) emu.get("SlotPool", "slots"))[0];
    }

    /** The director (actor 0) draws the scene while it holds the marker component 28. */
    boolean markerShown() throws Exception {
        Object director = emu.call("Actor", "getUnit", 0);
        return (Integer) director.getClass().getMethod("findSlot", int.class).invoke(director, 28) != -1;
    }

    int playerX() throws Exception {
        Object player = emu.call("Actor", "getUnit", 1);
        return (Integer) player.getClass().getMethod("getMapX").invoke(player);
    }

    @Test
    public void theSceneHidesTheHudPlaysItsTracksAndAKeySkipsIt() throws Exception {
        playLevelZero();
        assertTrue(Emu.until(() -> (Boolean) emu.get("ModeController", "active"), 2000));
        // ModeController.active keeps the HUD from painting.
        assertTrue(markerShown());
        Object[] tracks = (Object[]) field(scene(), "tracks");
        Object tiles = field(tracks[0], "renderer"), walker = field(tracks[1], "follower");
        Object effect = field(tracks[2], "effect"), title = tracks[3], band = tracks[4];
        // The soldier walks right, the ammo boxes scroll, the title types out, the band scrolls up;
        // the explosion shows from 1.8 s of scene time.
        assertTrue(Emu.until(() -> flag(walker, "enabled") && flag(tiles, "visible")
                && field(title, "current") != null && flag(band, "wasVisible"), 3000));
        int x = num(walker, "offsetX"), scroll = num(tiles, "scrollX");
        int shown = num(title, "charCount"), lines = num(band, "scrollPos");
        assertTrue(Emu.until(() -> flag(effect, "enabled"), 6000));
        assertTrue(num(walker, "offsetX") > x);
        assertTrue(num(tiles, "scrollX") > scroll);
        assertTrue(num(title, "charCount") > shown);
        assertTrue(num(band, "scrollPos") < lines);
        emu.press(SELECT);
        assertTrue(Emu.until(() -> !(Boolean) emu.get("ModeController", "active"), 1000));
        assertFalse(markerShown());
        assertTrue(num(scene(), "time") < 4000);
        assertTrue((Boolean) emu.get("CombatView", "active"));
    }

    @Test
    public void theDialogAfterTheScenePagesWithTheKeyAndClosesOnTheLastPage() throws Exception {
        playLevelZero();
        // Played to its end, the scene hands over to the dialog; the world stops under it.
        assertTrue(Emu.until(() -> (Boolean) emu.get("CombatView", "active"), 12000));
        assertEquals(4000, num(scene(), "time"));
        assertFalse(markerShown());
        assertTrue(Emu.until(() -> (Boolean) emu.get("PanelFrame", "visible"), 3000));
        for (int page = 0; page < 3; page++) {
            assertEquals(emu.call("ResourceLoader2", "getString", PAGE + page), emu.get("TextScroller", "text"));
            int x = playerX();
            emu.press(RIGHT);
            assertEquals(x, playerX());
            emu.press(SELECT);
        }
        assertFalse((Boolean) emu.get("CombatView", "active"));
        assertTrue(Emu.until(() -> (Boolean) emu.get("Hud", "visible"), 1000));
        int x = playerX();
        emu.press(RIGHT);
        assertTrue(playerX() > x);
    }
}
