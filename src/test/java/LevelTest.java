/*
 * Reads the shipped level data as the game does and checks, without the phone, that three levels
 * parse with at most one start and exactly one 'A' each, that a fourth is absent, and that
 * ScoreStore.collide snaps a 16 px box out of level 0's tiles on each axis.
 */
import static org.junit.Assert.*;

import java.io.InputStream;

import org.junit.Test;

/** The level data and the tile collisions that play rests on, without the phone. */
public class LevelTest {
    static byte[] data() throws Exception {
        byte[] data = new byte[4075];
        try (InputStream in = LevelTest.class.getResourceAsStream("/LevelDataInka.cin")) {
            // A read shorter than the buffer leaves a zero tail, the end mark Level.read stops at.
            assertTrue(in.read(data) < data.length);
        }
        return data;
    }

    @Test
    public void everyLevelFillsTheViewWithAStartAndAGoal() throws Exception {
        byte[] data = data();
        for (int i = 0; i < 3; i++) {
            Level level = Level.read(data, i);
            assertTrue(level.columns * Level.tileSize >= 176 && level.rows * Level.tileSize >= 174);
            String tiles = new String(level.tiles, "US-ASCII");
            // indexOf equals lastIndexOf for one match or none; the check after the next line
            // rules out none for 'A'.
            assertEquals(tiles.indexOf('@'), tiles.lastIndexOf('@'));
            assertEquals(tiles.indexOf('A'), tiles.lastIndexOf('A'));
            assertTrue(tiles.indexOf('A') >= 0 && level.seconds > 0);
        }
        assertNull(Level.read(data, 3));
        Level level = Level.read(data, 0);
        assertTrue(level.isSolid(-1, 9) && level.isSolid(level.columns, 9));
        assertFalse(level.isSolid(2, -1) || level.isSolid(0, level.rows));
    }

    @Test
    public void collideSnapsEachAxisToTheTileEdge() throws Exception {
        ScoreStore scene = new ScoreStore();
        // Only the private level field is set; collide needs nothing else, so no level is started.
        Phone.set(scene, "level", Level.read(data(), 0));
        // walking right into the wall at column 20, row 9
        int[] position = {313 << 8, 160 << 8};
        // A box 16 wide at x 313 reaches pixel 320, the wall's first column.
        scene.collide(position, new int[] {311 << 8, 160 << 8}, 16);
        assertArrayEquals(new int[] {312 << 8, 160 << 8}, position);
        // falling onto the floor at row 10
        position = new int[] {100 << 8, 165 << 8};
        scene.collide(position, new int[] {100 << 8, 155 << 8}, 16);
        assertArrayEquals(new int[] {100 << 8, 160 << 8}, position);
        // jumping into the platform above, rows 8 and columns 14 to 16
        position = new int[] {240 << 8, 152 << 8};
        scene.collide(position, new int[] {240 << 8, 160 << 8}, 16);
        assertArrayEquals(new int[] {240 << 8, 160 << 8}, position);
        // walking left out of the map
        position = new int[] {6 << 8, 100 << 8};
        scene.collide(position, new int[] {9 << 8, 100 << 8}, 16);
        // Pushed back to x 8, the left edge on pixel 0, since the columns outside the grid are
        // solid.
        assertArrayEquals(new int[] {8 << 8, 100 << 8}, position);
        // open air changes nothing
        position = new int[] {100 << 8, 100 << 8};
        scene.collide(position, new int[] {98 << 8, 98 << 8}, 16);
        assertArrayEquals(new int[] {100 << 8, 100 << 8}, position);
    }
}
