import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Test;

/** The world code run from a small action table built here, in the emulator's MIDlet. */
public class WorldTest {
    Emu emu;

    @After
    public void stop() throws Exception {
        if (emu != null) {
            emu.stop();
        }
    }

    /**
     * One type (0) with one handler: setup (89) adds a health component (15: current 5, max 10,
     * step 2, halved when it is added, any target, kind 0); action 100 (hit) runs command 48 (the level is lost).
     */
    static DataInputStream table() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        short[] data = {1, 1, 2, 2, 5, // P, X, Y, G, E
            -1, 0, // type 0: no parent, handler 0
            0, // handler 0: first Y entry
            0, 0, 100 - 89, 1, // actions 89 (group 0) and 100 (group 1)
            15, 0, 48, 5, // group 0: component 15 from E[0]; group 1: command 48
            5, 10, 2, -1, 0};
        for (short s : data) {
            out.writeShort(s);
        }
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /** Starts the MIDlet, stops its loop at the menus and loads the table in its place. */
    void startWithTable() throws Exception {
        emu = Emu.start("Glu-No-Sound", "true");
        assertTrue(emu.waitFor("GameStateMachine", "state", 12, 5000));
        emu.set("GameEngine", "paused", true);
        Thread.sleep(200);
        emu.call("CharacterManager", "initialize", table(), 200);
    }

    @Test
    public void tableRunsComponentsFromUpdateAllAndCommandsFromActions() throws Exception {
        startWithTable();
        Object actor = emu.call("Actor", "allocate", 0, 0, 0, (byte) -1, (byte) 0);
        int slot = (Integer) emu.call("CharacterManager", "spawnCharacter", actor);
        Object health = actor.getClass().getMethod("findSlot", int.class).invoke(actor, 15);
        assertTrue((Integer) health != -1);
        assertEquals(5, emu.call("UnitStatHelper", "getCurrent", health));
        // A hit sends action 100 to the actor's script, which runs command 48.
        emu.set("GameController", "returnCode", 0);
        emu.call("UnitStatHelper", "applyDamage", actor, health, 2, 0);
        assertEquals(3, emu.call("UnitStatHelper", "getCurrent", health));
        assertEquals(103, emu.getInt("GameController", "returnCode"));
        // Regeneration after the hit runs from updateAll while the actor is active.
        actor.getClass().getMethod("setActive", boolean.class).invoke(actor, true);
        for (int i = 0; i < 40; i++) {
            emu.call("CharacterManager", "updateAll", 50);
        }
        assertTrue((Integer) emu.call("UnitStatHelper", "getCurrent", health) > 3);
        emu.set("GameController", "returnCode", 0);
        emu.call("CharacterManager", "applyAction", slot, 100);
        assertEquals(103, emu.getInt("GameController", "returnCode"));
    }

    Object spawn() throws Exception {
        Object actor = emu.call("Actor", "allocate", 0, 0, 0, (byte) -1, (byte) 0);
        emu.call("CharacterManager", "spawnCharacter", actor);
        return actor;
    }

    int id(Object actor) throws Exception {
        return (Integer) actor.getClass().getMethod("getIndex").invoke(actor);
    }

    @Test
    public void typeLinksCountDownAndFullTablesRefuseWithoutCorruption() throws Exception {
        startWithTable();
        // Three characters of type 0 count -4; each despawn counts one fewer, down to the last id.
        Object[] three = {spawn(), spawn(), spawn()};
        short[] links = (short[]) emu.get("CharacterManager", "parentLinks");
        assertEquals(-4, links[0]);
        emu.call("CharacterManager", "despawnCharacter", emu.call("CharacterManager", "findSlotByCharacter", id(three[0])));
        assertEquals(-3, links[0]);
        emu.call("CharacterManager", "despawnCharacter", emu.call("CharacterManager", "findSlotByCharacter", id(three[1])));
        assertEquals(id(three[2]), links[0]);
        // The health store holds 50 components and the table 99 characters: later ones are refused.
        emu.call("CharacterManager", "initialize", table(), 200);
        Object first = spawn();
        Object health = first.getClass().getMethod("findSlot", int.class).invoke(first, 15);
        for (int i = 1; i < 99; i++) {
            Object actor = spawn();
            assertEquals(i < 50, (Integer) actor.getClass().getMethod("findSlot", int.class).invoke(actor, 15) != -1);
        }
        Object last = emu.call("Actor", "allocate", 0, 0, 0, (byte) -1, (byte) 0);
        assertEquals(-1, emu.call("CharacterManager", "spawnCharacter", last));
        assertEquals(5, emu.call("UnitStatHelper", "getCurrent", health));
    }
}
