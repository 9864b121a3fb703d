/*
 * Plays one game end to end against a single emulator, started once in startGame with an in-memory
 * record store. Tests run in name order, a1 to a8, and each begins in the state the previous one
 * left, so none can run alone or be reordered. Held keys use keyPressed and keyReleased around a
 * waitFor. Results are read from the game's static fields and through Phone.get.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game from the main menu through level 0, each job taking up where the last one stopped. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Phone.start("--rms", "memory");
        Phone.toMainMenu(0);
        // FIRE on the main menu's first item starts the game, and screen state 2 is play.
        Phone.press(Phone.FIRE);
        Phone.waitFor("play", () -> Main.getGameScreen().currentState == 2);
    }

    static int[] actor() throws Exception {
        // Positions are fixed point with eight fraction bits, hence the shifts by 8 in the tests:
        // a y of 160 px is stored as 40960.
        return ((Actor) Phone.get(Phone.scene(), "actor")).position;
    }

    static void playing() throws Exception {
        // Play has begun once the scene is in its play phase and the start flag is cleared.
        Phone.waitFor("play", () -> ScoreStore.phase == ScoreStore.playPhase && !GameView.gameStarted);
    }

    @Test
    public void a1_bannerThenWalkAndJump() throws Exception {
        Phone.panel(8);
        long shown = (Long) Phone.get(Phone.menu(), "stateStartTime");
        assertEquals(ScoreStore.stateWaiting, ScoreStore.levelState);
        assertEquals(ScoreStore.idlePhase, ScoreStore.phase);
        playing();
        // The banner stayed up for at least three seconds before play began.
        assertTrue(System.currentTimeMillis() - shown >= 3000);
        assertEquals(160, actor()[1] >> 8);
        Phone.press(Phone.UP);
        // A 150 ms UP press has lifted the actor more than 10 px above the ground line at 160.
        assertTrue(actor()[1] >> 8 < 150);
        Phone.waitFor("landing", () -> actor()[1] >> 8 == 160);
    }

    @Test
    public void a2_aThrownItemBouncesBlinksAndVanishes() throws Exception {
        Vector items = (Vector) Phone.get(Phone.scene(), "items");
        PowerUp coin = null;
        for (int i = 0; i < items.size(); i++) {
            // If several items are in state 3, the last one found is taken.
            if (((PowerUp) items.elementAt(i)).state == 3) {
                coin = (PowerUp) items.elementAt(i);
            }
        }
        assertEquals(3, coin.spriteIndex);
        // A second variable is needed because lambdas capture only effectively final locals, and
        // coin is reassigned in the loop.
        PowerUp thrown = coin;
        Phone.waitFor("it comes to rest", () -> (Boolean) Phone.get(thrown, "hitGround"));
        Phone.waitFor("it blinks out", () -> thrown.state == 0);
        // The item vanished without adding to the coin count.
        assertEquals(0, GameView.coinCount);
    }

    @Test
    public void a3_itemsWallsAndScroll() throws Exception {
        // the wall at column 20 stops the walk, and the view has scrolled
        int seconds = GameView.secondsLeft;
        long started = System.currentTimeMillis();
        Main.getGameScreen().keyPressed(Phone.RIGHT);
        // 20 * 16 - 8 = 312 is the x where the actor stops at the wall. RIGHT stays held another
        // 500 ms to show that it goes no further.
        Phone.waitFor("the wall", () -> actor()[0] >> 8 == 20 * 16 - 8);
        Thread.sleep(500);
        Main.getGameScreen().keyReleased(Phone.RIGHT);
        assertEquals(20 * 16 - 8, actor()[0] >> 8);
        // The camera trails the actor by 88 px: 312 - 88 = 224.
        assertEquals(20 * 16 - 8 - 88, Phone.scene().camera[0]);
        // gold and silver coin, money bag, clock and life lay on the way to the wall
        assertEquals(2, GameView.coinCount);
        assertEquals(1, GameView.moneyBagCount);
        assertEquals(3, GameView.livesLeft);
        // the clock gave ten seconds more than the walk took
        assertTrue(GameView.secondsLeft >= seconds + 10 - (System.currentTimeMillis() - started) / 1000 - 1);
        assertEquals(0, GameView.score);
        // the potion beyond the wall adds points at once
        Main.getGameScreen().keyPressed(Phone.RIGHT);
        Phone.press(Phone.UP);
        Phone.waitFor("the potion", () -> GameView.score == 200);
        Main.getGameScreen().keyReleased(Phone.RIGHT);
    }

    @Test
    public void a4_theGoalEndsTheLevelWithTheTally() throws Exception {
        Main.getGameScreen().keyPressed(Phone.RIGHT);
        Main.getGameScreen().keyPressed(Phone.UP);
        Phone.waitFor("the black diamond", () -> ScoreStore.resultState == ScoreStore.resultTally);
        Main.getGameScreen().keyReleased(Phone.UP);
        Main.getGameScreen().keyReleased(Phone.RIGHT);
        // Taken before the tally starts adding to the score. With score 200 and 80 seconds left,
        // it is 200 + 100 + 20 + 400 = 720.
        int expected = GameView.score + 100 + 2 * 10 + GameView.secondsLeft * 5;
        Phone.panel(7);
        Phone.press(Phone.FIRE);
        // Step 6 marks the count as finished.
        Phone.waitFor("the count", () -> (Integer) Phone.get(Phone.menu(), "tallyStep") == 6);
        assertEquals(expected, GameView.score);
        Phone.press(Phone.FIRE);
        Phone.panel(8);
        // The second FIRE brings up the next level's banner, so the level index has moved from 0
        // to 1.
        assertEquals(1, ScoreStore.levelIndex);
        assertEquals(ScoreStore.resultPlaying, ScoreStore.resultState);
    }

    @Test
    public void a5_pauseContinueSoundAndMenu() throws Exception {
        playing();
        // The MIDlet's pause callback, SOFT2 and SOFT1 each open panel 5, and FIRE on its first
        // item continues the game.
        Main.app.pauseApp();
        Phone.panel(5);
        Phone.press(Phone.FIRE);
        playing();
        int x = actor()[0];
        Phone.press(Phone.SOFT2);
        Phone.panel(5);
        Phone.press(Phone.FIRE);
        playing();
        // Pausing and continuing left the actor where it was.
        assertEquals(x, actor()[0]);
        Phone.press(Phone.SOFT1);
        Phone.panel(5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // FIRE on the second item toggles sound, so a second press restores it.
        assertFalse(GameView.soundEnabled);
        Phone.press(Phone.FIRE);
        assertTrue(GameView.soundEnabled);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // The third item leads through panel 12 back to the main menu.
        Phone.panel(12);
        Phone.press(Phone.FIRE);
        Phone.panel(1);
        assertEquals(1, Main.getGameScreen().currentState);
    }

    @Test
    public void a6_fallAndTimeOutCostALifeTheLastEndsTheGame() throws Exception {
        Phone.press(Phone.FIRE);
        playing();
        // The new game begins with two lives.
        assertEquals(2, GameView.livesLeft);
        // Walking left for 1.5 s drops the actor off the level.
        Phone.hold(Phone.LEFT, 1500);
        Phone.waitFor("a life lost", () -> GameView.livesLeft == 1);
        Phone.panel(8);
        playing();
        // With one second left the clock runs out, which costs the second life.
        GameView.secondsLeft = 1;
        Phone.waitFor("a life lost", () -> GameView.livesLeft == 0);
        playing();
        // A score of 5000 makes the game's end a new highscore, which a7 enters.
        GameView.score = 5000;
        Phone.hold(Phone.LEFT, 1500);
        Phone.waitFor("the main menu", () -> Main.getGameScreen().currentState == 1);
        Phone.waitFor("the bubble", () -> SpeechBubble.isActive());
        // The menu heads for panel 6, where a7 takes the name.
        assertEquals(6, Phone.menu().targetState);
    }

    @Test
    public void a7_aNewHighscoreTakesAName() throws Exception {
        Phone.waitFor("the bubble's text", () -> SpeechBubble.isReady());
        Phone.press(Phone.FIRE);
        Phone.panel(6);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        // FIRE adds the selected letter and RIGHT moves to the next one, giving A then B.
        assertEquals("AB", Phone.menu().nameBuffer.toString().substring(0, 2));
        Phone.press(Phone.SOFT1);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT1);
        Phone.press(Phone.FIRE);
        Phone.panel(2);
        // The keys that follow leave the name as A. At 5000 it ranks above Anna, and it is written
        // to the record store.
        assertEquals("A", Main.getGameScreen().highscoreNames[0]);
        assertEquals(5000, Main.getGameScreen().highscoreScores[0]);
        assertEquals("Anna", Main.getGameScreen().highscoreNames[1]);
        assertEquals("A", SaveStore.getString("high0"));
    }

    @Test
    public void a8_theLastLevelCompletesTheGame() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.panel(1);
        Phone.press(Phone.FIRE);
        // Three levels in a row, each going through banner, goal and tally.
        for (int level = 0; level < 3; level++) {
            Phone.panel(8);
            playing();
            Main.getGameScreen().keyPressed(Phone.RIGHT);
            Main.getGameScreen().keyPressed(Phone.UP);
            Phone.waitFor("the black diamond", () -> ScoreStore.resultState == ScoreStore.resultTally);
            Main.getGameScreen().keyReleased(Phone.UP);
            Main.getGameScreen().keyReleased(Phone.RIGHT);
            Phone.panel(7);
            Phone.press(Phone.FIRE);
            Phone.waitFor("the tally's end", () -> (Integer) Phone.get(Phone.menu(), "tallyStep") == 6);
            Phone.press(Phone.FIRE);
        }
        Phone.waitFor("the main menu", () -> Main.getGameScreen().currentState == 1);
        Phone.waitFor("the bubble", () -> SpeechBubble.isActive());
        // No lives were lost on the way.
        assertTrue(GameView.livesLeft >= 2);
        assertFalse(GameView.forceMenu);
    }
}
