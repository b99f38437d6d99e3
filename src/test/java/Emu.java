import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the packaged MIDlet in the emulator (headless) on a copy of target/cod6.jad
 * with extra JAD properties, and reaches the game's classes through the MIDlet's class loader.
 */
final class Emu {
    final ClassLoader loader;
    final Object midlet;

    private Emu(Object midlet) {
        this.midlet = midlet;
        this.loader = midlet.getClass().getClassLoader();
    }

    /** props: name, value, name, value ... added to the JAD. Record stores live in memory. */
    static Emu start(String... props) throws Exception {
        return launch(new String[0], props);
    }

    /**
     * As start, but the record stores are files (under user.home, target/home in the build), so
     * they outlive this MIDlet: the next startKeepingRecords sees them.
     */
    static Emu startKeepingRecords(String... props) throws Exception {
        return launch(new String[] {"--rms", "file"}, props);
    }

    private static Emu launch(String[] options, String[] props) throws Exception {
        String jad = new String(Files.readAllBytes(new File("target/cod6.jad").toPath()), "UTF-8")
                .replace("MIDlet-Jar-URL: cod6.jar", "MIDlet-Jar-URL: " + new File("target/cod6.jar").toURI());
        StringBuilder text = new StringBuilder(jad);
        for (int i = 0; i < props.length; i += 2) {
            text.append(props[i]).append(": ").append(props[i + 1]).append('\n');
        }
        File file = File.createTempFile("cod6", ".jad");
        file.deleteOnExit();
        OutputStream out = new FileOutputStream(file);
        out.write(text.toString().getBytes("UTF-8"));
        out.close();
        Object before = MIDletBridge.getCurrentMIDlet();
        String[] args = new String[options.length + 1];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = file.getPath();
        Headless.main(args);
        for (int i = 0; i < 200 && (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getCurrentMIDlet() == before); i++) {
            Thread.sleep(20);
        }
        return new Emu(MIDletBridge.getCurrentMIDlet());
    }

    Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    int getInt(String cls, String name) throws Exception {
        return ((Number) get(cls, name)).intValue();
    }

    void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    Object call(String cls, String name, Object... args) throws Exception {
        for (Method m : loader.loadClass(cls).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(cls + "." + name);
    }

    private Field field(String cls, String name) throws Exception {
        Field f = loader.loadClass(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Presses and releases a key on the game canvas, a few frames apart. */
    void press(int keyCode) throws Exception {
        Object canvas = get("GameEngine", "canvas");
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
        Thread.sleep(150);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, keyCode);
        Thread.sleep(150);
    }

    /** Waits up to ms for cls.name to equal value; returns whether it did. */
    boolean waitFor(String cls, String name, Object value, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (String.valueOf(value).equals(String.valueOf(get(cls, name)))) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Presses select through the splash and intro until the main menu (page 1) shows and takes keys. */
    void toMainMenu() throws Exception {
        for (int i = 0; i < 60 && getInt("GameManager", "currentPage") != 1; i++) {
            if (getInt("GameManager", "currentPage") == 17) {
                press(53);
            }
            Thread.sleep(250);
        }
        settle();
    }

    /** Waits until the page's rows or text have slid in, so that it takes keys. */
    void settle() throws Exception {
        Thread.sleep(300);
        until(() -> (Boolean) call("MessageHud", "isIdle") && !(Boolean) call("MenuList", "isAnimating"), 4000);
    }

    /** Waits up to ms for test to come true; returns whether it did. */
    static boolean until(Callable<Boolean> test, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!test.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** Ends the game loop so the next test's MIDlet runs alone. */
    void stop() throws Exception {
        set("GameEngine", "loopThread", null);
        Thread.sleep(100);
    }
}
