/*
 * Boots a fresh emulator with an empty in-memory record store and checks the first start. It
 * covers the language panel, the defaults written once a language is chosen, the two splashes, the
 * speech bubble, the title music and the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartUpTest {
    @Test
    public void firstStartAsksTheLanguageThenShowsSplashTitleAndMenu() throws Exception {
        Phone.start("--rms", "memory");
        Phone.panel(9);
        assertFalse(SaveStore.storeExists());
        // Two DOWN and two UP presses bring the selection back to the first language.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(0, Phone.get(Phone.menu(), "selectedIndex"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the intro", () -> Main.getGameScreen().currentState == 4);
        // Choosing the language creates the store, with the default highscore and sound on.
        assertTrue(SaveStore.storeExists());
        assertEquals("Anna", SaveStore.getString("high0"));
        assertEquals(4000, SaveStore.getInt("highi0"));
        assertEquals(1, SaveStore.getInt("sound"));
        // the first splash wipes in and out by itself, fire skips the second
        Phone.waitFor("the second splash", () -> (Integer) Phone.get(Main.getGameScreen(), "introStage") == 1);
        Phone.press(Phone.FIRE);
        assertTrue(SpeechBubble.isActive());
        // introPhase is a byte field, so its boxed value is a Byte.
        assertEquals(2, (int) (Byte) Phone.get(Main.getGameScreen(), "introPhase"));
        Phone.waitFor("the bubble's text", () -> !DeferredMusic.pending);
        assertEquals(0, Phone.get(MusicPlayer.class, "trackIndex"));
        Phone.press(Phone.FIRE);
        Phone.panel(1);
        // All six sprites were loaded by the time the menu appears.
        assertEquals(6, SpriteLoader.loadedCount);
        assertEquals(6, SpriteLoader.totalCount);
        assertEquals("Play", Phone.menu().playLabel);
    }
}
