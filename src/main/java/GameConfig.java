/*
 * Holds key code tables and layout tuning values, with the numbers assigned once in a static
 * initializer. Main points its own key fields at these arrays, and SpeechBubble copies the four
 * bubble values into its static finals when it loads.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Shared tuning values. Main's key lists share the key code arrays, so edits show up there too.
 */
public final class GameConfig {
    public static boolean swapSoftkeys = true;
    public static final int leftKeyCodes[] = {
            Canvas.KEY_NUM4, -2, 2
    };
    public static final int rightKeyCodes[] = {
            Canvas.KEY_NUM6, -5, 5
    };
    public static final int upKeyCodes[] = {
            Canvas.KEY_NUM2, -1, 1
    };
    public static final int downKeyCodes[] = {
            Canvas.KEY_NUM8, -6, 6
    };
    public static final int fireKeyCodes[] = {
            -20, Canvas.KEY_NUM5, 20
    };
    public static final int leftSoftKeyCodes[] = {
            -22, 22
    };
    public static final int rightSoftKeyCodes[] = {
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

    /**
     * Values are assigned here rather than at declaration. SpeechBubble copies the bubble values
     * when its class loads, so changes made after that do not reach it.
     */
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
        // SpeechBubble uses bubbleLeft and bubbleTop as the text origin. It wraps words into
        // bubbleMaxWidth and lets the text scroll, with arrows, once it is taller than
        // bubbleMaxHeight.
        bubbleLeft = 11;
        bubbleTop = 125;
        bubbleMaxWidth = 80;
        bubbleMaxHeight = 53;
    }
}
