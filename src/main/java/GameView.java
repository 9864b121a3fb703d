/*
 * Drives a MIDP game canvas as a numbered state machine. initialize and loadResources set up the
 * shared menu object and the splash sprites; after that a loop method polls keys, calls
 * updateState and repaints each frame until a state reports the end. updateState passes each frame
 * to the menu object and the object in levelScene, and a non-zero result from them goes to
 * changeState, which runs exitState and enterState around the switch unless the switch passes
 * through the loading state. paint draws whichever state is current, while keyPressed and
 * keyReleased turn device key codes into shared held and tapped flags. Static fields carry score,
 * lives, flash and high-score data for other classes, and the settings methods move the high-score
 * table and options to and from SaveStore.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * initialize must run before loadResources, because only initialize creates sceneManager and
 * loadResources calls into it; the static helpers reach the live canvas through instance.
 */
public final class GameView extends GameCanvas {

    /**
     * Splash length and wipe step are copied once from GameConfig; splashDuration is counted in
     * paints, because drawIntro is what advances sequenceTimer.
     */
    private static final int splashDuration = GameConfig.splashDuration;
    private static final int wipeSpeed = GameConfig.wipeSpeed;

    private static GameView instance;
    /**
     * Counts intro paints; loadSplashSprites, loadLevelData and each intro stage change set it
     * back to zero.
     */
    private int sequenceTimer;

    /**
     * Starts true in the constructor, so the first entry into state 1 takes the reload branch of
     * enterState; that branch creates the save store if it is absent and then clears this flag.
     */
    public static boolean needsReload;
    /**
     * Holds whether the canvas was visible on the last frame; runRenderLoop compares it with
     * isShown to notice the canvas being hidden or shown again.
     */
    private boolean shown;
    /**
     * Gates key handling: keyPressed and keyReleased ignore keys while it is false, which is until
     * initialize finishes and again during loadResources.
     */
    private boolean ready = false;

    /**
     * Raised by incrementFlash; paint shows flashImage only while this is positive and its
     * remainder by 8 is below 4.
     */
    public static int flashFrames = 0;
    public static Image flashImage = null;

    /**
     * Fixed capacity of the level buffer, allocated in loadLevelData before the level file is read
     * into it.
     */
    private static int levelDataSize = 4075;
    public static byte[] levelData;

    public static int score;
    public static int livesLeft;
    public static int levelTimer;
    public static int bonusCount;
    public static int moneyBagCount;
    public static int coinCount;
    public static int comboCount;
    public static int hintCount;
    public static int secondsLeft;
    public static long timeLimitMillis;
    public static int stageIndex;

    /**
     * Copied into highContrast when the loading state returns to the state it interrupted, which
     * switches the loading screen to its alternate colours.
     */
    public static boolean debugMode = false;
    private boolean highContrast;
    /**
     * Set when changeState enters the loading state so that drawLoadingScreen draws the two text
     * lines; it is cleared once they are drawn, so later frames of that state draw only the bar.
     */
    private boolean loadingTextPending = false;

    private MainMenu sceneManager;
    private ScoreStore levelScene;

    public static boolean forceMenu;
    /**
     * Set while enterState or exitState runs, and left set by releaseResources; paint skips all
     * state drawing while it is true.
     */
    public static boolean transitioning;
    /**
     * True only while paint runs; runRenderLoop also clears it while the canvas is hidden.
     */
    public static boolean rendering;
    /**
     * While true, paint lays the loading text over the current state and the progress bar is
     * skipped; the save-store methods set it around their work.
     */
    public static boolean showingLoading = false;
    /**
     * States handled here: 0 does nothing, 1 and 2 update and draw both scene objects, 3 is
     * loading, 4 the intro, 5 a black screen with the menu, and 6 paints OptionsStore.
     */
    public int currentState;
    /**
     * Set to currentState at the start of every updateState call.
     */
    public static int lastState;
    /**
     * Kept by changeState so that leaving the loading state for the state it came from can skip
     * enterState.
     */
    public int previousState;
    /**
     * Milliseconds each loop sleeps after a frame, not reduced by the time the frame took; zero
     * turns the sleep off.
     */
    private static int frameDelay;
    /**
     * Set by loadSplashSprites and loadLevelData once they finish; state 3 waits until it is true,
     * then moves to nextState.
     */
    private boolean resourcesReady;
    /**
     * State that state 3 moves to once resourcesReady is set; if it is 3 itself, updateState
     * returns false and the loop ends.
     */
    public int nextState;
    /**
     * Once setPlaying(true) sets it, state 2 takes its frame result from the menu object instead
     * of the level object.
     */
    public static boolean gameStarted;

    /**
     * Intro progress: 0 while the splashes run, 1 when title setup is requested by a key or by the
     * end of the second splash, 2 on the title page, 3 to leave the intro.
     */
    private byte introPhase;
    private Sprite splashKilooSprite;
    private Sprite splashIteSprite;
    private Sprite logoSprite;
    private Sprite introSprite;

    /**
     * clipTop and clipBottom bound the visible band of the intro; the wipe moves clipBottom down
     * to reveal a splash, then clipTop down to hide it.
     */
    private int clipTop;
    private int clipBottom;
    /**
     * 0 and 1 are the two splash screens, 2 the title page with the speech bubble.
     */
    private int introStage;

    /**
     * The loading text, split at its first space into two centred lines.
     */
    private String loadingLine1;
    private String loadingLine2;

    /**
     * Creates the menu object, loads its sprites, publishes this canvas through instance, sets the
     * frame delay and enables key input, then enters state 5, whose enterState loads the sprites
     * again and sets the menu to its state 9.
     */
    public final void initialize() {
        sceneManager = new MainMenu();
        sceneManager.resetVisuals();
        sceneManager.loadSprites(false);
        instance = this;
        previousState = -1;
        frameDelay = 55;
        gameStarted = false;
        rendering = false;
        transitioning = false;
        this.ready = true;
        changeState(5);
    }

    public static int highscoreCount;
    /**
     * Default high-score table, written on first run together with the localized names; its length
     * fixes highscoreCount in the constructor.
     */
    private static final int[] highscoreDefaults = {4000, 3500, 3000, 2500, 2000, 1500, 1000, 750, 500, 250};
    /**
     * Filled from TextBundle by loadHighscoreNames just before the defaults are written.
     */
    private static String[] highscoreNameList = {"", "", "", "", "", "", "", "", "", ""};
    /**
     * Live table, read from SaveStore by readSettings and kept in descending order by
     * addHighscore.
     */
    public String[] highscoreNames = null;
    public int[] highscoreScores = null;
    public static int highscoreRank;

    /**
     * Parallel arrays with the same index: the SaveStore key, the first-run default, and the value
     * last read or about to be stored.
     */
    private final String[] settingKeys = {"vibra", "sound", "lang"};
    private int[] settingDefaults = {1, 1, 0};
    private int[] settingValues = {0, 0, 0};

    public static boolean vibraEnabled = true;
    public static boolean soundEnabled = true;
    /**
     * runRenderLoop sets this false when the canvas is hidden and true when it is shown again.
     */
    public static boolean settingsDirty = false;

    /**
     * Looks up the keys Highscore1 to Highscore10 for the ten default names.
     */
    private static void loadHighscoreNames() {
        for (int i = 0; i < 10; i++) {
            highscoreNameList[i] = TextBundle.get("Highscore" + (i + 1));
        }
    }

    /**
     * Returns false before reaching the loading state when MusicPlayer reports sound unavailable.
     * Otherwise it splits the loading text, enters state 3 with nextState 4 so that the first
     * update after resourcesReady is set switches to the intro, and loads the splash sprites on
     * the calling thread; key input stays off throughout.
     */
    public final boolean loadResources() {
        ready = false;
        levelScene = new ScoreStore();
        sceneManager.loadStrings();
        instance = this;
        previousState = -1;
        if (!MusicPlayer.isSoundOn()) {
            System.out.println("Failed to initialize GameManager");
            return false;
        }
        nextState = 4;
        String loadingText = TextBundle.get("LoadingString");
        int splitIndex = 0;
        // The loading string must contain a space; "Loading please wait" gives "Loading" and
        // "please wait", because only the first space splits it.
        while (loadingText.charAt(splitIndex) != ' ') {
            splitIndex++;
        }
        loadingLine1 = loadingText.substring(0, splitIndex);
        loadingLine2 = loadingText.substring(splitIndex + 1, loadingText.length());
        // Entering state 3 skips exitState and marks the loading text for drawing; the repaint
        // request is made before the splash sprites load.
        changeState(3);
        this.repaint();
        // Clears resourcesReady, so the loop stays in state 3 until loadSplashSprites sets it
        // again.
        resetLoading();
        loadSplashSprites();
        ready = true;
        return true;
    }

    /**
     * Drops the level data, the high-score arrays, both scene objects and the loaded sprites;
     * transitioning is left true, so any later paint skips the state drawing that would reach the
     * dropped scene objects.
     */
    public final void releaseResources() {
        rendering = false;
        transitioning = true;
        levelData = null;
        highscoreNames = null;
        highscoreScores = null;
        sceneManager = null;
        levelScene = null;
        SpriteLoader.release();
    }

    /**
     * One update per frame; the loop returns once the menu's targetState is 0, checked after the
     * update and before the repaint, and unlike runRenderLoop it ignores the result of updateState
     * and visibility.
     */
    public final void runGameLoop() {
        while (true) {
            shown = true;
            Main.advanceKeys();
            updateState();
            if (sceneManager.targetState == 0) {
                return;
            }
            this.repaint();
            if (frameDelay != 0) {
                try {
                    Thread.sleep(frameDelay);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * When the canvas is hidden during state 1 or 2 while ScoreStore is not idle, it calls
     * setPlaying(true); it runs two updates per repaint and, once either reports the end, stops
     * the music and returns.
     */
    public final void runRenderLoop() {
        while (true) {
            if (!this.isShown() && shown && (currentState == 2 || currentState == 1) && ScoreStore.phase != ScoreStore.idlePhase) {
                setPlaying(true);
                shown = false;
                // settingsDirty mirrors shown after each change, so it is false while the canvas
                // is hidden and true once it is visible again.
                settingsDirty = shown;
            } else if (this.isShown() && !shown) {
                shown = true;
                settingsDirty = shown;
            }
            boolean cont = true;
            // Two logic steps per painted frame; the second is skipped once the first returns
            // false.
            for (int i = 0; i < 2; i++) {
                Main.advanceKeys();
                cont &= updateState();
                if (!cont) {
                    break;
                }
            }
            if (!cont) {
                MusicPlayer.stopPlayer();
                Main.getMusicPlayer().stopAndCollect();
                return;
            }
            if (shown) {
                this.repaint();
            } else {
                // No repaint while hidden, and rendering is cleared since no paint is running.
                rendering = false;
            }
            if (frameDelay != 0) {
                try {
                    Thread.sleep(frameDelay);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Returns false and does nothing for state 0. forceMenu turns every other request into state
     * 1, and a request for the current state just returns true. Example: going from 1 to 3 and
     * back to 1 keeps the scene loaded, since entering 3 skips exitState and the return to 1 skips
     * enterState, copying debugMode into highContrast instead.
     */
    private boolean changeState(int state) {
        if (state != 0) {
            if (forceMenu) {
                state = 1;
            }
            if (state != currentState) {
                SpriteLoader.progress = 0;
                if (state != 3) {
                    exitState();
                } else {
                    loadingTextPending = true;
                }
                if (currentState == 3 && previousState == state) {
                    highContrast = debugMode;
                    previousState = currentState;
                    currentState = state;
                } else {
                    previousState = currentState;
                    currentState = state;
                    enterState();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Runs one frame of the current state and returns false to end the loop, either when a scene
     * returns -1 (after exitState) or when state 3 finishes loading with nextState still 3. Any
     * other non-zero scene result becomes the next state through changeState.
     */
    private boolean updateState() {
        int result = 0;
        lastState = currentState;
        switch (currentState) {
            case 0:
                return true;
            case 1:
                // Both objects update every frame in states 1 and 2; only the one called with true
                // supplies the result.
                levelScene.update(false);
                result = sceneManager.update(true);
                break;
            case 2:
                // The menu object takes over once play has started, while ScoreStore is idle, or
                // at its final sub-phase; otherwise the level object does.
                if (gameStarted || ScoreStore.phase == ScoreStore.idlePhase || ScoreStore.subPhase == ScoreStore.finalSubPhase) {
                    result = sceneManager.update(true);
                    levelScene.update(false);
                } else {
                    sceneManager.update(false);
                    result = levelScene.update(true);
                }
                break;
            case 3:
                if (resourcesReady) {
                    if (nextState != 3) {
                        changeState(nextState);
                    } else {
                        return false;
                    }
                }
                break;
            case 4:
                // Fire or either soft key skips the splashes, but only while the phase is still 0.
                if (Main.isKeyTapped(4) || Main.isKeyTapped(5) || Main.isKeyTapped(6)) {
                    if (introPhase == 0) {
                        introPhase = 1;
                    }
                }
                // Stages 0 and 1 are the two splash screens: the lower clip edge wipes down until
                // splashDuration frames pass, then the upper edge wipes down to hide the screen
                // and the next stage begins.
                if (introStage < 2) {
                    if (sequenceTimer < splashDuration) {
                        if (clipBottom < Main.screenHeight) {
                            clipBottom += wipeSpeed;
                            if (clipBottom > Main.screenHeight) {
                                clipBottom = Main.screenHeight;
                            }
                        }
                    } else {
                        if (clipTop < Main.screenHeight) {
                            clipTop += wipeSpeed;
                            if (clipTop >= Main.screenHeight) {
                                clipTop = 0;
                                clipBottom = 0;
                                introStage++;
                                if (introStage == 2) {
                                    introPhase = 1;
                                }
                                sequenceTimer = 0;
                            }
                        }
                    }
                } else {
                    // Slot 3 holds the down keys and slot 2 the up keys, as keyPressed fills them.
                    if (Main.isKeyTapped(3)) {
                        SpeechBubble.scrollDown();
                    }
                    if (Main.isKeyTapped(2)) {
                        SpeechBubble.scrollUp();
                    }
                    // Releasing fire or a soft key starts any deferred music, closes the bubble
                    // and sets phase 3, which is handled further down in this same frame.
                    if (Main.isKeyReleased(5) || Main.isKeyReleased(4) || Main.isKeyReleased(6)) {
                        if (DeferredMusic.pending) {
                            DeferredMusic.playPending();
                        }
                        SpeechBubble.hide();
                        introPhase = 3;
                    } else {
                        SpeechBubble.update();
                    }
                }
                // Runs once, since it moves to phase 2: it jumps to stage 2 even in the middle of
                // a splash, opens the full clip band, prepares OptionsStore and starts the welcome
                // bubble, with the music held back until the title page is left.
                if (introPhase == 1) {
                    introPhase = 2;
                    introStage = 2;
                    // the key that skipped the splash must not leave the title page as it is released
                    Main.resetKeys();
                    OptionsStore.init(Main.app, true);
                    if (OptionsStore.status == 3) {
                        OptionsStore.apply(OptionsStore.selection, true, true);
                    }
                    sequenceTimer = 0;
                    clipTop = 0;
                    clipBottom = Main.screenHeight;
                    SpeechBubble.start();
                    DeferredMusic.pending = true;
                    SpeechBubble.show(0, TextBundle.get("HugoSaysWelcome"), 40);
                }
                // Drops the intro sprites and group 0, switches to the loading state, then loads
                // the level data on this thread before entering state 1; because state 3 was
                // entered from 4, previousState is 4, so the switch to 1 runs enterState in full.
                if (introPhase == 3) {
                    splashKilooSprite = null;
                    splashIteSprite = null;
                    logoSprite = null;
                    introSprite = null;
                    SpriteLoader.releaseGroup(0);
                    changeState(3);
                    this.repaint();
                    loadLevelData();
                    changeState(1);
                }
                break;
            case 5:
                sceneManager.update(true);
                break;
        }
        // -1 ends the loop after releasing the current scene; result stays 0 in states 3, 4 and 5,
        // since only states 1 and 2 assign it.
        if (result == -1) {
            exitState();
            return false;
        }
        if (result != 0) {
            changeState(result);
        }
        return true;
    }

    /**
     * Sets up the state just entered; transitioning stays set for the duration, so paint skips
     * drawing while the scenes change.
     */
    private void enterState() {
        transitioning = true;
        switch (currentState) {
            case 1:
                sceneManager.loadSprites(true);
                levelScene.reset(true);
                // First entry after construction: if no save store exists, storeHighscores creates
                // one from the current table and settings, then the menu shows its state 1.
                if (needsReload) {
                    if (!SaveStore.storeExists()) {
                        storeHighscores();
                    }
                    sceneManager.setState(1);
                    needsReload = false;
                } else {
                    // Negative lives end a game: lives are clamped to 0 and, unless forceMenu is
                    // set, the menu shows state 6 when the score beats any entry and state 1
                    // otherwise, each with its own speech bubble.
                    if (livesLeft < 0) {
                        livesLeft = 0;
                        if (!forceMenu) {
                            MusicPlayer.requestTrack(true, 0);
                            if (isNewHighscore()) {
                                sceneManager.setState(6);
                                SpeechBubble.show(0, TextBundle.get("HugoSaysGameOverNewHighscore"), 20);
                            } else {
                                sceneManager.setState(1);
                                SpeechBubble.show(0, TextBundle.get("HugoSaysGameOver"), 20);
                            }
                        }
                    } else {
                        MusicPlayer.requestTrack(true, 0);
                        sceneManager.setState(1);
                    }
                    // forceMenu, which changeState used to force state 1, is cleared here; this
                    // path shows the game-complete bubble and picks state 6 or 1 by the same
                    // high-score test.
                    if (forceMenu) {
                        MusicPlayer.requestTrack(true, 0);
                        forceMenu = false;
                        if (isNewHighscore()) {
                            sceneManager.setState(6);
                        } else {
                            sceneManager.setState(1);
                        }
                        SpeechBubble.show(0, TextBundle.get("HugoSaysGameComplete"), 20);
                    }
                }
                break;
            // A new game: stops music and resets score, lives to 2 and the level timer before
            // resetting the level object.
            case 2:
                MusicPlayer.stopPlayer();
                sceneManager.loadSprites(true);
                score = 0;
                livesLeft = 2;
                levelTimer = 0;
                levelScene.reset(false);
                break;
            // Loads the menu sprites with false, sets the menu to its state 9 and starts the
            // speech bubble.
            case 5:
                sceneManager.loadSprites(false);
                sceneManager.setState(9);
                SpeechBubble.start();
                break;
        }
        transitioning = false;
    }

    /**
     * Only states 1 and 2 hold resources here; both release the level object.
     */
    private void exitState() {
        transitioning = true;
        switch (currentState) {
            case 1:
                levelScene.release();
                break;
            case 2:
                levelScene.release();
                break;
        }
        transitioning = false;
    }

    /**
     * Draws with rendering set; while transitioning, the state switch is skipped but the flash
     * overlay still runs.
     */
    public final void paint(Graphics canvas) {
        rendering = true;
        if (!transitioning) {
            switch (currentState) {
                case 1:
                    levelScene.paint(canvas);
                    sceneManager.paint(canvas);
                    break;
                case 2:
                    levelScene.paint(canvas);
                    sceneManager.paint(canvas);
                    break;
                case 3:
                    drawLoadingScreen(canvas, true);
                    break;
                case 4:
                    drawIntro(canvas);
                    break;
                case 5:
                    // The black fill comes first; the menu paints over it only until its
                    // targetState reaches 0.
                    canvas.setColor(0);
                    canvas.fillRect(0, 0, Main.screenWidth, Main.screenHeight);
                    if (sceneManager.targetState != 0) {
                        sceneManager.paint(canvas);
                    }
                    break;
                case 6:
                    OptionsStore.paint(canvas);
                    break;
            }
            if (showingLoading) {
                // Lays the loading text over the state just drawn; it is opaque only in state 5,
                // so other states keep their picture under the outlined text.
                drawLoadingScreen(canvas, currentState == 5);
            }
        }
        // the flash image blinks: visible for 4 of every 8 frames
        if (flashFrames > 0 && flashFrames % 8 < 4) {
            // With flashFrames at 1 to 3 the image shows, at 4 to 7 it is hidden, and at 8 to 11
            // it shows again; during a transition no state was drawn, so the screen is blacked
            // first.
            if (transitioning) {
                canvas.setColor(0);
                canvas.fillRect(0, 0, Main.screenWidth, Main.screenHeight);
            }
            if (flashImage != null) {
                // Anchor 0 is taken as top-left in MIDP, so the image sits in the top-right
                // corner.
                canvas.drawImage(flashImage, Main.screenWidth - flashImage.getWidth(), 0, 0);
            }
        }
        rendering = false;
    }

    /**
     * Each flash helper sets the counter, pauses the caller for 30 ms and requests a repaint of
     * the game screen, so calling incrementFlash in a loop steps the overlay through its blink
     * cycle.
     */
    public static void setFlashOn() {
        flashFrames = 1;
        try {
            Thread.sleep(30);
        } catch (Exception ex) {
        }
        Main.getGameScreen().repaint();
    }

    /**
     * Zero hides the overlay at once, since paint needs a positive counter.
     */
    public static void setFlashOff() {
        flashFrames = 0;
        try {
            Thread.sleep(30);
        } catch (Exception ex) {
        }
        Main.getGameScreen().repaint();
    }

    public static void incrementFlash() {
        flashFrames++;
        try {
            Thread.sleep(30);
        } catch (Exception ex) {
        }
        Main.getGameScreen().repaint();
    }

    /**
     * Clears the held flag of each slot whose key list contains the code; tapped flags are not
     * touched here. Slots are 0 left, 1 right, 2 up, 3 down, 4 fire, 5 and 6 the soft keys.
     */
    public final synchronized void keyReleased(int keyCode) {
        if (ready) {
            if (containsKey(keyCode, Main.leftKeys)) {
                Main.keyHeld[0] = false;
            }
            if (containsKey(keyCode, Main.rightKeys)) {
                Main.keyHeld[1] = false;
            }
            if (containsKey(keyCode, Main.upKeys)) {
                Main.keyHeld[2] = false;
            }
            if (containsKey(keyCode, Main.downKeys)) {
                Main.keyHeld[3] = false;
            }
            if (containsKey(keyCode, Main.fireKeys)) {
                Main.keyHeld[4] = false;
            }
            if (containsKey(keyCode, Main.leftSoftKeys)) {
                Main.keyHeld[5] = false;
            }
            if (containsKey(keyCode, Main.rightSoftKeys)) {
                Main.keyHeld[6] = false;
            }
        }
    }

    /**
     * Passing false to GameCanvas keeps key events going to keyPressed and keyReleased. The
     * high-score arrays are sized from the ten defaults and filled later by readSettings.
     */
    public GameView() {
        super(false);
        this.setFullScreenMode(true);
        needsReload = true;
        ready = false;
        currentState = 0;
        shown = true;
        score = 0;
        livesLeft = 0;
        forceMenu = false;
        highscoreCount = highscoreDefaults.length;
        highscoreNames = new String[highscoreCount];
        highscoreScores = new int[highscoreCount];
    }

    /**
     * keyPressCount counts every press, even while input is disabled. A code listed in several key
     * arrays sets every matching slot, marks it tapped and queues it with pushKey.
     */
    public final synchronized void keyPressed(int keyCode) {
        Main.keyPressCount++;
        if (ready) {
            if (containsKey(keyCode, Main.leftKeys)) {
                Main.keyHeld[0] = true;
                Main.keyTapped[0] = true;
                Main.pushKey(0);
            }
            if (containsKey(keyCode, Main.rightKeys)) {
                Main.keyHeld[1] = true;
                Main.keyTapped[1] = true;
                Main.pushKey(1);
            }
            if (containsKey(keyCode, Main.upKeys)) {
                Main.keyHeld[2] = true;
                Main.keyTapped[2] = true;
                Main.pushKey(2);
            }
            if (containsKey(keyCode, Main.downKeys)) {
                Main.keyHeld[3] = true;
                Main.keyTapped[3] = true;
                Main.pushKey(3);
            }
            if (containsKey(keyCode, Main.fireKeys)) {
                Main.keyHeld[4] = true;
                Main.keyTapped[4] = true;
                Main.pushKey(4);
            }
            if (containsKey(keyCode, Main.leftSoftKeys)) {
                Main.keyHeld[5] = true;
                Main.keyTapped[5] = true;
                Main.pushKey(5);
            }
            if (containsKey(keyCode, Main.rightSoftKeys)) {
                Main.keyHeld[6] = true;
                Main.keyTapped[6] = true;
                Main.pushKey(6);
            }
        }
    }

    /**
     * Linear search; an empty key list matches nothing.
     */
    private static boolean containsKey(int keyCode, int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == keyCode) {
                return true;
            }
        }
        return false;
    }

    private void resetLoading() {
        resourcesReady = false;
        SpriteLoader.reset();
    }

    /**
     * Loads sprite group 0 and the four intro sprites before setting resourcesReady, which lets
     * state 3 move on; the second splash file depends only on whether the application property
     * Splash is present.
     */
    private void loadSplashSprites() {
        SpriteLoader.loadedCount = 0;
        SpriteLoader.totalCount = 0;
        SpriteLoader.loadGroup(0, false);
        String splashResource = Main.app.getAppProperty("Splash");
        splashKilooSprite = SpriteLoader.load("splashKiloo.kspr");
        splashIteSprite = SpriteLoader.load(splashResource == null ? "splashITE1.kspr" : "cn_mobile.kspr");
        logoSprite = SpriteLoader.load("logo.kspr");
        introSprite = SpriteLoader.load("introHugo.kspr");
        sequenceTimer = 0;
        resourcesReady = true;
    }

    /**
     * Fills a new buffer of levelDataSize bytes from the level file and loads five sprite groups,
     * with totalCount set to 6 for the progress bar; it blocks the update thread, including a 500
     * ms pause after garbage collection.
     */
    private void loadLevelData() {
        SpriteLoader.loadedCount = 0;
        SpriteLoader.totalCount = 6;
        System.gc();
        try {
            Thread.sleep(500);
        } catch (Exception ex) {
        }
        Level[] levelPack = new Level[1];
        System.out.println(levelPack.length);
        System.gc();
        levelData = new byte[levelDataSize];
        SpriteLoader.loadData("LevelDataInka.cin", levelData);
        SpriteLoader.loadGroup(2, false);
        SpriteLoader.loadGroup(3, false);
        SpriteLoader.loadGroup(14, false);
        SpriteLoader.loadGroup(10, false);
        SpriteLoader.loadGroup(13, false);
        sequenceTimer = 0;
        resourcesReady = true;
    }

    /**
     * Draws the loading text when it is pending or while showingLoading is set, then, outside that
     * overlay, a 70-pixel progress bar. opaque fills the screen white first and draws dark text;
     * otherwise the text moves 25 pixels down and gets four black copies offset one pixel
     * diagonally before the white text goes on top.
     */
    private void drawLoadingScreen(Graphics canvas, boolean opaque) {
        // Anchor 20 is TOP|LEFT, so barY is the top of the second line, the first line sits one
        // font height above it, and the bar starts 19 pixels below.
        int barY = (Main.screenHeight >> 1) - 20;
        int barInnerWidth = 0;
        int barFill = 0;
        int text1X = 0;
        int text2X = 0;
        if (loadingTextPending || showingLoading) {
            String loadingText = TextBundle.get("LoadingString");
            // Without a loading string nothing is drawn, not even the bar.
            if (loadingText == null) {
                return;
            }
            int splitIndex = 0;
            while (loadingText.charAt(splitIndex) != ' ') {
                splitIndex++;
            }
            loadingLine1 = loadingText.substring(0, splitIndex);
            loadingLine2 = loadingText.substring(splitIndex + 1, loadingText.length());
            if (opaque) {
                canvas.setColor(16777215);
                canvas.fillRect(0, 0, Main.screenWidth, Main.screenHeight);
            }
            Font loadingFont = Main.getFont(0);
            canvas.setFont(loadingFont);
            // Subtraction binds tighter than the shift, so each line is centred by halving the
            // screen width minus the text width.
            text1X = Main.screenWidth - loadingFont.stringWidth(loadingLine1) >> 1;
            text2X = Main.screenWidth - loadingFont.stringWidth(loadingLine2) >> 1;
            if (!opaque) {
                // dark outline around the text
                canvas.setColor(0);
                barY += 25;
                canvas.drawString(loadingLine1, text1X - 1, barY - loadingFont.getHeight() - 1, 20);
                canvas.drawString(loadingLine2, text2X - 1, barY - 1, 20);
                canvas.drawString(loadingLine1, text1X + 1, barY - loadingFont.getHeight() - 1, 20);
                canvas.drawString(loadingLine2, text2X + 1, barY - 1, 20);
                canvas.drawString(loadingLine1, text1X - 1, barY - loadingFont.getHeight() + 1, 20);
                canvas.drawString(loadingLine2, text2X - 1, barY + 1, 20);
                canvas.drawString(loadingLine1, text1X + 1, barY - loadingFont.getHeight() + 1, 20);
                canvas.drawString(loadingLine2, text2X + 1, barY + 1, 20);
            }
            // Text is dark only on the white opaque background in normal contrast; otherwise it is
            // white.
            if (!highContrast && opaque) {
                canvas.setColor(0);
            } else {
                canvas.setColor(16777215);
            }
            canvas.drawString(loadingLine1, text1X, barY - loadingFont.getHeight(), 20);
            canvas.drawString(loadingLine2, text2X, barY, 20);
            loadingTextPending = false;
        }
        // In overlay mode only the text is drawn.
        if (showingLoading) {
            return;
        }
        // progress in 8.8 fixed point, 70 pixels for the full bar
        if (SpriteLoader.totalCount > 0) {
            // Example: totalCount 6 gives 2986 per item; with loadedCount 3 and progress 128,
            // barFill is (2986*2 >> 8) = 23 plus (2986*128 >> 16) = 5, so 28 pixels. A progress of
            // 256 adds one whole item.
            barInnerWidth = 17920 / SpriteLoader.totalCount;
        }
        if (SpriteLoader.loadedCount > 0 && SpriteLoader.loadedCount <= SpriteLoader.totalCount) {
            barFill = (barInnerWidth * (SpriteLoader.loadedCount - 1) >> 8) + (barInnerWidth * SpriteLoader.progress >> 16);
        } else if (SpriteLoader.loadedCount > SpriteLoader.totalCount) {
            // Past the total the bar is full; with loadedCount 0 it stays empty.
            barFill = 70;
        }
        if (!highContrast) {
            canvas.setColor(14737632);
        } else {
            canvas.setColor(2105376);
        }
        // Three layers centred like the text: a 76 by 13 background, an outline starting one pixel
        // inside it, and the fill starting three pixels in.
        canvas.fillRect(Main.screenWidth - 76 >> 1, barY + 19, 76, 13);
        if (!highContrast) {
            canvas.setColor(4210752);
        } else {
            canvas.setColor(12632256);
        }
        canvas.drawRect(Main.screenWidth - 74 >> 1, barY + 20, 73, 10);
        if (!highContrast) {
            canvas.setColor(3158176);
        } else {
            canvas.setColor(8868908);
        }
        canvas.fillRect(Main.screenWidth - 70 >> 1, barY + 22, barFill, 7);
    }

    /**
     * Advances sequenceTimer on every paint, so splash timing counts paints rather than updates.
     * It clears to white, draws the current stage inside the clip band, then with the full clip
     * restored covers the strips above clipTop and below clipBottom.
     */
    private void drawIntro(Graphics canvas) {
        sequenceTimer++;
        try {
            canvas.setColor(16777215);
            canvas.fillRect(0, 0, Main.screenWidth, Main.screenHeight);
            // Nothing more is drawn past stage 3 after splashDuration frames, or while any intro
            // sprite is missing.
            if (sequenceTimer >= splashDuration && introStage >= 3 || splashKilooSprite == null || splashIteSprite == null || logoSprite == null || introSprite == null) {
                return;
            }
            canvas.setClip(0, clipTop, Main.screenWidth, clipBottom - clipTop);
            if (introStage == 0) {
                // Splashes are centred; the shift halves the space left after the subtraction.
                int splashX = Main.screenWidth - splashIteSprite.width >> 1;
                int splashY = Main.screenHeight - splashIteSprite.height >> 1;
                splashIteSprite.setPosition(splashX, splashY);
                splashIteSprite.paint(canvas);
            } else {
                if (introStage == 1) {
                    int splashX2 = Main.screenWidth - splashKilooSprite.width >> 1;
                    int splashY2 = Main.screenHeight - splashKilooSprite.height >> 1;
                    splashKilooSprite.setPosition(splashX2, splashY2);
                    splashKilooSprite.paint(canvas);
                } else {
                    // Title page: the logo is centred 3 pixels from the top and the intro sprite
                    // sits in the bottom-right corner, with the speech bubble drawn over both.
                    logoSprite.setPosition(Main.screenWidth - logoSprite.width >> 1, 3);
                    logoSprite.paint(canvas);
                    introSprite.setPosition(Main.screenWidth - introSprite.width, Main.screenHeight - introSprite.height);
                    introSprite.paint(canvas);
                    SpeechBubble.render(canvas);
                }
            }
            canvas.setClip(0, 0, Main.screenWidth, Main.screenHeight);
            canvas.fillRect(0, 0, Main.screenWidth, clipTop);
            canvas.fillRect(0, clipBottom, Main.screenWidth, Main.screenHeight - clipBottom);
        } catch (Exception ex) {
        }
    }

    /**
     * Ignored while a speech bubble is active or before instance exists. true marks play as
     * started, sets the menu to its state 5 and clears keys; false sets the menu to state 0 and
     * confirms it, but only once play has started, and gameStarted is never cleared here.
     */
    public static void setPlaying(boolean state) {
        if (SpeechBubble.isActive()) {
            return;
        }
        if (instance != null) {
            if (state) {
                gameStarted = state;
                instance.sceneManager.setState(5);
                Main.resetKeys();
            } else {
                if (gameStarted) {
                    instance.sceneManager.setState(0);
                    instance.sceneManager.confirmed = true;
                }
            }
        }
    }

    /**
     * Same pattern with the menu's state 7, and false returns it to state 0; calls made before
     * initialize do nothing.
     */
    public static void requestPause(boolean state) {
        if (instance != null) {
            if (state) {
                instance.sceneManager.setState(7);
                Main.resetKeys();
            } else {
                instance.sceneManager.setState(0);
            }
        }
    }

    /**
     * As requestPause, with the menu's state 8.
     */
    public static void requestMenu(boolean state) {
        if (instance != null) {
            if (state) {
                instance.sceneManager.setState(8);
                Main.resetKeys();
            } else {
                instance.sceneManager.setState(0);
            }
        }
    }

    /**
     * Loads the save store; if that fails, it writes the defaults and saves them first, so
     * readSettings then reads the defaults just written. The loading overlay is set meanwhile.
     */
    public final void syncSettings() {
        showingLoading = true;
        this.repaint();
        if (!SaveStore.loadAll()) {
            writeSettings();
            SaveStore.saveAll();
        }
        readSettings();
        showingLoading = false;
    }

    /**
     * The default language is whatever TextBundle currently uses; names go under the keys high0 to
     * high9 and scores under highi0 to highi9.
     */
    private void writeSettings() {
        settingDefaults[2] = TextBundle.language;
        loadHighscoreNames();
        for (int i = 0; i < highscoreCount; i++) {
            SaveStore.putString("high" + i, highscoreNameList[i]);
            SaveStore.putInt("highi" + i, highscoreDefaults[i]);
        }
        for (int i = 0; i < settingKeys.length; i++) {
            SaveStore.putInt(settingKeys[i], settingDefaults[i]);
        }
    }

    /**
     * Any nonzero stored vibra or sound value turns it on; the stored language goes straight into
     * TextBundle.
     */
    private void readSettings() {
        showingLoading = true;
        this.repaint();
        for (int i = 0; i < highscoreCount; i++) {
            highscoreNames[i] = SaveStore.getString("high" + i);
            highscoreScores[i] = SaveStore.getInt("highi" + i);
        }
        for (int i = 0; i < settingKeys.length; i++) {
            settingValues[i] = SaveStore.getInt(settingKeys[i]);
        }
        if (settingValues[0] == 0) {
            vibraEnabled = false;
        } else {
            vibraEnabled = true;
        }
        if (settingValues[1] == 0) {
            soundEnabled = false;
        } else {
            soundEnabled = true;
        }
        TextBundle.language = settingValues[2];
        showingLoading = false;
    }

    /**
     * Writes the live table and the current options under the same keys writeSettings uses, then
     * saves the store; for example, soundEnabled false stores sound as 0.
     */
    public final void storeHighscores() {
        showingLoading = true;
        this.repaint();
        for (int i = 0; i < highscoreCount; i++) {
            SaveStore.putString("high" + i, highscoreNames[i]);
            SaveStore.putInt("highi" + i, highscoreScores[i]);
        }
        if (vibraEnabled) {
            settingValues[0] = 1;
        } else {
            settingValues[0] = 0;
        }
        if (soundEnabled) {
            settingValues[1] = 1;
        } else {
            settingValues[1] = 0;
        }
        settingValues[2] = TextBundle.language;
        for (int i = 0; i < settingKeys.length; i++) {
            SaveStore.putInt(settingKeys[i], settingValues[i]);
        }
        SaveStore.saveAll();
        showingLoading = false;
    }

    /**
     * Strictly greater: with the default table a score of 250 does not qualify and 251 does.
     */
    private boolean isNewHighscore() {
        for (int i = 0; i < highscoreCount; i++) {
            if (score > highscoreScores[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assumes descending order: with the default table a score of 3200 first beats 3000 at index
     * 2, giving rank 3, which is also stored in highscoreRank. 0 means no place.
     */
    private int findHighscoreRank() {
        for (int i = 0; i < highscoreScores.length; i++) {
            if (score > highscoreScores[i]) {
                highscoreRank = i + 1;
                return highscoreRank;
            }
        }
        return 0;
    }

    /**
     * Works on the live canvas through instance. Example: rank 3 gives index 2; entries 2 to 8
     * move down one slot, the old last entry is overwritten, and the new name and score go into
     * index 2. Returns false and changes nothing when the score beats no entry.
     */
    public static boolean addHighscore(String name) {
        int rank = instance.findHighscoreRank();
        if (rank > 0) {
            rank--;
            for (int i = instance.highscoreScores.length - 2; i >= rank; i--) {
                instance.highscoreScores[i + 1] = instance.highscoreScores[i];
                instance.highscoreNames[i + 1] = instance.highscoreNames[i];
            }
            instance.highscoreScores[rank] = score;
            instance.highscoreNames[rank] = name;
            return true;
        }
        return false;
    }

    // draws the digits right to left, clipping one glyph out of the digit strip each time
    public static final void drawNumber(Graphics canvas, int x, int y, int value, int digits) {
        // Example: value 42 with 3 digits at x 10 draws 2 at x 20, 4 at 15 and a leading 0 at 10;
        // higher digits are dropped, so 1234 with 3 digits shows 234. The cursor steps by 5, so
        // each 6-pixel clip overlaps the next by one pixel.
        MainMenu.digitsSprite.frame = 0;
        int cursorX = x + (digits - 1) * 5;
        while (digits-- > 0) {
            int digit = value % 10;
            canvas.setClip(cursorX, y, 6, 10);
            // The strip is moved left by digit*6 so that the wanted glyph lands inside the 6 by 10
            // clip.
            MainMenu.digitsSprite.setPosition(cursorX - digit * 6, y);
            MainMenu.digitsSprite.paint(canvas);
            if (digits > 0) {
                value /= 10;
                cursorX -= 5;
            }
        }
        // Restores the full-screen clip for later drawing.
        canvas.setClip(0, 0, Main.screenWidth, Main.screenHeight);
    }

    /**
     * Same clipping method for one glyph: value picks the glyph at offset value*6 in the strip.
     */
    public static final void drawDigit(Graphics canvas, int x, int y, int value) {
        canvas.setClip(x, y, 6, 10);
        MainMenu.digitsSprite.frame = 0;
        MainMenu.digitsSprite.setPosition(x - value * 6, y);
        MainMenu.digitsSprite.paint(canvas);
        canvas.setClip(0, 0, Main.screenWidth, Main.screenHeight);
    }
}
