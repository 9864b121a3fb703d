/*
 * Runs the game with a file-backed record store under a new temporary home directory, so the first
 * start finds no saved settings. The tests run in name order and share that store: a1 starts in
 * German, a2 switches to French and turns the sound off, a3 exits, a4 damages one stored value,
 * clears the cached settings and starts again, and a5 adds a key.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A first start in German, a change to French in Options, Exit, then a later start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanguageTest {
    @BeforeClass
    public static void startGame() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        Phone.start("--rms", "file");
    }

    @Test
    public void a1_firstStartInAnotherLanguage() throws Exception {
        // Language index 1 on the first start is German, saved at once under "lang".
        Phone.toMainMenu(1);
        assertEquals(1, TextBundle.language);
        assertEquals("Lade, bitte warten", TextBundle.get("LoadingString"));
        assertEquals("Spielen", Phone.menu().playLabel);
        assertEquals("Anja", Main.getGameScreen().highscoreNames[0]);
        assertEquals(1, SaveStore.getInt("lang"));
    }

    @Test
    public void a2_optionsChangeTheLanguage() throws Exception {
        Phone.choose(3);
        Phone.panel(4);
        assertEquals("Sprache", TextBundle.languageLabels[TextBundle.language]);
        // Options item 1 opens the language list on panel 9, and entry 2 there, index 2 in
        // TextBundle's tables, is French and returns to options.
        Phone.choose(1);
        Phone.panel(9);
        Phone.choose(2);
        Phone.panel(4);
        assertEquals(2, TextBundle.language);
        assertEquals("Retour", Phone.menu().backLabel);
        assertEquals("Langue", TextBundle.languageLabels[TextBundle.language]);
        // The first options entry turns the sound off, which a4 expects to survive the restart.
        Phone.choose(0);
        assertFalse(GameView.soundEnabled);
        // SOFT1 leaves options, and both settings are in the store by then.
        Phone.press(Phone.SOFT1);
        Phone.panel(1);
        assertEquals("Jouer", Phone.menu().playLabel);
        assertEquals(2, SaveStore.getInt("lang"));
        assertEquals(0, SaveStore.getInt("sound"));
    }

    @Test
    public void a3_exitFromTheMenuItem() throws Exception {
        Phone.choose(5);
        Phone.waitFor("the MIDlet destroyed", () -> Main.getGameScreen() == null);
    }

    @Test
    public void a4_aLaterStartLoadsTheStore() throws Exception {
        // the best score's check byte goes wrong
        RecordStore store = RecordStore.openRecordStore(RecordStore.listRecordStores()[0], false);
        // Keys sit in odd record ids with each value in the next record; byte 4 of the value
        // stored under highi0 is raised by one.
        for (int id = 1; id < store.getNextRecordID(); id += 2) {
            if (new String(store.getRecord(id)).equals("highi0")) {
                byte[] value = store.getRecord(id + 1);
                value[4]++;
                store.setRecord(id + 1, value, 0, value.length);
            }
        }
        store.closeRecordStore();
        ((Vector) Phone.get(SaveStore.class, "keys")).removeAllElements();
        ((Vector) Phone.get(SaveStore.class, "values")).removeAllElements();
        // Set away from the saved values, so the checks after the restart prove they came from the
        // store.
        TextBundle.language = 0;
        GameView.soundEnabled = true;
        Main.app = null;
        Phone.start("--rms", "file");
        Phone.waitFor("the intro", () -> Main.getGameScreen().currentState == 4);
        assertEquals(2, TextBundle.language);
        assertFalse(GameView.soundEnabled);
        assertEquals("Chargement, patientez", TextBundle.get("LoadingString"));
        assertEquals("Anja", Main.getGameScreen().highscoreNames[0]);
        // The damaged entry's score reads 0 while its name and the next entry load unchanged.
        assertEquals(0, Main.getGameScreen().highscoreScores[0]);
        assertEquals(3500, Main.getGameScreen().highscoreScores[1]);
    }

    @Test
    public void a5_aKeyNewToTheStoreIsSaved() throws Exception {
        SaveStore.putInt("extra", 7);
        // After saving, the cached keys and values are cleared, so loadAll must read the new key
        // back from the store.
        SaveStore.saveAll();
        ((Vector) Phone.get(SaveStore.class, "keys")).removeAllElements();
        ((Vector) Phone.get(SaveStore.class, "values")).removeAllElements();
        assertTrue(SaveStore.loadAll());
        assertEquals(7, SaveStore.getInt("extra"));
        assertEquals(2, SaveStore.getInt("lang"));
    }
}
