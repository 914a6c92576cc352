/*
 * A test harness that boots the game in MicroEmulator's headless host and then works on it. start
 * and the to... helpers press keys down to a wanted screen, while get, set, num, flag, item and
 * call reach any static or instance member by reflection through loader. loader is only set by
 * start, so every other helper needs start to have run first. Waits poll every 20 ms up to a fixed
 * count; only until throws when its value never arrives, and the others simply return.
 */
package unnamed;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet as the host does and reaches the game's state through the MIDlet's own class
 * loader. The record store lives in files under user.home, so a restart reads what was saved.
 */
final class Host {
    /**
     * Game classes are looked up through this loader, so the fields read and written belong to the
     * running MIDlet's classes.
     */
    static ClassLoader loader;

    /**
     * fresh deletes the saved record first.
     */
    static void start(boolean fresh) throws Exception {
        if (fresh) {
            // Deletes the whole .microemulator tree, so the game starts with no saved record.
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        }

        // Runs the MIDlet on a 240 by 320 screen; the pixel positions used by the tests assume
        // that size.
        Headless.main(new String[]{"--rms", "file", "--resizableDevice", "240", "320", "unnamed.JJSeedGOW"});
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // Returns only once screenState is 8, the state that toMenu leaves with key 5.
        until("GameCanvas", "screenState", 8);
    }

    /**
     * Starts and answers the intro and the sound prompt (sound off) to reach the main menu.
     */
    static void toMenu(boolean fresh) throws Exception {
        toMenu(fresh, 7);
    }

    /**
     * answer is the soft key pressed at the sound prompt: 6 sound on, 7 off.
     */
    static void toMenu(boolean fresh, int answer) throws Exception {
        start(fresh);
        // Key 5 leaves state 8; state 4 is the sound prompt, and its answer leads to state 1, the
        // main menu.
        key(5);
        until("GameCanvas", "screenState", 4);
        key(answer);
        until("GameCanvas", "screenState", 1);
    }

    /**
     * From the main menu, with activation (all levels too) already paid, to plane select.
     */
    static void toPlaneSelect() throws Exception {
        toMenu(true);
        ((byte[]) get("GameCanvas", "saveData"))[4] = 1;
        ((byte[]) get("GameCanvas", "saveData"))[5] = 1;
        // Entries 4 and 5 are the paid flags the menu checks; without them key 5 leads to state 50
        // instead, as PurchaseTest shows.
        key(5);
        until("GameCanvas", "screenState", 2);
        // Waits three painted frames before any key reaches plane select.
        frames(3);
    }

    /**
     * Picks the plane, reads the briefing and waits for the level intro to end.
     */
    static void toPlay(int plane) throws Exception {
        toPlaneSelect();
        if (plane == 2) {
            ((byte[]) get("GameCanvas", "saveData"))[0] = 1;
            // saveData[0] unlocks plane 2, so key 4 can move the choice to it.
            key(4);
            frames(2);
        }

        // Key 5 picks the plane and key 6 leaves the briefing. State 3 is play, and the level
        // intro must end before Stage.update moves anything.
        key(5);
        key(6);
        until("GameCanvas", "screenState", 3);
        until("GameCanvas", "levelIntro", Boolean.FALSE);
    }

    /**
     * Holds the key down for that many frames.
     */
    static void hold(int code, int count) throws Exception {
        // Codes are passed negated, as in key, so hold(3, n) and key(3) press the same key.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-code);
        frames(count);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(-code);
    }

    /**
     * Ends the run as the exit item does and waits for the app to be destroyed.
     */
    static void stop() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        set("GameCanvas", "screenState", new Integer(-1));
        // Waits up to 5 s for the host to replace the MIDlet, and returns after that even if it
        // has not.
        for (int wait = 0; wait < 250 && MIDletBridge.getCurrentMIDlet() == midlet; ++wait) {
            Thread.sleep(20);
        }
    }

    /**
     * The colour at (x, y) of the last frame the host painted.
     */
    static int pixel(int x, int y) throws Exception {
        // MicroEmulator keeps its context in a private field of Common, so it is reached by
        // reflection to get the display image.
        Field context = Common.class.getDeclaredField("emulatorContext");
        context.setAccessible(true);
        Image screen = ((EmulatorContext) context.get(MIDletBridge.getMicroEmulator())).getDisplayComponent().getDisplayImage();
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte, so black reads as 0, which is how the tests compare it.
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Waits for the game to paint a few more frames.
     */
    static void frames(int count) throws Exception {
        int start = num("GameCanvas", "tickCount");
        // Counts frames by GameCanvas.tickCount and gives up after 10 s; frames(0) reads the count
        // once and returns without sleeping.
        for (int wait = 0; wait < 500 && num("GameCanvas", "tickCount") - start < count; ++wait) {
            Thread.sleep(20);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Children go first because File.delete fails on a directory that is not empty.
        for (int index = 0; children != null && index < children.length; ++index) {
            delete(children[index]);
        }

        file.delete();
    }

    static Class type(String name) throws Exception {
        // A name without a dot gets the game package prefix, so "Enemies" becomes unnamed.Enemies,
        // while a fully qualified name is loaded as it is.
        return loader.loadClass(name.indexOf('.') < 0 ? "unnamed." + name : name);
    }

    /**
     * owner is a game class's name for a static field, or an object of the game.
     */
    private static Field field(Object owner, String name) throws Exception {
        // A String owner is always taken as a class name. Any other object uses its runtime class,
        // and getDeclaredField finds only that class's own fields, not inherited ones.
        Class type = owner instanceof String ? type((String) owner) : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Element index of a game object array held in a static field, such as a pool.
     */
    static Object item(String type, String name, int index) throws Exception {
        return Array.get(get(type, name), index);
    }

    static Object get(Object owner, String name) throws Exception {
        // A null receiver reads the static field.
        return field(owner, name).get(owner instanceof String ? null : owner);
    }

    static int num(Object owner, String name) throws Exception {
        // Any Number is accepted, so byte, short, int and long fields all read as int.
        return ((Number) get(owner, name)).intValue();
    }

    static boolean flag(Object owner, String name) throws Exception {
        return ((Boolean) get(owner, name)).booleanValue();
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof String ? null : owner, value);
    }

    /**
     * Calls a static method of the game; args are ints.
     */
    static Object call(String type, String name, int[] args) throws Exception {
        Class[] types = new Class[args.length];
        Object[] values = new Object[args.length];
        for (int index = 0; index < args.length; ++index) {
            types[index] = Integer.TYPE;
            // Only int parameters are matched, so a method taking any other type is not found.
            values[index] = new Integer(args[index]);
        }

        Method method = type(type).getDeclaredMethod(name, types);
        method.setAccessible(true);
        // Invoked with no receiver, so only static methods work; anything the method throws
        // arrives wrapped in InvocationTargetException.
        return method.invoke(null, values);
    }

    /**
     * Presses and releases the key, then waits until the display's event thread has handled both.
     */
    static void key(int code) throws Exception {
        // Press and release are queued back to back, and the serial call is queued after them on
        // the event thread, so once done is set the game has handled the key. Waits at most 10 s.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-code);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(-code);
        final boolean[] done = new boolean[1];
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        for (int wait = 0; wait < 500 && !done[0]; ++wait) {
            Thread.sleep(20);
        }
    }

    /**
     * Waits up to 10 s for the field to hold the value (an int or a boolean).
     */
    static void until(String type, String name, Object value) throws Exception {
        Object now = null;
        for (int wait = 0; wait < 500; ++wait) {
            now = get(type, name);
            // Compares the text forms, so a boxed 8 matches an int or byte field holding 8, and
            // Boolean.FALSE matches a boolean field.
            if (String.valueOf(now).equals(String.valueOf(value))) {
                return;
            }

            Thread.sleep(20);
        }

        throw new AssertionError(type + "." + name + " stayed " + now + ", not " + value);
    }
}
