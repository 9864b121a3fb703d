/**
 * One level read out of GameView.levelData (the resource LevelDataInka.cin). The data is text;
 * each level is a line "columns rows seconds", then rows lines of columns characters each, and
 * the data ends at a zero byte or at its end. In the grid '#' is a solid tile, '.' is open, '@'
 * is where the actor starts standing, 'A' to 'J' is an item with PowerUp sprite index 0 to 9
 * lying in place, and 'a' to 'j' the same item thrown from its spot when the level starts.
 * Tiles are 16 pixels square.
 */
public final class Level
{
    public static final int tileSize = 16;
    public int columns;
    public int rows;
    public int seconds;
    public byte tiles[];
    private int offset;

    /**
     * Returns null when the data holds no level with that index.
     */
    public static Level read(byte data[], int index)
    {
        Level level = null;
        int start = 0;
        // Each pass parses one more level from the data's start, so finding level n parses levels
        // 0 to n.
        for (int i = 0; i <= index; i++)
        {
            // A zero byte or the end of the data before the wanted level means there is none.
            if (start >= data.length || data[start] == 0)
                return null;
            level = new Level(data, start);
            start = level.offset;
        }
        return level;
    }

    private Level(byte data[], int start)
    {
        offset = start;
        columns = readNumber(data);
        rows = readNumber(data);
        seconds = readNumber(data);
        tiles = new byte[columns * rows];
        for (int row = 0; row < rows; row++)
        {
            // Rows must be exactly columns bytes plus one line-break byte; a CR LF end would shift
            // every later row.
            System.arraycopy(data, offset, tiles, row * columns, columns);
            // each row ends with a line break
            offset += columns + 1;
        }
    }

    private int readNumber(byte data[])
    {
        int value = 0;
        // Any non-digit ends the number and exactly one separator is skipped, so two spaces in a
        // row read the next number as 0.
        while (data[offset] >= '0' && data[offset] <= '9')
            value = value * 10 + data[offset++] - '0';
        // the space or line break after it
        offset++;
        return value;
    }

    public final char tileAt(int column, int row)
    {
        // No bounds check here; isSolid guards the grid edges.
        return (char) tiles[row * columns + column];
    }

    /**
     * Outside the grid the sides are solid; above and below are open.
     */
    public final boolean isSolid(int column, int row)
    {
        // Solid sides keep the actor inside; open rows above and below allow jumping past the top
        // and falling out.
        if (column < 0 || column >= columns)
            return true;
        if (row < 0 || row >= rows)
            return false;
        return tileAt(column, row) == '#';
    }
}
