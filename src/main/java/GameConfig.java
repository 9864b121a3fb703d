/**
 * Shared tuning values. Main's key lists share the offset arrays, so edits show up there too.
 */
public final class GameConfig {
    public static boolean swapSoftkeys = true;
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
    public static int splashDuration;
    public static int wipeSpeed;
    public static int menuFadeStep;
    public static int menuItemHeight;
    public static int letterWidth;
    public static int maxNameLength;
    public static int letterHeight;
    public static int mainMenuSpacing;
    public static int highscoreSpacing;
    public static int textSpacing;
    public static int optionsSpacing;
    public static int pauseSpacing;
    public static int nameEntrySpacing;
    public static int tallySpacing;
    public static int languageSpacing;
    public static int bubbleLeft;
    public static int bubbleTop;
    public static int bubbleMaxWidth;
    public static int bubbleMaxHeight;

    static 
    {
        splashDuration = 40;
        wipeSpeed = 4;
        menuFadeStep = 40;
        menuItemHeight = 15;
        letterWidth = 18;
        maxNameLength = 10;
        letterHeight = 18;
        mainMenuSpacing = 3;
        highscoreSpacing = 3;
        textSpacing = 0;
        optionsSpacing = 2;
        pauseSpacing = 1;
        nameEntrySpacing = 0;
        tallySpacing = 0;
        languageSpacing = 0;
        // SpeechBubble copies the four bubble values once at class load, so later changes here do
        // not reach it.
        bubbleLeft = 11;
        bubbleTop = 125;
        bubbleMaxWidth = 80;
        bubbleMaxHeight = 53;
    }
}
