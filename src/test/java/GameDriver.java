/*
 * Test base that starts Game in MicroEmulator headless before each test, waits for the main menu,
 * and keeps the menu, its game screen and that screen's player for the tests. Every read, write
 * and call into the game goes through reflection, walking superclasses, with names resolved by the
 * MIDlet's class loader, so private and static members are reachable by name. Commands and key
 * presses go through the display and end with sync, so their handlers have run before the test
 * checks state. A test calls park before stepping the game by hand, so the game loop does not
 * change state between steps.
 */
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.log.Logger;

/**
 * Starts Game in MicroEmulator headless, as the host does, and reaches the game's classes through
 * the MIDlet's class loader. Commands and keys go in through the display.
 */
public abstract class GameDriver {
    /** The lines the game's sounds write, in the order they were played. */
    static final List<String> sounds = Collections.synchronizedList(new ArrayList<String>());
    static {
        // Keeps only the log events whose message starts with "Sound:"; String.valueOf turns a
        // null message into "null", so such an event is skipped instead of throwing.
        Logger.addAppender(e -> {
            if (String.valueOf(e.getMessage()).startsWith("Sound:")) sounds.add(e.getMessage());
        });
    }
    /**
     * Set afresh by start for each test; game is also what quit compares against.
     */
    Object game, player;
    Displayable menu, screen;

    /**
     * JUnit runs this before each test; waitFor gives the MIDlet up to about 20 seconds to show
     * MainMenu.
     */
    @Before
    public void start() throws Exception {
        Headless.main(new String[] {"Game"});
        game = MIDletBridge.getCurrentMIDlet();
        waitFor(() -> current() != null && current().getClass().getName().equals("MainMenu"));
        menu = current();
        screen = (Displayable) get(menu, "gameScreen");
        player = get(screen, "player");
        // Clears sounds from earlier tests and start-up, so a test's sound list holds only the
        // sounds it caused.
        sounds.clear();
    }

    /**
     * Exits only while the MIDlet started here is still current, so a test that has already quit
     * it is not exited twice.
     */
    @After
    public void quit() throws Exception {
        // A test that already destroyed its MIDlet, as quitDestroysTheMidlet does, no longer
        // matches game and is skipped.
        if (MIDletBridge.getCurrentMIDlet() == game) call(game, "exit");
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    Displayable current() {
        return display().getCurrent();
    }

    Class<?> type(String name) {
        try {
            return game.getClass().getClassLoader().loadClass(name);
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an AssertionError, not a checked exception.
            throw new AssertionError(e);
        }
    }

    /** A field of target, or a static field when target is a class name. */
    Field field(Object target, String name) {
        // A String target names a class whose static fields are searched; any other target is
        // searched from its own runtime class.
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        // Walks up to Object, so inherited private fields are found; a name declared in a subclass
        // hides the same name higher up.
        for (; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new AssertionError("no field " + name);
    }

    Object get(Object target, String name) {
        try {
            // A null receiver reads the static field when the target is a class name.
            return field(target, name).get(target instanceof String ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    int num(Object target, String name) {
        // Widens or narrows any numeric field to int, so byte, short and int fields read alike.
        return ((Number) get(target, name)).intValue();
    }

    void set(Object target, String name, Object value) {
        Field f = field(target, name);
        // Field.set will not narrow an Integer into a byte field, so callers may pass plain ints
        // such as 0 or 2 for byte fields.
        if (f.getType() == byte.class) value = ((Number) value).byteValue();
        try {
            f.set(target instanceof String ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method of target, or a static method when target is a class name. */
    Object call(Object target, String name, Object... args) {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target instanceof String ? null : target, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps the game's own exception so the failure shows what the game
                        // threw.
                        throw new AssertionError(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    List<String> commands(Displayable d) {
        List<String> labels = new ArrayList<String>();
        // Collects the labels of the commands on d, which lets tests check and report them by
        // label.
        for (Object c : (Vector<?>) call(d, "getCommands")) labels.add(((Command) c).getLabel());
        return labels;
    }

    void command(String label) throws Exception {
        command(current(), label);
    }

    /**
     * Fires the command with the given label on d, as if the user had chosen it, then syncs so the
     * listener has run before this returns.
     */
    void command(Displayable d, String label) throws Exception {
        for (Object c : (Vector<?>) call(d, "getCommands")) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, d);
                sync();
                return;
            }
        }
        // An unknown label fails and lists the labels d does offer.
        throw new AssertionError("no command " + label + " in " + commands(d));
    }

    /**
     * Sends a press and a release for each key in order, then syncs once for all of them.
     */
    void press(int... keys) throws Exception {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
        }
        sync();
    }

    /** Waits until the display has handled every event sent before. */
    void sync() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the countdown behind every event already sent, so the latch opens
        // only after those have been handled.
        display().getDisplay().callSerially(done::countDown);
        // Fails the test if the display has not caught up within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Starts a game from the menu and waits until the game screen is shown.
     */
    void play() throws Exception {
        command(menu, "Play");
        waitFor(() -> current() == screen);
    }

    /** Holds the game loop at its pause, so that the test steps the game itself. */
    void park() throws Exception {
        // Asks the loop thread to pause, then waits until it is actually blocked there.
        call(screen, "pauseLoop");
        Thread loop = (Thread) get(screen, "loop");
        waitFor(() -> {
            // The loop counts as parked when its top frames are java.lang.Object, as in a wait,
            // and the first frame below them is in a class ending in GameLoop; i > 0 requires at
            // least one such Object frame.
            StackTraceElement[] st = loop.getStackTrace();
            int i = 0;
            while (i < st.length && st[i].getClassName().equals("java.lang.Object")) i++;
            return i > 0 && i < st.length && st[i].getClassName().endsWith("GameLoop");
        });
    }

    Vector<?> objects() {
        // The level manager's static list of live objects, which the tests clear, fill and
        // inspect.
        return (Vector<?>) get("LevelManager", "objects");
    }

    /** Hands level data (batch lengths and type, x, y records) to the level parser. */
    void spawn(int... data) {
        // Each int keeps only its low 8 bits, so values above 127 reach the parser as negative
        // bytes, as in the test passing -3 and -128.
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) bytes[i] = (byte) data[i];
        set("LevelManager", "levelData", bytes);
        set("LevelManager", "readPos", 0);
        set("LevelManager", "dataStart", 0);
        // Resets the read position and data start to 0 first, so the parser reads this data from
        // its first byte.
        parse();
    }

    /** Parses the next batch now rather than after the parser's wait. */
    void parse() {
        set("LevelManager", "frameCounter", get("LevelManager", "frameDelay"));
        // Setting frameCounter to frameDelay makes this call parse a batch immediately.
        call("LevelManager", "parseLevelObjects");
    }

    /** Moves the view so that the crosshair lies on the middle of the sprite. */
    void aimAt(Object sprite) {
        set(player, "x", num(sprite, "x") + num(sprite, "width") / 2 - num("GameScreen", "canvasWidth") / 2);
        set(player, "y", num(sprite, "y") + num(sprite, "height") / 2 - num("Player", "baseY"));
    }

    /** Whether the screen shows pure red somewhere in the rectangle. */
    static boolean red(int x0, int y0, int x1, int y1) {
        // Reads the pixels MicroEmulator last drew for the device screen.
        MutableImage shown = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) shown).getImage();
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                // Drops the alpha byte and matches only exact red; x1 and y1 are exclusive.
                if ((image.getRGB(x, y) & 0xffffff) == 0xff0000) return true;
            }
        }
        return false;
    }

    static byte[] record(String store, int id) throws Exception {
        // Passing true creates the store if it is missing, so a store that was never written opens
        // empty.
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            return rs.getRecord(id);
        } finally {
            // The store is closed even when the record id does not exist and getRecord throws.
            rs.closeRecordStore();
        }
    }

    /**
     * Overwrites an existing record id; unlike record, it does not close the store if setRecord
     * throws.
     */
    static void setRecord(String store, int id, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        rs.setRecord(id, data, 0, data.length);
        rs.closeRecordStore();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 400 times, 50 ms apart, which is about 20 seconds, then asserts the
        // condition once more.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }
}
