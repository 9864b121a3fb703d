/*
 * Test helper that boots the game on MicroEmulator's headless runner with the test device profile.
 * It then drives the game from the test thread by sending key events straight to the game screen.
 * Every step blocks: start waits until the game screen exists, press and hold sleep around each
 * key, and panel and waitFor poll until a condition holds or 30 seconds pass. get and set reach
 * private and static fields by reflection, so tests can read and steer the game's state.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

/**
 * Starts the game headless in this JVM, presses the device profile's keys and waits for states.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, SOFT1 = -21, SOFT2 = -22;

    /**
     * The emulator's own options come first, then the caller's, and the MIDlet class name last:
     * start("--rms", "memory") gives --usesystemclassloader, --device, test-device/device.xml,
     * --rms, memory, Main.
     */
    public static void start(String... args) throws Exception {
        String[] all = new String[args.length + 4];
        all[0] = "--usesystemclassloader";
        all[1] = "--device";
        all[2] = "test-device/device.xml";
        System.arraycopy(args, 0, all, 3, args.length);
        all[all.length - 1] = "Main";
        // The emulator runs on its own thread so that this one can go on to poll.
        new Thread(() -> Headless.main(all)).start();
        // Main is not touched before the phone has loaded it
        waitFor("the MIDlet", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != null);
        waitFor("the game screen", () -> Main.app != null && Main.getGameScreen() != null);
    }

    /**
     * Calls condition at least once and returns as soon as it is true; exceptions from the
     * condition pass straight to the caller.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static void press(int key) throws Exception {
        hold(key, 150);
    }

    public static void hold(int key, int millis) throws Exception {
        Main.getGameScreen().keyPressed(key);
        Thread.sleep(millis);
        Main.getGameScreen().keyReleased(key);
        // The trailing 150 ms lets the game see the release before the next key, so press takes
        // about 300 ms in all.
        Thread.sleep(150);
    }

    public static MainMenu menu() throws Exception {
        return (MainMenu) get(Main.getGameScreen(), "sceneManager");
    }

    /** Waits until the menu shows the panel and takes keys. */
    public static void panel(int state) throws Exception {
        // The Integer cast unboxes the reflectively read field; 256 is the value the menu's
        // transition alpha must reach.
        waitFor("menu panel " + state, () -> menu() != null && menu().currentState == state && menu().targetState == state
                && (Integer) get(menu(), "transitionAlpha") == 256);
    }

    /** Moves the menu's selection down to that item and selects it. */
    public static void choose(int index) throws Exception {
        // The selection is checked before each press, so at most eight DOWN presses are made
        // before the assertion fails.
        for (int i = 0; (Integer) get(menu(), "selectedIndex") != index; i++) {
            assertTrue("item " + index, i < 8);
            press(DOWN);
        }
        press(FIRE);
    }

    public static ScoreStore scene() throws Exception {
        return (ScoreStore) get(Main.getGameScreen(), "levelScene");
    }

    /** First start in the language of that list index, through the splash and title to the main menu. */
    public static void toMainMenu(int language) throws Exception {
        panel(9);
        for (int i = 0; i < language; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor("the intro", () -> Main.getGameScreen().currentState == 4);
        press(FIRE);
        waitFor("the bubble's text", () -> !DeferredMusic.pending);
        press(FIRE);
        panel(1);
    }

    public static Object get(Object target, String name) throws Exception {
        // A Class target reads that class's static field. getDeclaredField only sees fields
        // declared on the exact runtime class, not inherited ones.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target instanceof Class ? null : target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }
}
