/*
 * Drives the main menu on an emulated phone with an in-memory record store and no extra link,
 * tests in name order: the selection wraps, panels scroll, the sound setting toggles and is saved,
 * a suspend shows panel 5 and a resume restarts the music, and the back soft key exits.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Phone.start("--rms", "memory");
        Phone.toMainMenu(0);
    }

    /**
     * Reads the menu's private selectedIndex.
     */
    static int selected() throws Exception {
        return (Integer) Phone.get(Phone.menu(), "selectedIndex");
    }

    /**
     * Opens a panel, holds DOWN and expects it scrolled, then goes back to the main panel with
     * SOFT2.
     */
    static void scrolls(int panel) throws Exception {
        Phone.panel(panel);
        Phone.hold(Phone.DOWN, 600);
        assertTrue((Integer) Phone.get(Phone.menu(), "scrollOffset") > 0);
        assertTrue((Boolean) Phone.get(Phone.menu(), "canScrollUp"));
        Phone.press(Phone.SOFT2);
        Phone.panel(1);
    }

    @Test
    public void a1_mainMenuWrapsAndOpensItsPanels() throws Exception {
        assertFalse(OptionsStore.extraLinkEnabled);
        Phone.press(Phone.UP);
        // Six items, so UP from the first wraps to index 5.
        assertEquals(5, selected());
        Phone.press(Phone.DOWN);
        assertEquals(0, selected());
        Phone.choose(1);
        scrolls(2);
        Phone.choose(2);
        assertTrue((Integer) Phone.get(Phone.menu(), "lineCount") > 5);
        scrolls(3);
        Phone.choose(4);
        scrolls(10);
    }

    @Test
    public void a2_optionsSwitchTheSoundAndSaveIt() throws Exception {
        Phone.choose(3);
        Phone.panel(4);
        // Set to -1 so the later check proves that turning the sound back on started track 0.
        Phone.set(MusicPlayer.class, "trackIndex", -1);
        Phone.press(Phone.FIRE);
        assertFalse(GameView.soundEnabled);
        Phone.press(Phone.FIRE);
        assertTrue(GameView.soundEnabled);
        assertEquals(0, Phone.get(MusicPlayer.class, "trackIndex"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT1);
        Phone.panel(1);
        assertEquals(0, SaveStore.getInt("sound"));
        Phone.choose(3);
        Phone.panel(4);
        Phone.press(Phone.FIRE);
        Phone.choose(2);
        // Leaving through item 2 saves the setting too, now on.
        Phone.panel(1);
        assertEquals(1, SaveStore.getInt("sound"));
    }

    @Test
    public void a3_suspendAndResume() throws Exception {
        GameView screen = Main.getGameScreen();
        Main.app.pauseApp();
        Phone.panel(5);
        Main.app.startApp();
        assertSame(screen, Main.getGameScreen());
        // The same reset, so the FIRE that resumes play is shown to restart track 0.
        Phone.set(MusicPlayer.class, "trackIndex", -1);
        Phone.press(Phone.FIRE);
        Phone.panel(1);
        assertEquals(0, Phone.get(MusicPlayer.class, "trackIndex"));
    }

    @Test
    public void a4_theBackSoftKeyExits() throws Exception {
        MainMenu menu = Phone.menu();
        Phone.press(Phone.SOFT1);
        Phone.waitFor("the MIDlet destroyed", () -> Main.getGameScreen() == null);
        // the white wipe had begun
        assertTrue((Integer) Phone.get(menu, "wipeProgress") > 0);
    }
}
