/**
 * Shared tuning values. Main.dataA..dataG share the offset arrays, so edits show up there too.
 */
public final class GameConfig {
    public static boolean enabled = true;
    public static final int leftOffsets[] = {
            52, -2, 2
    };
    public static final int rightOffsets[] = {
            54, -5, 5
    };
    public static final int upOffsets[] = {
            50, -1, 1
    };
    public static final int downOffsets[] = {
            56, -6, 6
    };
    public static final int edgeOffsets[] = {
            -20, 53, 20
    };
    public static final int shortOffsets[] = {
            -22, 22
    };
    public static final int mirrorOffsets[] = {
            -21, 21
    };
    public static int hudTop;
    public static int stepSpeed;
    public static int cellSize;
    public static int textHeight;
    public static int rowHeight;
    public static int columnWidth;
    public static int rowCount;
    public static int jumpLimit;
    public static int fallLimit;
    public static int startX;
    public static int lives;
    public static int startLevel;
    public static int scoreBase;
    public static int timeBase;
    public static int bonusBase;
    public static int bubbleLeft;
    public static int bubbleTop;
    public static int bubbleMaxWidth;
    public static int bubbleMaxHeight;

    static 
    {
        hudTop = 40;
        stepSpeed = 4;
        cellSize = 40;
        textHeight = 15;
        rowHeight = 18;
        columnWidth = 10;
        rowCount = 18;
        jumpLimit = 3;
        fallLimit = 3;
        startX = 0;
        lives = 2;
        startLevel = 1;
        scoreBase = 0;
        timeBase = 0;
        bonusBase = 0;
        // SpeechBubble copies the four bubble values once at class load, so later changes here do
        // not reach it.
        bubbleLeft = 11;
        bubbleTop = 125;
        bubbleMaxWidth = 80;
        bubbleMaxHeight = 53;
    }
}
