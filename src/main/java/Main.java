/*
 * MIDlet entry point that owns the game screen, the music player and shared input state. The first
 * startApp builds the screen, player and Random, clears input, and starts a thread that runs
 * run(), which drives setup, the render loop and shutdown in a fixed order. Later startApp calls
 * only adjust game flags. Input uses four parallel boolean arrays of 7 key slots, advanced once
 * per frame by advanceKeys. A separate 8-entry ring of recent key slots supports sequence
 * matching.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet implements Runnable {
    /**
     * Set by the first startApp. The static accessors dereference it, so they must not run before
     * then.
     */
    public static Main app = null;
    /**
     * Incremented by each requestRepaint.
     */
    public static int frameCounter;
    private Thread gameThread;
    private GameView gameScreen;
    private MusicPlayer musicPlayer;
    public static int screenWidth;
    public static int screenHeight;
    public static int gameWidth;
    public static int gameHeight;
    public static int gridSize = 20;
    public static int leftKeys[];
    public static int rightKeys[];
    public static int upKeys[];
    public static int downKeys[];
    public static int fireKeys[];
    public static int leftSoftKeys[];
    public static int rightSoftKeys[];
    public static Random random;
    /**
     * Counts consecutive advanceKeys calls with no key down. Any press resets it, and so does
     * clearKeyBuffer.
     */
    public static int stillFrames;
    public static int keyPressCount;
    // the height of the small font the menus write with
    public static int lineHeight;
    /**
     * keyHeld and keyTapped are the raw inputs. advanceKeys derives keyDown and keyHeldPrev from
     * them, all four indexed by the same slot.
     */
    public static boolean keyTapped[];
    public static boolean keyDown[];
    public static boolean keyHeld[];
    public static boolean keyHeldPrev[];
    public static int keyBufferIndex;
    public static byte keyBuffer[];

    /**
     * The platform calls this on first start and again on each resume, and app tells the two
     * apart, so no second thread or screen is created on resume.
     */
    public final void startApp() throws MIDletStateChangeException {
        if (app != null)
        {
            if (getGameScreen().currentState == 1)
            {
                if (GameView.settingsDirty)
                    MusicPlayer.requestTrack(true, 0);
                GameView.gameStarted = false;
            }
            return;
        }
        app = this;
        gameScreen = new GameView();
        musicPlayer = new MusicPlayer();
        random = new Random();
        // keyHeld.length bounds all four arrays, which is valid because the static block creates
        // each with 7 elements.
        for (int i = 0; i < keyHeld.length; i++)
        {
            keyHeld[i] = false;
            keyHeldPrev[i] = false;
            keyTapped[i] = false;
            keyDown[i] = false;
        }

        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * When the last state was 1 or 2 and the mode is not endMode, it calls setPlaying(true) and
     * sets gameStarted. It stops music if sound is on. Exceptions are printed rather than
     * propagated.
     */
    public final void pauseApp() {
        try {
            if ((GameView.lastState == 2 || GameView.lastState == 1) && ScoreStore.currentMode != ScoreStore.endMode)
            {
                GameView.setPlaying(true);
                GameView.gameStarted = true;
            }
            if (GameView.soundEnabled) {
                MusicPlayer.stopPlayer();
            }
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    /**
     * The flag is ignored. References are dropped, collection is requested, the display is cleared
     * and destruction is reported to the platform.
     */
    public final void destroyApp(boolean flag)
            throws MIDletStateChangeException {
        gameThread = null;
        gameScreen = null;
        musicPlayer = null;
        System.gc();
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }

    /**
     * Order of steps: the screen is shown, the flash image is loaded, initialize runs, and
     * runGameLoop runs only when no save store exists yet. syncSettings and text loading follow.
     * The render loop runs only if loadResources succeeds, and releaseResources runs either way.
     */
    public final void run() {
        if (gameScreen != null) {
            Display.getDisplay(this).setCurrent(gameScreen);
            try
            {
                // A missing or bad image is printed and ignored, so setup continues without it.
                GameView.flashImage = Image.createImage("/disk.png");
            }
            catch (Exception e)
            {
                System.out.println(e);
            }
            GameView.setFlashOn();

            gameScreen.initialize();

            if (!SaveStore.storeExists())
                gameScreen.runGameLoop();

            gameScreen.syncSettings();

            TextBundle.load();

            GameView.setFlashOff();

            if (gameScreen.loadResources())
            {
                gameScreen.runRenderLoop();
            }
            gameScreen.releaseResources();
        }
        // Reached after the render loop returns, and also at once when gameScreen is null. The
        // checked exception is swallowed.
        try {
            destroyApp(true);
        } catch (MIDletStateChangeException exception) {
        }
    }

    /**
     * repaint only queues a paint request, so frameCounter counts requests, not completed draws.
     */
    public static void requestRepaint() {
        frameCounter++;
        app.gameScreen.repaint();
    }

    public static GameView getGameScreen() {
        return app.gameScreen;
    }

    public static MusicPlayer getMusicPlayer() {
        return app.musicPlayer;
    }

    /**
     * Call once per frame. It first saves last frame's keyDown into keyHeldPrev, then marks a slot
     * down if the key is held or was tapped since the last call, and consumes the tap. Example:
     * slot 3 tapped and released between frames gives keyDown[3] true for exactly one frame.
     */
    public static void advanceKeys() {
        for (int i = 0; i < keyHeld.length; i++)
            keyHeldPrev[i] = keyDown[i];

        boolean anyPressed = false;
        for (int i = 0; i < keyHeld.length; i++)
        {
            if (keyHeld[i] || keyTapped[i])
            {
                keyDown[i] = true;
                anyPressed = true;
            }
            else
                keyDown[i] = false;
            keyTapped[i] = false;
        }
        if (anyPressed)
            stillFrames = 0;
        else
            stillFrames++;
    }

    /**
     * Indices from 7 up return false, while a negative index throws.
     */
    public static boolean isKeyDown(int i) {
        if (i < keyDown.length)
            return keyDown[i];
        return false;
    }

    /**
     * True only on the first frame a key is down: down now but not in the previous advanceKeys
     * call.
     */
    public static boolean isKeyTapped(int i) {
        if (i < keyDown.length)
        {
            if (keyDown[i] && !keyHeldPrev[i])
                return true;
            return false;
        }
        else
        {
            return false;
        }
    }

    public static boolean isKeyReleased(int i) {
        // True only on the first frame a key is up after being down.
        return i < keyDown.length && !keyDown[i] && keyHeldPrev[i];
    }

    // keyBuffer is a ring of the last 8 keys
    public static void pushKey(int i) {
        // The mask wraps the index because the buffer holds 8 bytes. The index always points at
        // the oldest entry, the next one to overwrite.
        keyBuffer[keyBufferIndex++] = (byte)i;
        keyBufferIndex &= 7;
    }

    /**
     * Compares keys, oldest first, with the most recent keys.length entries of the ring.
     */
    public static boolean matchesKeySequence(byte keys[]) {
        // Minus binds tighter than &, so this is (keyBufferIndex - keys.length) & 7, which also
        // maps negatives into 0..7. Example: index 2 and a 3-key sequence start at slot 7, then 0
        // and 1.
        int j = keyBufferIndex - keys.length & 7;
        if (keys != null)
        {
            for (int i = 0; i < keys.length; i++)
            {
                if (keys[i] != keyBuffer[j++])
                    return false;
                j &= 7;
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Filling with -1 keeps earlier presses from completing a sequence of non-negative slot bytes.
     */
    public static void clearKeyBuffer() {
        for (int i = 0; i < keyBuffer.length; i++)
            keyBuffer[i] = -1;

        stillFrames = 0;
    }

    /**
     * Unlike advanceKeys, this also clears keyHeld and keyTapped, so a key still physically held
     * is forgotten too.
     */
    public static void resetKeys() {
        for(int i = 0; i < Main.keyHeld.length; i++)
        {
            Main.keyHeldPrev[i] = false;
            Main.keyDown[i] = false;
            Main.keyHeld[i] = false;
            Main.keyTapped[i] = false;
        }
    }

    /**
     * Font 0, small plain system, sets lineHeight and is used for speech bubble text.
     */
    public static Font getFont(int i)
    {
        // Any other i returns null.
        switch (i)
        {
            default:
                break;

            case 0:
                return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

            case 1:
                return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

            case 2:
                return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

            case 3:
                return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

            case 4:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        }
        return null;
    }

    static {
        app = null;
        screenWidth = 176;
        screenHeight = 204;
        gameWidth = 176;
        gameHeight = 204;
        leftKeys = GameConfig.leftKeyCodes;
        rightKeys = GameConfig.rightKeyCodes;
        upKeys = GameConfig.upKeyCodes;
        downKeys = GameConfig.downKeyCodes;
        fireKeys = GameConfig.fireKeyCodes;
        leftSoftKeys = GameConfig.leftSoftKeyCodes;
        rightSoftKeys = GameConfig.rightSoftKeyCodes;
        keyTapped = new boolean[7];
        keyDown = new boolean[7];
        keyHeld = new boolean[7];
        keyHeldPrev = new boolean[7];
        keyBuffer = new byte[8];
        // lineHeight is measured once at class load, so it does not follow later font changes.
        lineHeight = getFont(0).getHeight();
    }
}
