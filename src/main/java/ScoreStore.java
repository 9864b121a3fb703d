/*
 * Builds one level from GameView.levelData into tiles, PowerUp items and an Actor, then advances
 * it one frame per update call and draws it in paint. update moves the actor, whose own update
 * calls back into collide, then the items, then the camera and the clock, and costs a life on
 * time-out or a fall. State is shared through statics: GameView's score, lives, clock and counts,
 * and this class's mode, phase and result fields, some of which other classes move on. reset must
 * run before paint or collide, since both read the level that startLevel sets.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The level scene: the level's tiles, its items and the actor, the clock and the score bar.
 * GameView keeps the score, the lives and the level's counts in its own static fields.
 */
public final class ScoreStore
{
    /**
     * Index into the level data; reset sets it to 0 and update raises it only after checking that
     * the next level exists.
     */
    public static int levelIndex;
    public static int moneyBagPoints = 100;
    public static int coinPoints = 10;
    public static int timePoints = 5;
    public static final int menuMode = 0;
    public static final int playMode = 1;
    public static final int endMode = 2;
    /**
     * menuMode leaves the scene frozen behind the menu, playMode runs it, and endMode is set once
     * the lives are used up.
     */
    public static int currentMode;
    public static final int idlePhase = 0;
    public static final int playPhase = 1;
    /**
     * Stays idlePhase after each startLevel until update sees levelState back at stateRunning.
     */
    public static int phase;
    public static final int finalSubPhase = 1;
    public static int subPhase;
    public static final int stateWaiting = 0;
    public static final int stateRunning = 1;
    /**
     * startLevel sets stateWaiting when it announces a level; nothing in this class sets it back
     * to stateRunning.
     */
    public static int levelState = stateRunning;
    public static final int resultPlaying = 0;
    public static final int resultTally = 1;
    public static final int resultDone = 2;
    /**
     * Leaves resultPlaying only when the diamond is taken; update then waits for resultDone, which
     * this class never sets, and the score bar stays hidden meanwhile.
     */
    public static int resultState;
    // the points of the diamond, the boots, the potion and the whip
    private static final int itemPoints[] = {0, 100, 0, 0, 0, 500, 0, 0, 200, 300};
    public int camera[] = new int[2];
    private Level level;
    private Actor actor;
    private Vector items = new Vector();
    /**
     * Milliseconds gathered toward the next whole second of the clock.
     */
    private int millis;
    private long lastTick;

    /**
     * menu: level 0 stands still behind the main menu; otherwise a new game starts at level 0.
     */
    public final void reset(boolean menu)
    {
        currentMode = menu ? menuMode : playMode;
        levelIndex = 0;
        // The menu's level 0 is shown without the banner or its music; a new game announces it.
        startLevel(!menu);
    }

    private void startLevel(boolean announce)
    {
        // Disposes the last level's items before the new ones are added, so a restart does not
        // keep taken or moved items.
        release();
        // A null here would fail in the loop below, which is why update checks levelIndex + 1
        // before advancing.
        level = Level.read(GameView.levelData, levelIndex);
        for (int row = 0; row < level.rows; row++)
        {
            for (int column = 0; column < level.columns; column++)
            {
                char tile = level.tileAt(column, row);
                // The tile's centre across and its bottom edge down, the bottom-centre point the
                // Actor is placed by: column 2, row 3 gives x 40, y 64.
                int x = column * Level.tileSize + (Level.tileSize >> 1);
                int y = (row + 1) * Level.tileSize;
                // With several '@' the last one wins; with none, the previous level's actor is
                // kept.
                if (tile == '@')
                    actor = new Actor(x, y);
                else if (tile >= 'A' && tile <= 'J' || tile >= 'a' && tile <= 'j')
                {
                    // lower case is the same item, thrown
                    int index = (tile | 0x20) - 'a';
                    // 'C' and 'c' both give 2, since OR with 0x20 lowers the case.
                    PowerUp item = PowerUp.create(index, 2, index, x, y);
                    if (tile >= 'a')
                        item.launch(item.position);
                    items.addElement(item);
                }
            }
        }
        GameView.secondsLeft = level.seconds;
        GameView.timeLimitMillis = level.seconds * 1000;
        GameView.moneyBagCount = 0;
        GameView.coinCount = 0;
        // A part second left from the last level or life is not carried over.
        millis = 0;
        phase = idlePhase;
        subPhase = 0;
        resultState = resultPlaying;
        follow();
        if (announce)
        {
            MusicPlayer.requestTrack(false, 2);
            levelState = stateWaiting;
            GameView.requestMenu(true);
        }
    }

    /**
     * Returns the next GameView state: 0 stays, 1 goes back to the menu after the last life.
     */
    public final int update(boolean active)
    {
        // The tick is taken before any early return, so time spent in the menu, the banner or
        // while inactive is never added to the clock.
        long now = System.currentTimeMillis();
        int elapsed = (int) (now - lastTick);
        lastTick = now;
        if (currentMode != playMode)
            return 0;
        // The frame that leaves the idle phase does not move anything yet.
        if (phase == idlePhase)
        {
            // the new-level banner has been closed
            if (levelState == stateRunning)
                phase = playPhase;
            return 0;
        }
        if (subPhase == finalSubPhase)
        {
            if (resultState == resultDone)
            {
                // After the last level's tally, forceMenu is set instead of advancing.
                if (Level.read(GameView.levelData, levelIndex + 1) == null)
                {
                    GameView.forceMenu = true;
                }
                else
                {
                    levelIndex++;
                    startLevel(true);
                }
            }
            return 0;
        }
        if (!active)
            return 0;
        // A tap on key 5 or 6 goes to GameView.setPlaying and skips this frame's movement and
        // clock.
        if (Main.isKeyTapped(5) || Main.isKeyTapped(6))
        {
            GameView.setPlaying(true);
            return 0;
        }
        // The actor moves first, so the items see its new position and the camera follows where it
        // ended.
        actor.update(this);
        for (int i = 0; i < items.size(); i++)
            ((PowerUp) items.elementAt(i)).update(this, actor);
        follow();
        // Only one second is taken per frame: 2500 ms gathered leaves 1500, and the next frame
        // takes another.
        millis += elapsed;
        if (millis >= 1000)
        {
            millis -= 1000;
            GameView.secondsLeft--;
        }
        // time out, or a fall out of the map, costs a life
        if (GameView.secondsLeft <= 0 || (actor.position[1] >> 8) > (level.rows + 1) * Level.tileSize)
        {
            // The fall test above trips once the feet are more than a tile below the grid: with 12
            // rows, past y 208.
            GameView.livesLeft--;
            // A count of 0 still gives one more try; the game ends when it falls to -1.
            if (GameView.livesLeft < 0)
            {
                MusicPlayer.requestTrack(false, 1);
                currentMode = endMode;
                return 1;
            }
            startLevel(true);
        }
        return 0;
    }

    private void follow()
    {
        // The actor is centred across and its feet put 100 px below the view's top, clamped to the
        // level: 40 columns on a 176 px screen give a limit of 464, so x 600 gives 464 and x 60
        // gives 0. The max with 0 comes last, so a level narrower than the screen keeps the camera
        // at 0.
        int limit = level.columns * Level.tileSize - Main.screenWidth;
        camera[0] = Math.max(0, Math.min((actor.position[0] >> 8) - (Main.screenWidth >> 1), limit));
        // The view ends 30 px above the screen's bottom, where paint draws the score bar.
        limit = level.rows * Level.tileSize - (Main.screenHeight - 30);
        camera[1] = Math.max(0, Math.min((actor.position[1] >> 8) - 100, limit));
    }

    /**
     * Moves an 8.8 bottom-centre position back out of solid tiles, first across at the previous
     * height, then up or down, to the edge of the tile it entered. The box is width pixels square.
     */
    public final void collide(int position[], int previous[], int width)
    {
        // Across is tested only when x changed and at the old height, so a drop in the same frame
        // cannot read as a wall.
        if (position[0] != previous[0] && isBlocked(position[0], previous[1], width))
        {
            // Moving right, the box's right edge goes just before the tile it entered: x 313 with
            // width 16 has left 305 and right pixel 320 in column 20, so x becomes 312. Moving
            // left, the left edge goes to the start of the next tile: x 6 has left -2 in tile -1,
            // so x becomes 8.
            int left = (position[0] >> 8) - (width >> 1);
            if (position[0] > previous[0])
                position[0] = (((left + width - 1) >> 4 << 4) - width + (width >> 1)) << 8;
            else
                position[0] = (((left >> 4) + 1 << 4) + (width >> 1)) << 8;
        }
        // Down uses the corrected x. Falling, the feet go to the top of their tile: y 165 gives
        // 160. Rising or level, the head goes below the tile it hit: y 152 has top 136 in row 8,
        // so y becomes 144 + 16 = 160; equal heights take this second branch.
        if (isBlocked(position[0], position[1], width))
        {
            if (position[1] > previous[1])
                position[1] = ((position[1] >> 8) - 1) >> 4 << 12;
            else
                position[1] = ((((position[1] >> 8) - width) >> 4) + 1 << 4) + width << 8;
        }
    }

    /**
     * Checks every tile the box touches, from left to left + width - 1 across and from y - width
     * to y - 1 down in pixels; the shift by 4 divides by the tile size and rounds down, so
     * negative pixels land in column or row -1, which Level.isSolid answers. x 100, y 160, width
     * 16 covers columns 5 and 6 of row 9.
     */
    private boolean isBlocked(int x, int y, int width)
    {
        int left = (x >> 8) - (width >> 1);
        int top = (y >> 8) - width;
        for (int row = top >> 4; row <= ((y >> 8) - 1) >> 4; row++)
            for (int column = left >> 4; column <= (left + width - 1) >> 4; column++)
                if (level.isSolid(column, row))
                    return true;
        return false;
    }

    /**
     * spriteIndex must be 0 to 9 to index itemPoints; 1, 5, 8 and 9 are the ones that score.
     */
    public final void collectPowerUp(PowerUp item)
    {
        item.state = 0;
        GameView.score += itemPoints[item.spriteIndex];
        switch (item.spriteIndex)
        {
            case 0:
                // the black diamond ends the level with the tally
                MusicPlayer.requestTrack(false, 3);
                // update stops playing and waits for the tally to finish.
                subPhase = finalSubPhase;
                resultState = resultTally;
                GameView.requestPause(true);
                break;
            case 2:
                // Ten seconds more, with the limit raised if the clock now exceeds it: 55 s left
                // of 60 gives 65 s and a limit of 65000.
                GameView.secondsLeft += 10;
                GameView.timeLimitMillis = Math.max(GameView.timeLimitMillis, GameView.secondsLeft * 1000);
                break;
            case 3:
            case 4:
                // Indices 3 and 4 count alike as coins.
                GameView.coinCount++;
                break;
            case 6:
                GameView.livesLeft++;
                break;
            case 7:
                GameView.moneyBagCount++;
                break;
        }
    }

    public final void paint(Graphics g)
    {
        g.setColor(0x88CCFF);
        g.fillRect(0, 0, Main.screenWidth, Main.screenHeight);
        // SpriteLoader caches it by name, so after the first frame this is a lookup.
        Sprite tile = SpriteLoader.load("Tiles.kspr");
        // Tiles run from the one under the camera's corner to the one under the far edge, stopped
        // at the grid; only solid tiles are drawn over the sky colour.
        for (int row = camera[1] >> 4; row <= (camera[1] + Main.screenHeight) >> 4 && row < level.rows; row++)
        {
            for (int column = camera[0] >> 4; column <= (camera[0] + Main.screenWidth) >> 4 && column < level.columns; column++)
            {
                if (level.isSolid(column, row))
                {
                    tile.setPosition((column << 4) - camera[0], (row << 4) - camera[1]);
                    tile.paint(g);
                }
            }
        }
        // Items and then the actor are drawn after the tiles, so they stand in front.
        for (int i = 0; i < items.size(); i++)
            ((PowerUp) items.elementAt(i)).render(g, this);
        actor.paint(g, camera);
        if (!MainMenu.hideScore && resultState == resultPlaying)
        {
            int barTop = Main.screenHeight - 30;
            g.setColor(0);
            g.fillRect(0, barTop, Main.screenWidth, 30);
            // the digits are sprites, drawn below the view for once
            Sprite.viewHeight = Main.screenHeight;
            // Sprite.paint clips at viewHeight, lifted to the full screen just above so the digits
            // show in the bar, then set to barTop, the edge that keeps the rest of the scene off
            // the bar.
            GameView.drawNumber(g, 6, barTop + 10, GameView.score, 6);
            GameView.drawNumber(g, 84, barTop + 10, GameView.livesLeft, 1);
            GameView.drawNumber(g, 150, barTop + 10, GameView.secondsLeft, 3);
            Sprite.viewHeight = barTop;
        }
    }

    /**
     * Also run by startLevel before each level is built.
     */
    public final void release()
    {
        for (int i = 0; i < items.size(); i++)
            ((PowerUp) items.elementAt(i)).dispose();
        items.removeAllElements();
    }
}
