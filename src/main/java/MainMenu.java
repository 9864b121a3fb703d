import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainMenu
{

    private static final int fadeStep = GameConfig.menuFadeStep;
    public static int[] lightColors = { 0x000000, 0x000000, 0x000000 };
    public static int[] darkColors = { 0x000000, 0x000000, 0x000000 };
    private static final int itemHeight = Main.lineHeight * 2 + 4;
    private static final int charWidth = GameConfig.letterWidth;
    private static final int charHeight = GameConfig.letterHeight;
    public final int maxNameLength = GameConfig.maxNameLength;
    public int nameCursor;
    public char[] nameChars;
    public StringBuffer nameBuffer;
    private int frameCounter;
    public int targetState;
    public int currentState;
    public int previousState;
    private boolean soundWasOn;
    private int transitionAlpha = 0;
    private int menuLeft;
    private int menuRight;
    private int menuTop;
    private int menuBottom;
    private boolean inactive;
    private int[] savedRows = new int[13];
    private int selectedIndex;
    private int letterColumn;
    private int letterRow;
    private int scrollOffset;
    private boolean canScrollDown;
    private boolean canScrollUp;
    public String playLabel;
    public String highscoreLabel;
    public String instructionsLabel;
    public String optionsLabel;
    public String creditsLabel;
    public String exitLabel;
    public String soundsOnLabel;
    public String soundsOffLabel;
    public String backLabel;
    public String pauseContinueLabel;
    public String pauseLabel;
    public String levelLabel;
    public String scoreLabel;
    public String instructionsText;
    public String creditsText;
    public String confirmLabel;
    public String newHighscoreLabel;
    public String deleteLabel;
    public String endLabel;
    public String newLevelLabel;
    public String menuTitle;
    private boolean startRequested;
    private boolean exitRequested;
    private boolean returnRequested;
    public boolean confirmed;
    private boolean menuIdle;
    private boolean wipeActive;
    private int wipeProgress;
    private int wipeTarget;
    private int tallyMoneyBags;
    private int tallyCoins;
    private int tallySeconds;
    private long stateStartTime;
    public static int panelFillColor;
    public static int panelBorderColor;
    // per state: vertical offset of the items, panel width, panel height, number of selectable items
    public static int[][] stateLayouts = {
            { 0, 0, 0, 1 },
            { 40, 100, 130, 6 },
            { 60, 150, 120, 1 },
            { 60, 140, 100, 1 },
            { 60, 100, 90, 3 },
            { 40, 100, 100, 3 },
            { 40, 160, 135, 2 },
            { 24, 135, 135, 1 },
            { 60, 110, 30, 1 },
            { 60, 100, 120, 5 },
            { 60, 140, 100, 1 },
            { 60, 140, 100, 1 },
            { 60, 140, 30, 1 }
    };
    private boolean menuActive;
    private Sprite timeSprite;
    private Sprite coinSprite;
    private Sprite moneyBagSprite;
    private Sprite buttonsSprite;
    private int leftButtonY = 20;
    private int rightButtonY = 20;
    public static boolean hideScore = false;
    private int lineCount;
    private String[] lines;
    private int[] lineWidths;
    private Sprite arrowSprite;
    public static Sprite digitsSprite;
    private int tallyStep;
    private int stepStamp;
    private boolean skipRequested;

    public final void resetVisuals()
    {
        panelFillColor = 0x333333;
        panelBorderColor = 0x111111;
        wipeProgress = 256;
        wipeTarget = 0;
        wipeActive = true;
    }

    public final void loadStrings()
    {
        OptionsStore.load(Main.app, false);
        // the extra link is one more main menu item, so that Exit stays within reach
        stateLayouts[1][3] = OptionsStore.extraLinkEnabled ? 7 : 6;
        menuTitle = TextBundle.get("Menu");
        playLabel = TextBundle.get("MenuMainPlay");
        highscoreLabel = TextBundle.get("MenuMainHighscore");
        instructionsLabel = TextBundle.get("MenuMainInstructions");
        optionsLabel = TextBundle.get("MenuMainOptions");
        creditsLabel = TextBundle.get("MenuMainCredits");
        exitLabel = TextBundle.get("MenuMainExit");
        soundsOnLabel = TextBundle.get("MenuOptionsSoundsOn");
        soundsOffLabel = TextBundle.get("MenuOptionsSoundsOff");
        TextBundle.get("MenuOptionsVibrationOn");
        TextBundle.get("MenuOptionsVibrationOff");
        backLabel = TextBundle.get("MenuOptionsBack");
        pauseContinueLabel = TextBundle.get("MenuPauseContinue");
        pauseLabel = TextBundle.get("MenuPause");
        levelLabel = TextBundle.get("MenuScoreboardLevel");
        scoreLabel = TextBundle.get("MenuScoreboardScore");
        instructionsText = TextBundle.get("MenuInstructionsText");
        creditsText = TextBundle.get("Credits");
        confirmLabel = TextBundle.get("Confirm");
        newHighscoreLabel = TextBundle.get("MenuNewHighscore");
        deleteLabel = TextBundle.get("MenuNewHighscoreDel");
        endLabel = TextBundle.get("MenuNewHighscoreEnd");
        newLevelLabel = TextBundle.get("NewLevel");
        String colorHex = TextBundle.get("MenuLightColor1");
        lightColors[0] = Integer.parseInt(colorHex, 16);
        colorHex = TextBundle.get("MenuLightColor2");
        lightColors[1] = Integer.parseInt(colorHex, 16);
        colorHex = TextBundle.get("MenuLightColor3");
        lightColors[2] = Integer.parseInt(colorHex, 16);
        panelFillColor = lightColors[0];
        colorHex = TextBundle.get("MenuDarkColor1");
        darkColors[0] = Integer.parseInt(colorHex, 16);
        colorHex = TextBundle.get("MenuDarkColor2");
        darkColors[1] = Integer.parseInt(colorHex, 16);
        colorHex = TextBundle.get("MenuDarkColor3");
        darkColors[2] = Integer.parseInt(colorHex, 16);
        panelBorderColor = darkColors[0];
    }

    private void wrapText(int state)
    {
        String text;
        if ((text = state == 3 ? instructionsText : (state == 10 ? creditsText : "")) != null)
        {
            Font font = Main.getFont(0);
            lineCount = countLines(text, font, stateLayouts[3][1] - 12 / 2);
            lines = new String[lineCount];
            lineWidths = new int[lineCount];
            splitLines(text, lines, lineWidths, font, stateLayouts[3][1] - 12 / 2);
        }
    }

    public final void loadSprites(boolean loadAssets)
    {
        currentState = 0;
        transitionAlpha = 0;
        startRequested = false;
        exitRequested = false;
        returnRequested = false;
        confirmed = false;
        menuIdle = true;
        inactive = false;
        Main.stillFrames = 0;
        if (loadAssets)
        {
            SpriteLoader.load("logo.kspr");
            arrowSprite = SpriteLoader.load("introArrow.kspr");
            digitsSprite = SpriteLoader.load("digits.kspr");
            timeSprite = SpriteLoader.load("Time.kspr");
            coinSprite = SpriteLoader.load("PowerUpCoinGold.kspr");
            moneyBagSprite = SpriteLoader.load("PowerUpMoneyBag.kspr");
            buttonsSprite = SpriteLoader.load("Buttons.kspr");
            leftButtonY = 20;
            rightButtonY = 20;
        }
    }

    public final void setState(int state)
    {
        if (state != currentState)
        {
            if (state == 5)
            {
                confirmed = false;
                previousState = currentState;
                soundWasOn = GameView.soundEnabled;
                Main.clearKeyBuffer();
            }
            if (state == 6)
            {
                letterRow = 0;
                letterColumn = 0;
                nameCursor = 0;
                for (int i = 0; i < maxNameLength; ++i)
                {
                    nameChars[i] = '.';
                    nameBuffer.setCharAt(i, '\u0000');
                }
            }
            if (state == 3)
            {
                wrapText(3);
            }
            if (state == 10)
            {
                wrapText(10);
            }
            if (state == 12)
            {
                wrapText(12);
            }
            targetState = state;
        }
        if (state == 7)
        {
            tallyStep = 0;
            stepStamp = frameCounter;
            skipRequested = false;
        }
        if (state == 8)
        {
            stateStartTime = System.currentTimeMillis();
        }
    }

    private void updateLayout()
    {
        if (currentState != 5)
        {
            if (Main.stillFrames > 200 && currentState != 7 && currentState != 8 && currentState != 9)
            {
                inactive = true;
            }
            else
            {
                inactive = false;
            }
        }
        if (inactive || SpeechBubble.isActive())
        {
            transitionAlpha -= fadeStep;
            if (transitionAlpha <= 0)
            {
                transitionAlpha = 0;
            }
        }
        else if (currentState != targetState)
        {
            transitionAlpha -= fadeStep;
            if (transitionAlpha <= 0)
            {
                if (currentState == 4 && targetState == 1 || currentState == 6 || (currentState == 5 && soundWasOn != GameView.soundEnabled))
                {
                    Main.getGameScreen().storeHighscores();
                }
                // state 11 opens the extra link instead of a panel
                if (targetState == 11)
                {
                    currentState = 0;
                    boolean launched;
                    if ((launched = OptionsStore.openExtraLink()) && OptionsStore.extraLinkMode != 2)
                    {
                        exitRequested = true;
                        return;
                    }
                    savedRows[1] = 5;
                    if (launched)
                    {
                        currentState = 1;
                        setState(5);
                        return;
                    }
                    setState(1);
                    return;
                }
                if (currentState == 9)
                {
                    GameView.showingLoading = true;
                    Main.getGameScreen().repaint();
                    TextBundle.load();
                    loadStrings();
                    GameView.showingLoading = false;
                }
                savedRows[currentState] = selectedIndex;
                currentState = targetState;
                scrollOffset = 0;
                if (currentState != 5)
                {
                    selectedIndex = savedRows[currentState];
                }
                else
                {
                    selectedIndex = 0;
                }
            }
        }
        else if (currentState != 0)
        {
            transitionAlpha += fadeStep;
            if (transitionAlpha >= 256)
            {
                transitionAlpha = 256;
            }
        }
        int centerX = Main.screenWidth >> 1;
        int centerY = stateLayouts[currentState][0] + (stateLayouts[currentState][2] >> 1);
        int halfWidth = stateLayouts[currentState][1] >> 1;
        int halfHeight = stateLayouts[currentState][2] * transitionAlpha >> 9;
        menuLeft = centerX - halfWidth;
        menuRight = centerX + halfWidth;
        menuTop = centerY - halfHeight;
        menuBottom = centerY + halfHeight;
    }

    private void activateSelection()
    {
        if (ScoreStore.levelState == ScoreStore.stateWaiting)
        {
            ScoreStore.levelState = ScoreStore.stateRunning;
        }
        switch (currentState)
        {
            case 1:
                switch (selectedIndex)
                {
                    case 0:
                        setState(0);
                        startRequested = true;
                        return;
                    case 1:
                        setState(2);
                        return;
                    case 2:
                        setState(3);
                        return;
                    case 3:
                        setState(4);
                        return;
                    case 4:
                        setState(10);
                        return;
                    case 5:
                    case 6:
                        if (OptionsStore.extraLinkEnabled && selectedIndex == 5)
                        {
                            setState(11);
                            return;
                        }
                        setState(0);
                        wipeActive = true;
                        wipeTarget = 256;
                        exitRequested = true;
                        return;
                    default:
                        return;
                }
            case 2:
            case 3:
            case 10:
                setState(1);
                return;
            case 4:
                switch (selectedIndex)
                {
                    case 0:
                        if (GameView.soundEnabled)
                        {
                            MusicPlayer.stopPlayer();
                            GameView.soundEnabled = false;
                        }
                        else
                        {
                            GameView.soundEnabled = true;
                            MusicPlayer.requestTrack(true, 0);
                        }
                        return;
                    case 1:
                        setState(9);
                        return;
                    case 2:
                        setState(1);
                        return;
                    default:
                        return;
                }
            case 5:
                switch (selectedIndex)
                {
                    case 0:
                        if (Main.getGameScreen().currentState == 2)
                        {
                            setState(0);
                            if (ScoreStore.levelState == ScoreStore.stateWaiting)
                            {
                                ScoreStore.levelState = ScoreStore.stateRunning;
                            }
                        }
                        else
                        {
                            setState(Main.getGameScreen().currentState == 2 ? 0 : previousState);
                            MusicPlayer.requestTrack(true, 0);
                        }
                        confirmed = true;
                        return;
                    case 1:
                        GameView.soundEnabled = !GameView.soundEnabled;
                        return;
                    case 2:
                        if (Main.getGameScreen().currentState == 2)
                        {
                            setState(12);
                            return;
                        }
                        setState(0);
                        wipeActive = true;
                        wipeTarget = 256;
                        exitRequested = true;
                        return;
                    default:
                        return;
                }
            case 7:
                if (tallyStep == 6)
                {
                    setState(0);
                    ScoreStore.resultState = ScoreStore.resultDone;
                    return;
                }
                skipRequested = true;
                return;
            case 8:
                setState(0);
                ScoreStore.levelState = ScoreStore.stateRunning;
                return;
            case 9:
                TextBundle.language = selectedIndex;
                if (Main.getGameScreen().currentState == 5)
                {
                    setState(0);
                    Main.getGameScreen().repaint();
                }
                else
                {
                    setState(4);
                }
                if (GameView.needsReload)
                {
                    TextBundle.load();
                    loadStrings();
                }
                return;
            case 12:
                returnRequested = true;
                setState(0);
                return;
            default:
        }
    }

    public final int update(boolean active)
    {
        if (exitRequested && currentState == 0)
        {
            return -1;
        }
        menuActive = active;
        if (active && targetState != 0 && !SpeechBubble.isActive())
        {
            if (leftButtonY > 0)
            {
                leftButtonY -= 2;
            }
        }
        else if (leftButtonY < 20)
        {
            leftButtonY += 2;
        }
        if (active && targetState != 0 && !SpeechBubble.isActive() && (targetState == 1 || targetState == 4 || targetState == 12 || targetState == 9))
        {
            if (rightButtonY > 0)
            {
                rightButtonY -= 2;
            }
        }
        else if (rightButtonY < 20)
        {
            rightButtonY += 2;
        }
        hideScore = (targetState == 5 || currentState == 5 || targetState == 12 || currentState == 12 || Main.getGameScreen().currentState != 2);
        Sprite.viewHeight = Main.screenHeight - (!hideScore && ScoreStore.resultState == ScoreStore.resultPlaying ? 30 : 0);
        if (active)
        {
            ++frameCounter;
            if (targetState == currentState && !startRequested && !exitRequested && !inactive && !SpeechBubble.isActive())
            {
                if (Main.isKeyTapped(5) || Main.isKeyTapped(4))
                {
                    activateSelection();
                }
                if (Main.isKeyTapped(6))
                {
                    if (currentState == 1)
                    {
                        setState(0);
                        wipeActive = true;
                        wipeTarget = 256;
                        exitRequested = true;
                    }
                    else if (currentState == 12)
                    {
                        setState(0);
                        confirmed = true;
                    }
                    else if (currentState == 4 || currentState == 9)
                    {
                        setState(currentState == 9 ? 4 : 1);
                    }
                }
                if (currentState == 3 || currentState == 10 || currentState == 12)
                {
                    int maxScroll = lineCount * Main.lineHeight - (stateLayouts[currentState][2] - 2 * Main.lineHeight) - 8;
                    if (Main.isKeyDown(3))
                    {
                        scrollOffset += 3;
                    }
                    if (Main.isKeyDown(2))
                    {
                        scrollOffset -= 3;
                    }
                    if (scrollOffset >= maxScroll)
                    {
                        canScrollDown = false;
                        scrollOffset = maxScroll;
                    }
                    else
                    {
                        canScrollDown = true;
                    }
                    if (scrollOffset <= 0)
                    {
                        scrollOffset = 0;
                        canScrollUp = false;
                    }
                    else
                    {
                        canScrollUp = true;
                    }
                }
                else if (currentState == 2)
                {
                    int maxScroll = GameView.highscoreCount * itemHeight - 57;
                    if (Main.isKeyDown(3))
                    {
                        scrollOffset += 3;
                    }
                    if (Main.isKeyDown(2))
                    {
                        scrollOffset -= 3;
                    }
                    if (scrollOffset <= 0)
                    {
                        scrollOffset = 0;
                        canScrollUp = false;
                    }
                    else
                    {
                        canScrollUp = true;
                    }
                    if (scrollOffset >= maxScroll)
                    {
                        scrollOffset = maxScroll;
                        canScrollDown = false;
                    }
                    else
                    {
                        canScrollDown = true;
                    }
                }
                else if (currentState == 6)
                {
                    if (Main.isKeyTapped(3))
                    {
                        if (letterRow == 2)
                        {
                            if (letterColumn != 0)
                            {
                                if (letterColumn < 3 && letterColumn > 0)
                                {
                                    letterColumn = 1;
                                }
                                else if (letterColumn < 6)
                                {
                                    letterColumn = 2;
                                }
                                else
                                {
                                    letterColumn = 3;
                                }
                            }
                        }
                        ++letterRow;
                        if (letterRow > 3)
                        {
                            letterRow = 3;
                        }
                    }
                    if (Main.isKeyTapped(2))
                    {
                        if (letterRow == 3)
                        {
                            if (letterColumn == 2)
                            {
                                letterColumn = 4;
                            }
                            else if (letterColumn == 3)
                            {
                                letterColumn = 6;
                            }
                        }
                        --letterRow;
                        if (letterRow < 0)
                        {
                            letterRow = 0;
                        }
                    }
                    if (Main.isKeyTapped(1))
                    {
                        ++letterColumn;
                    }
                    if (Main.isKeyTapped(0))
                    {
                        --letterColumn;
                    }
                    if (letterColumn < 0)
                    {
                        letterColumn = 0;
                    }
                    if (letterRow != 3)
                    {
                        if (letterColumn > 7)
                        {
                            letterColumn = 7;
                        }
                    }
                    else if (letterColumn > 3)
                    {
                        letterColumn = 3;
                    }
                    if (Main.isKeyTapped(6))
                    {
                        letterRow = 3;
                        letterColumn = 3;
                    }
                    if (Main.isKeyTapped(4) || Main.isKeyTapped(5))
                    {
                        if (letterColumn == 3 && letterRow == 3)
                        {
                            String text = nameBuffer.toString();
                            String name;
                            if (nameCursor != 0)
                            {
                                name = text.substring(0, nameCursor);
                            }
                            else
                            {
                                name = " ";
                            }
                            GameView.addHighscore(name);
                            setState(2);
                        }
                        else if (letterColumn == 2 && letterRow == 3)
                        {
                            --nameCursor;
                            if (nameCursor < 0)
                            {
                                nameCursor = 0;
                            }
                            nameBuffer.setCharAt(nameCursor, '\u0000');
                        }
                        else
                        {
                            Font font = Main.getFont(0);
                            Font selectedFont = Main.getFont(1);
                            if (nameCursor >= maxNameLength)
                            {
                                nameCursor = maxNameLength - 1;
                            }
                            char letter = (char) ('A' + letterColumn + letterRow * 8);
                            String text = nameBuffer.toString();
                            String typed = text.substring(0, nameCursor);
                            String quoted = (new StringBuffer()).append('\"').append(typed).append('\"').toString();
                            if (font.stringWidth(quoted) < stateLayouts[2][1] - 24
                                    && selectedFont.stringWidth(quoted) < stateLayouts[6][1] - 24)
                            {
                                nameChars[nameCursor] = letter;
                                nameBuffer.setCharAt(nameCursor, letter);
                                ++nameCursor;
                            }
                        }
                    }
                }
                else if (currentState == 7)
                {
                    switch (tallyStep)
                    {
                        case 0:
                            stepStamp = frameCounter;
                            tallyStep = 1;
                            tallyMoneyBags = GameView.moneyBagCount;
                            tallyCoins = GameView.coinCount;
                            tallySeconds = GameView.secondsLeft;
                            break;
                        case 1:
                            if (skipRequested || frameCounter > stepStamp + 25)
                            {
                                tallyStep = 3;
                                stepStamp = frameCounter;
                            }
                            break;
                        case 3:
                            if (skipRequested || (frameCounter % 2 == 0 && frameCounter >= stepStamp + 12))
                            {
                                if (GameView.moneyBagCount > 0)
                                {
                                    GameView.score += ScoreStore.moneyBagPoints;
                                    --GameView.moneyBagCount;
                                    break;
                                }
                                tallyStep = 4;
                                stepStamp = frameCounter;
                            }
                            break;
                        case 4:
                            if (skipRequested || (frameCounter % 2 == 0 && frameCounter >= stepStamp + 12))
                            {
                                if (GameView.coinCount > 0)
                                {
                                    GameView.score += ScoreStore.coinPoints;
                                    --GameView.coinCount;
                                    break;
                                }
                                tallyStep = 5;
                                stepStamp = frameCounter;
                            }
                            break;
                        case 5:
                            if (skipRequested || (frameCounter % 2 == 0 && frameCounter >= stepStamp + 12))
                            {
                                if (GameView.secondsLeft > 0)
                                {
                                    GameView.score += ScoreStore.timePoints;
                                    --GameView.secondsLeft;
                                    // when skipping, count up to two more units per frame
                                    int extraSteps = 2;
                                    while (skipRequested && GameView.secondsLeft > 0)
                                    {
                                        if (extraSteps-- <= 0)
                                        {
                                            break;
                                        }
                                        GameView.score += ScoreStore.timePoints;
                                        --GameView.secondsLeft;
                                    }
                                    break;
                                }
                                tallyStep = 6;
                                stepStamp = frameCounter;
                            }
                            break;
                        default:
                            break;
                    }
                }
                else if (currentState == 8)
                {
                    if (System.currentTimeMillis() > stateStartTime + 3000L)
                    {
                        setState(0);
                        ScoreStore.levelState = ScoreStore.stateRunning;
                    }
                }
                else
                {
                    if (Main.isKeyTapped(3))
                    {
                        ++selectedIndex;
                        if (selectedIndex >= stateLayouts[currentState][3])
                        {
                            selectedIndex = 0;
                        }
                    }
                    if (Main.isKeyTapped(2))
                    {
                        --selectedIndex;
                        if (selectedIndex < 0)
                        {
                            selectedIndex = stateLayouts[currentState][3] - 1;
                        }
                    }
                }
            }
            else if (SpeechBubble.isActive() && SpeechBubble.isReady())
            {
                if (Main.isKeyDown(3))
                {
                    SpeechBubble.scrollDown();
                }
                if (Main.isKeyDown(2))
                {
                    SpeechBubble.scrollUp();
                }
                if (Main.isKeyTapped(5) || Main.isKeyTapped(4) || Main.isKeyTapped(6))
                {
                    if (DeferredMusic.pending)
                    {
                        DeferredMusic.playPending();
                    }
                    SpeechBubble.hide();
                }
            }
            if (menuIdle && confirmed)
            {
                GameView.gameStarted = false;
            }
            if (startRequested && menuIdle)
            {
                return 2;
            }
            else if (exitRequested && menuIdle && wipeProgress == 256)
            {
                return -1;
            }
            else if (returnRequested && menuIdle)
            {
                GameView.gameStarted = false;
                return 1;
            }
            else if (currentState == 9 && targetState != 9 && Main.getGameScreen().currentState == 5)
            {
                return 3;
            }
            else
            {
                updateLayout();
                SpeechBubble.update();
                if (wipeActive)
                {
                    if (wipeProgress < wipeTarget)
                    {
                        wipeProgress += 24;
                        if (wipeProgress >= wipeTarget)
                        {
                            wipeProgress = wipeTarget;
                        }
                    }
                    else if (wipeProgress > wipeTarget)
                    {
                        wipeProgress -= 24;
                        if (wipeProgress < 0)
                        {
                            wipeProgress = 0;
                        }
                    }
                }
                return Main.getGameScreen().currentState;
            }
        }
        else
        {
            updateLayout();
            return 0;
        }
    }

    public final void paint(Graphics graphics)
    {
        if (graphics != null)
        {
            int wipeHeight;
            graphics.setColor(0xFFFFFF);
            if (transitionAlpha > 0 && menuActive)
            {
                int top = menuTop;
                int bottom = menuBottom;
                int left = menuLeft;
                int right = menuRight;
                graphics.setColor(panelFillColor);
                graphics.fillRect(left - 1, top - 1, right - left + 2, bottom - top + 2);
                graphics.setColor(panelBorderColor);
                graphics.drawRect(left, top, right - left - 1, bottom - top - 1);
                graphics.setClip(left + 1, top + 1, right - left - 2, bottom - top - 2);
                paintContent(graphics);
                graphics.setClip(0, 0, Main.screenWidth, Main.screenHeight);
                menuIdle = false;
            }
            else
            {
                menuIdle = true;
            }
            if (wipeProgress > 0)
            {
                if ((wipeHeight = Main.screenHeight * wipeProgress * 2 >> 8) > Main.screenHeight)
                {
                    wipeHeight = Main.screenHeight;
                }
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, Main.screenWidth, wipeHeight);
            }
            SpeechBubble.render(graphics);
            if (buttonsSprite != null)
            {
                if (GameConfig.swapSoftkeys)
                {
                    buttonsSprite.frame = 0;
                    buttonsSprite.setPosition(Main.screenWidth - 16 - 4, Main.screenHeight - 16 - 4 + leftButtonY * 2);
                    buttonsSprite.paintFixed(graphics);
                    buttonsSprite.frame = (currentState == 1 ? 2 : 1);
                    buttonsSprite.setPosition(4, Main.screenHeight - 16 - 4 + rightButtonY * 2);
                    buttonsSprite.paintFixed(graphics);
                }
                else
                {
                    buttonsSprite.frame = 0;
                    buttonsSprite.setPosition(4, Main.screenHeight - 16 - 4 + leftButtonY * 2);
                    buttonsSprite.paintFixed(graphics);
                    buttonsSprite.frame = (currentState == 1 ? 2 : 1);
                    buttonsSprite.setPosition(Main.screenWidth - 16 - 4, Main.screenHeight - 16 - 4 + rightButtonY * 2);
                    buttonsSprite.paintFixed(graphics);
                }
            }
        }
    }

    private void paintContent(Graphics graphics)
    {
        Font font = Main.getFont(0);
        Font selectedFont = Main.getFont(1);
        int itemGap = GameConfig.menuItemHeight;
        switch (currentState)
        {
            case 1:
            {
                int itemY = 2;
                drawItem(graphics, font, selectedFont, playLabel, itemY, true, 0);
                itemY += itemGap + GameConfig.mainMenuSpacing;
                drawItem(graphics, font, selectedFont, highscoreLabel, itemY, true, 1);
                itemY += itemGap + GameConfig.mainMenuSpacing;
                drawItem(graphics, font, selectedFont, instructionsLabel, itemY, true, 2);
                itemY += itemGap + GameConfig.mainMenuSpacing;
                drawItem(graphics, font, selectedFont, optionsLabel, itemY, true, 3);
                itemY += itemGap + GameConfig.mainMenuSpacing;
                drawItem(graphics, font, selectedFont, creditsLabel, itemY, true, 4);
                if (OptionsStore.extraLinkEnabled)
                {
                    itemY += itemGap;
                    drawItem(graphics, font, selectedFont, OptionsStore.extraLinkLabel, itemY, true, 5);
                }
                drawItem(graphics, font, selectedFont, exitLabel, itemY + itemGap, true, OptionsStore.extraLinkEnabled ? 6 : 5);
                return;
            }
            case 2:
            {
                int rowHeight = itemHeight;
                drawItem(graphics, font, selectedFont, highscoreLabel, 5, true, 0);
                int headerHeight = 5 + (itemGap + GameConfig.highscoreSpacing);
                int listTop = headerHeight + stateLayouts[currentState][0];
                int clipTop = listTop - 2;
                if (menuTop > clipTop)
                {
                    clipTop = menuTop;
                }
                graphics.setClip(menuLeft + 2, clipTop + 2, menuRight - menuLeft - 4, menuBottom - clipTop - 4);
                graphics.setFont(font);
                int rowY = listTop - scrollOffset % rowHeight;
                int firstRow = scrollOffset / rowHeight;
                int lastRow = firstRow + (stateLayouts[currentState][2] - headerHeight) / rowHeight + 2;
                if (lastRow > GameView.highscoreCount)
                {
                    lastRow = GameView.highscoreCount;
                }
                for (int row = firstRow; row < lastRow; ++row)
                {
                    String scoreText = (new StringBuffer()).append(Main.getGameScreen().highscoreScores[row]).toString();
                    int scoreWidth = font.stringWidth(scoreText);
                    graphics.setColor(0, 0, 0);
                    graphics.drawString((new StringBuffer()).append(row + 1).append(". ").append(Main.getGameScreen().highscoreNames[row]).toString(), menuLeft + 5, rowY + 2,
                            20);
                    graphics.drawString(scoreText, menuRight - (scoreWidth + 3), rowY + Main.lineHeight + 2, 20);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString((new StringBuffer()).append(row + 1).append(". ").append(Main.getGameScreen().highscoreNames[row]).toString(), menuLeft + 3, rowY,
                            20);
                    graphics.drawString(scoreText, menuRight - (scoreWidth + 5), rowY + Main.lineHeight, 20);
                    rowY += rowHeight;
                }
                graphics.setClip(0, 0, Main.screenWidth, Main.screenHeight);
                if (transitionAlpha == 256 && arrowSprite != null)
                {
                    int arrowX = menuRight - (5 * arrowSprite.width >> 1);
                    int arrowY = menuBottom - (arrowSprite.height >> 1);
                    if (canScrollUp)
                    {
                        arrowSprite.setPosition(arrowX, arrowY - ((frameCounter & 4) >> 2));
                        arrowSprite.frame = 1;
                        arrowSprite.paint(graphics);
                    }
                    if (canScrollDown)
                    {
                        arrowSprite.setPosition(arrowX + arrowSprite.width, arrowY + ((frameCounter & 4) >> 2));
                        arrowSprite.frame = 0;
                        arrowSprite.paint(graphics);
                    }
                }
                graphics.setClip(menuLeft + 1, menuTop + 1, menuRight - menuLeft - 2, menuBottom - menuTop - 2);
                return;
            }
            case 3:
            case 10:
            case 12:
            {
                drawItem(graphics, font, selectedFont, currentState == 3 ? instructionsLabel : (currentState == 10 ? creditsLabel : confirmLabel), 5, true, 0);
                if (currentState == 12)
                {
                    return;
                }
                int headerHeight = 5 + (itemGap + GameConfig.textSpacing);
                int textTop = headerHeight + stateLayouts[currentState][0];
                int clipTop = textTop - 2;
                if (menuTop > clipTop)
                {
                    clipTop = menuTop;
                }
                graphics.setClip(menuLeft + 2, clipTop + 2, menuRight - menuLeft - 4, menuBottom - clipTop - 4);
                graphics.setFont(font);
                int lineY = textTop - scrollOffset % Main.lineHeight;
                int firstLine = scrollOffset / Main.lineHeight;
                int lastLine = firstLine + (stateLayouts[currentState][2] - headerHeight) / Main.lineHeight + 2;
                if (lastLine > lineCount)
                {
                    lastLine = lineCount;
                }
                for (int line = firstLine; line < lastLine; ++line)
                {
                    if (lines[line] != null)
                    {
                        graphics.setColor(0, 0, 0);
                        graphics.drawString(lines[line], (Main.screenWidth - lineWidths[line] >> 1) + 2, lineY + 2, 20);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString(lines[line], Main.screenWidth - lineWidths[line] >> 1, lineY, 20);
                    }
                    lineY += Main.lineHeight;
                }
                graphics.setClip(0, 0, Main.screenWidth, Main.screenHeight);
                if (transitionAlpha == 256 && arrowSprite != null)
                {
                    int arrowX = menuRight - (5 * arrowSprite.width >> 1);
                    int arrowY = menuBottom - (arrowSprite.height >> 1);
                    if (canScrollUp)
                    {
                        arrowSprite.setPosition(arrowX, arrowY - ((frameCounter & 4) >> 2));
                        arrowSprite.frame = 1;
                        arrowSprite.paint(graphics);
                    }
                    if (canScrollDown)
                    {
                        arrowSprite.setPosition(arrowX + arrowSprite.width, arrowY + ((frameCounter & 4) >> 2));
                        arrowSprite.frame = 0;
                        arrowSprite.paint(graphics);
                    }
                }
                graphics.setClip(menuLeft + 1, menuTop + 1, menuRight - menuLeft - 2, menuBottom - menuTop - 2);
                return;
            }
            case 4:
            {
                drawItem(graphics, selectedFont, selectedFont, optionsLabel, 2, true, -1);
                int itemY = 2 + (itemGap + 7 + GameConfig.optionsSpacing);
                drawItem(graphics, font, selectedFont, GameView.soundEnabled ? soundsOnLabel : soundsOffLabel, itemY, true, 0);
                itemY += itemGap + GameConfig.optionsSpacing;
                drawItem(graphics, font, selectedFont, TextBundle.languageLabels[TextBundle.language], itemY, true, 1);
                itemY += itemGap + GameConfig.optionsSpacing;
                drawItem(graphics, font, selectedFont, backLabel, itemY, true, 2);
                return;
            }
            case 5:
            {
                drawItem(graphics, selectedFont, selectedFont, pauseLabel, 5, true, -1);
                int itemY = 5 + (itemGap + 7 + GameConfig.pauseSpacing);
                drawItem(graphics, font, selectedFont, pauseContinueLabel, itemY, true, 0);
                itemY += itemGap + GameConfig.pauseSpacing;
                drawItem(graphics, font, selectedFont, GameView.soundEnabled ? soundsOnLabel : soundsOffLabel, itemY, true, 1);
                itemY += itemGap + GameConfig.pauseSpacing;
                drawItem(graphics, font, selectedFont, Main.getGameScreen().currentState == 2 ? menuTitle : exitLabel, itemY, true, 2);
                return;
            }
            case 6:
            {
                drawItem(graphics, selectedFont, selectedFont, newHighscoreLabel, 5, true, -1);
                int headerHeight = 5 + (itemGap + 4 + GameConfig.nameEntrySpacing);
                char shadowLetter = 'A';
                int panelX = Main.screenWidth - stateLayouts[currentState][1] >> 1;
                int gridX = panelX + (stateLayouts[currentState][1] - 7 * charWidth - 8 >> 1);
                int gridY = stateLayouts[currentState][0] + headerHeight;
                graphics.setFont(selectedFont);
                graphics.setColor(0);
                for (int row = 0; row < 4; ++row)
                {
                    for (int column = 0; column < 8; ++column)
                    {
                        if (column == letterColumn && row == letterRow)
                        {
                            graphics.setFont(selectedFont);
                        }
                        else
                        {
                            graphics.setFont(font);
                        }
                        graphics.drawChar(shadowLetter, gridX + column * charWidth + 2, gridY + row * charHeight + 2, 20);
                        if (++shadowLetter > 'Z')
                        {
                            break;
                        }
                    }
                }
                char letter = 'A';
                for (int row = 0; row < 4; ++row)
                {
                    for (int column = 0; column < 8; ++column)
                    {
                        if (column == letterColumn && row == letterRow)
                        {
                            graphics.setFont(selectedFont);
                            graphics.setColor(0xFFFF55);
                        }
                        else
                        {
                            graphics.setFont(font);
                            graphics.setColor(0xFFFFFF);
                        }
                        graphics.drawChar(letter, gridX + column * charWidth, gridY + row * charHeight, 20);
                        if (++letter > 'Z')
                        {
                            break;
                        }
                    }
                }
                graphics.setColor(0);
                if (letterColumn == 2 && letterRow == 3)
                {
                    graphics.setFont(selectedFont);
                }
                else
                {
                    graphics.setFont(font);
                }
                graphics.drawString(deleteLabel, gridX + 2 * charWidth + 21 + 2, gridY + 3 * charHeight + 2, 20);
                if (letterColumn == 3 && letterRow == 3)
                {
                    graphics.setFont(selectedFont);
                }
                else
                {
                    graphics.setFont(font);
                }
                graphics.drawString(endLabel, gridX + 2 * charWidth + 41 + 2 + 20, gridY + 3 * charHeight + 2, 20);
                if (letterColumn == 2 && letterRow == 3)
                {
                    graphics.setFont(selectedFont);
                    graphics.setColor(0xFFFF55);
                }
                else
                {
                    graphics.setFont(font);
                    graphics.setColor(0xFFFFFF);
                }
                graphics.drawString(deleteLabel, gridX + 2 * charWidth + 21, gridY + 3 * charHeight, 20);
                if (letterColumn == 3 && letterRow == 3)
                {
                    graphics.setFont(selectedFont);
                    graphics.setColor(0xFFFF55);
                }
                else
                {
                    graphics.setFont(font);
                    graphics.setColor(0xFFFFFF);
                }
                graphics.drawString(endLabel, gridX + 2 * charWidth + 41 + 20, gridY + 3 * charHeight, 20);
                String text = nameBuffer.toString();
                String typed = text.substring(0, nameCursor);
                String quoted = (new StringBuffer()).append('\"').append(typed).append('\"').toString();
                int quotedWidth = selectedFont.stringWidth(quoted);
                graphics.setFont(selectedFont);
                graphics.setColor(0);
                graphics.drawString(quoted, (Main.screenWidth - quotedWidth >> 1) + 2, gridY + 4 * charHeight + 6 + 2, 20);
                graphics.setColor(0xFFFFFF);
                graphics.drawString(quoted, Main.screenWidth - quotedWidth >> 1, gridY + 4 * charHeight + 6, 20);
                return;
            }
            case 7:
            {
                if (ScoreStore.resultState != ScoreStore.resultTally)
                {
                    return;
                }
                if (targetState == 0)
                {
                    return;
                }
                int blinkTicks = frameCounter - stepStamp;
                int rowGap = itemGap + (5 + GameConfig.tallySpacing);
                graphics.setFont(selectedFont);
                int rowY = menuTop + 8;
                graphics.setColor(0xFFFFFF);
                if (rowY + 10 > menuBottom)
                {
                    return;
                }
                String levelText = (new StringBuffer()).append(levelLabel).append(" ").append(ScoreStore.levelIndex + 1).toString();
                graphics.setColor(panelBorderColor);
                graphics.drawString(levelText, (Main.screenWidth - selectedFont.stringWidth(levelText)) / 2 + 1, rowY + 1, 20);
                graphics.setColor(0xFFFFFF);
                graphics.drawString(levelText, (Main.screenWidth - selectedFont.stringWidth(levelText)) / 2, rowY, 20);
                rowY = rowY + (rowGap + 6 + GameConfig.tallySpacing);
                int pointsX = menuRight - 8 - 20;
                int equalsX = menuRight - 8 - 35;
                int countX = menuRight - 8 - 50;
                int markX = menuRight - 8 - 55 - 2;
                int iconX = menuLeft + 4;
                if (rowY + 10 > menuBottom)
                {
                    return;
                }
                GameView.drawNumber(graphics, countX, rowY, tallyMoneyBags - GameView.moneyBagCount, 1);
                GameView.drawDigit(graphics, markX, rowY, 10);
                GameView.drawDigit(graphics, equalsX, rowY, 11);
                GameView.drawNumber(graphics, pointsX, rowY, (tallyMoneyBags - GameView.moneyBagCount) * ScoreStore.moneyBagPoints, 4);
                moneyBagSprite.frame = 0;
                moneyBagSprite.setPosition(iconX, rowY - 5);
                moneyBagSprite.paint(graphics);
                if ((rowY += rowGap + GameConfig.tallySpacing) + 10 > menuBottom)
                {
                    return;
                }
                GameView.drawNumber(graphics, countX, rowY, tallyCoins - GameView.coinCount, 1);
                GameView.drawDigit(graphics, markX, rowY, 10);
                GameView.drawDigit(graphics, equalsX, rowY, 11);
                GameView.drawNumber(graphics, pointsX, rowY, (tallyCoins - GameView.coinCount) * ScoreStore.coinPoints, 4);
                coinSprite.frame = 0;
                coinSprite.setPosition(iconX, rowY - 9);
                coinSprite.paint(graphics);
                if ((rowY += rowGap + GameConfig.tallySpacing) + 10 > menuBottom)
                {
                    return;
                }
                GameView.drawNumber(graphics, pointsX, rowY, (tallySeconds - GameView.secondsLeft) * ScoreStore.timePoints, 4);
                GameView.drawDigit(graphics, equalsX, rowY, 11);
                // the clock icon is filled up to the share of time still remaining
                int emptyHeight = (int) (timeSprite.height * (GameView.timeLimitMillis - GameView.secondsLeft * 1000) / GameView.timeLimitMillis);
                timeSprite.setPosition(iconX + 3, rowY - 4);
                timeSprite.frame = 1;
                timeSprite.paint(graphics);
                graphics.setClip(iconX + 3, rowY - 4 + emptyHeight, timeSprite.width, timeSprite.height - emptyHeight);
                timeSprite.frame = 0;
                timeSprite.paint(graphics);
                graphics.setClip(0, 0, Main.screenWidth, Main.screenHeight);
                if ((rowY += rowGap + 4 + GameConfig.tallySpacing) + 10 > menuBottom)
                {
                    return;
                }
                graphics.setColor(panelBorderColor);
                if (tallyStep != 6 || blinkTicks % 4 < 2)
                {
                    graphics.drawString(scoreLabel, menuLeft + 8 + 1, rowY + 1, 20);
                }
                graphics.setColor(0xFFFFFF);
                if (tallyStep != 6 || blinkTicks % 4 < 2)
                {
                    graphics.drawString(scoreLabel, menuLeft + 8, rowY, 20);
                }
                GameView.drawNumber(graphics, pointsX - 5, rowY, GameView.score, 5);
                GameView.drawDigit(graphics, equalsX, rowY, 11);
                graphics.setColor(0);
                graphics.fillRect(menuLeft + 5, rowY - (rowGap - 10) / 2, menuRight - menuLeft - 5 - 5, 1);
                return;
            }
            case 8:
            {
                graphics.setFont(selectedFont);
                int textY = menuTop + 5;
                graphics.setColor(0xFFFFFF);
                if (textY + 10 > menuBottom)
                {
                    return;
                }
                String levelText = newLevelLabel;
                graphics.setColor(panelBorderColor);
                graphics.drawString(levelText, (Main.screenWidth - selectedFont.stringWidth(levelText)) / 2 + 1, textY + 1, 20);
                graphics.setColor(0xFFFFFF);
                graphics.drawString(levelText, (Main.screenWidth - selectedFont.stringWidth(levelText)) / 2, textY, 20);
                return;
            }
            case 9:
            {
                int itemY = 5;
                for (int language = 0; language < 5; ++language)
                {
                    drawItem(graphics, font, selectedFont, TextBundle.languageNames[language], itemY, true, language);
                    itemY += itemGap + GameConfig.languageSpacing;
                }
                return;
            }
            default:
        }
    }

    private void drawItem(Graphics graphics, Font font, Font selectedFont, String text, int y, boolean shadow, int index)
    {
        int itemY = y + stateLayouts[currentState][0];
        int textWidth;
        if (selectedIndex == index)
        {
            graphics.setFont(selectedFont);
            textWidth = selectedFont.stringWidth(text);
        }
        else
        {
            graphics.setFont(font);
            textWidth = font.stringWidth(text);
        }
        int itemX = Main.screenWidth - textWidth >> 1;
        if (shadow)
        {
            graphics.setColor(0);
            graphics.drawString(text, itemX + 2, itemY + 2, 20);
        }
        graphics.setColor(selectedIndex == index ? 0xFFFF55 : 0xFFFFFF);
        graphics.drawString(text, itemX, itemY, 20);
    }

    private static int countLines(String text, Font font, int maxWidth)
    {
        int count = 0;
        if (text != null && font != null)
        {
            int lineStart = 0;
            int lastSpace = 0;
            for (int pos = 0; pos < text.length(); ++pos)
            {
                if (text.charAt(pos) == '\n')
                {
                    ++count;
                    lineStart = lastSpace = pos + 1;
                }
                if (text.charAt(pos) == ' ' && pos != lineStart)
                {
                    if (font.stringWidth(text.substring(lineStart, pos)) < maxWidth)
                    {
                        lastSpace = pos;
                    }
                    else
                    {
                        if (lastSpace == lineStart)
                        {
                            return 0;
                        }
                        ++count;
                        lineStart = lastSpace + 1;
                        if (font.stringWidth(text.substring(lineStart, pos)) > maxWidth)
                        {
                            return 0;
                        }
                        --pos;
                    }
                }
            }
            if (lineStart != text.length())
            {
                if (font.stringWidth(text.substring(lineStart, text.length())) > maxWidth)
                {
                    ++count;
                }
                ++count;
            }
        }
        return count;
    }

    private static int splitLines(String text, String[] lines, int[] widths, Font font, int maxWidth)
    {
        int count = 0;
        if (text != null && font != null && lines != null && widths != null)
        {
            int lineStart = 0;
            int lastSpace = 0;
            for (int pos = 0; pos < text.length(); ++pos)
            {
                if (text.charAt(pos) == '\n')
                {
                    lines[count] = text.substring(lineStart, pos - 1);
                    widths[count] = font.stringWidth(lines[count]);
                    ++count;
                    lineStart = lastSpace = pos + 1;
                }
                if (text.charAt(pos) == ' ' && pos != lineStart)
                {
                    if (font.stringWidth(text.substring(lineStart, pos)) < maxWidth)
                    {
                        lastSpace = pos;
                    }
                    else
                    {
                        if (lastSpace == lineStart)
                        {
                            return 0;
                        }
                        lines[count] = text.substring(lineStart, lastSpace);
                        widths[count] = font.stringWidth(lines[count]);
                        ++count;
                        lineStart = lastSpace + 1;
                        if (font.stringWidth(text.substring(lineStart, pos)) > maxWidth)
                        {
                            return 0;
                        }
                        --pos;
                    }
                }
            }
            if (lineStart != text.length())
            {
                if (font.stringWidth(text.substring(lineStart, text.length())) > maxWidth)
                {
                    lines[count] = text.substring(lineStart, lastSpace);
                    widths[count] = font.stringWidth(lines[count]);
                    lineStart = lastSpace + 1;
                    ++count;
                }
                lines[count] = text.substring(lineStart, text.length());
                widths[count] = font.stringWidth(lines[count]);
                ++count;
            }
        }
        return count;
    }

    public MainMenu()
    {
        nameChars = new char[maxNameLength];
        nameBuffer = new StringBuffer(maxNameLength);
        nameBuffer.setLength(maxNameLength);
    }
}
