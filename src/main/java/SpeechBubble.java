/*
 * Shows a text bubble over the game, timed or untimed. show wraps the text word by word into rows
 * within the bubble width and centres each row. update counts down the hide timer and a text
 * delay, and when the delay first ends it calls DeferredMusic.playPending. render draws the box
 * and text only after that delay. Text taller than the bubble scrolls in 3-pixel steps, with rows
 * fading near the edges and arrows showing that more is hidden; start must run first to load the
 * arrow sprite.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SpeechBubble
{
    private static boolean active = false;
    /**
     * When true, update never counts hideTimer down and only hide ends the bubble.
     */
    private static boolean untimed;
    private static boolean textShown;
    private static boolean textDone;
    private static int hideTimer;
    private static int textTimer;
    /**
     * Top-left of the white box, set by start. The text is placed from bubbleX and bubbleY
     * instead, so box and text are positioned independently.
     */
    private static int bubblePosition[] = {
            0, 0
    };
    private static final int bubbleX;
    private static final int bubbleY;
    private static final int bubbleWidth;
    private static final int bubbleHeight;
    /**
     * One entry per word, each keeping its trailing space. lineX and lineY give its offset from
     * the text origin and lineWidth its pixel width.
     */
    private static String lines[];
    private static int lineX[];
    private static int lineWidth[];
    private static int lineY[];
    /**
     * Counts rows, not words.
     */
    private static int lineCount;
    /**
     * Vertical text shift, from -minScroll (end of text) up to maxScroll (0, the start).
     */
    private static int scrollOffset;
    private static int maxScroll;
    private static int minScroll;
    private static Sprite arrow;

    static 
    {
        bubbleX = GameConfig.bubbleLeft;
        bubbleY = GameConfig.bubbleTop;
        bubbleWidth = GameConfig.bubbleMaxWidth;
        bubbleHeight = GameConfig.bubbleMaxHeight;
        scrollOffset = 0;
        arrow = null;
    }

    /**
     * renderText draws the arrow sprite for overflowing text, so this must run first. The box sits
     * at x 4 and 80 px above the screen bottom: with height 204, y is 124 and the box top is 104.
     */
    public static void start()
    {
        arrow = SpriteLoader.load("introArrow.kspr");
        bubblePosition[0] = 4;
        bubblePosition[1] = Main.screenHeight - 70 - 10;
        active = false;
        untimed = false;
        textShown = false;
        hideTimer = -1;
    }

    public static void scrollDown()
    {
        // Moves the text down toward its start, stopping at maxScroll.
        scrollOffset += 3;
        if(scrollOffset > maxScroll)
            scrollOffset = maxScroll;
    }

    public static void scrollUp()
    {
        // Moves the text up to reveal later rows, stopping at -minScroll. For text that fits,
        // renderText resets the offset to 0 on each draw.
        scrollOffset -= 3;
        if(scrollOffset < -minScroll)
            scrollOffset = -minScroll;
    }

    public static boolean isReady()
    {
        return true;
    }

    /**
     * Ignored while a bubble is active. duration 0 means the bubble never hides itself; otherwise
     * it hides after duration + 1 updates. textDelay delays the text by textDelay + 1 updates.
     * text must be non-null, and an empty text leaves nothing to draw.
     */
    public static void show(int duration, String text, int textDelay)
    {
        if(!active)
        {
            if(duration == 0)
                untimed = true;
            else
            {
                untimed = false;
                hideTimer = duration;
            }
            active = true;
            if(text.length() > 0)
            {
                textShown = true;
                textTimer = textDelay;
                wrapText(text);
            } else
            {
                textShown = false;
            }
            // Clearing textDone restarts the gate that render and the music trigger wait on.
            textDone = false;
        }
    }

    /**
     * The timers are left as they are, and the next show sets them again.
     */
    public static void hide()
    {
        textShown = false;
        textDone = false;
        active = false;
    }

    public static boolean isActive()
    {
        return active;
    }

    public static void update()
    {
        // This also runs while inactive: after start, hideTimer is -1, so the first update just
        // calls hide again.
        if(!untimed)
        {
            hideTimer--;
            if(hideTimer < 0)
                hide();
        }
        if(textShown)
        {
            textTimer--;
            if(textTimer < 0)
            {
                // textDone makes playPending run once per show, and playPending itself does
                // nothing unless music was queued.
                if(!textDone)
                    DeferredMusic.playPending();
                textDone = true;
            }
        }
    }

    public static void render(Graphics g)
    {
        // The box waits for the text delay too, so box and text appear together.
        if(!active || !textShown || !textDone)
            return;
        g.setColor(0xffffff);
        // A 90x90 box with 20 px corner arcs, starting 20 px above bubblePosition's y.
        g.fillRoundRect(bubblePosition[0], bubblePosition[1] - 20, 90, 90, 20, 20);
        g.setColor(0);
        g.drawRoundRect(bubblePosition[0], bubblePosition[1] - 20, 90, 90, 20, 20);
        renderText(g);
    }

    private static void renderText(Graphics g)
    {
        if(g == null)
            return;
        Font font = Main.getFont(0);
        g.setFont(font);
        int centreOffset = 0;
        // Text shorter than the bubble is centred vertically and cannot scroll. Example: 2 rows of
        // a 13 px font in height 53 give (53 - 26) / 2 = 13 px.
        if(lineCount * font.getHeight() < bubbleHeight)
        {
            centreOffset = bubbleHeight - lineCount * font.getHeight();
            centreOffset >>= 1;
            scrollOffset = 0;
        }
        // The clip band reaches 10 px above and below the text area, so fading rows are cut off
        // beyond it.
        g.setClip(0, bubbleY - 10, Main.screenWidth, bubbleHeight + 20);
        for(int i = 0; i < lines.length; i++)
        {
            // The fade uses y without centreOffset, so it depends only on scrolling and row
            // position.
            int y = lineY[i] + scrollOffset;
            g.setColor(0, 0, 0);
            // lines near the top and bottom edges fade out
            if(y < 0)
            {
                int visible;
                if((visible = y + 10) <= 0)
                    visible = 0;
                // For y = -4, visible = 6 and fade = 4, giving grey 102. At y <= -10 the line is
                // fully white.
                int fade = 10 - visible;
                g.setColor((fade * 255) / 10, (fade * 255) / 10, (fade * 255) / 10);
            }
            // Rows in the last 10 px of the height lighten as they go lower and are white 10 px
            // past that.
            if(y > bubbleHeight - 10)
            {
                int fade = y - (bubbleHeight - 10);
                if(fade <= 0)
                    fade = 0;
                if(fade > 10)
                    fade = 10;
                g.setColor((fade * 255) / 10, (fade * 255) / 10, (fade * 255) / 10);
            }
            g.drawString(lines[i], bubbleX + lineX[i], bubbleY + lineY[i] + scrollOffset + centreOffset, Graphics.TOP | Graphics.LEFT);
        }

        // Restore the full-screen clip so the arrows and later drawing are not cut off.
        g.setClip(0, 0, Main.screenWidth, Main.screenHeight);
        // Frame 0 goes below the text while later rows are hidden, and frame 1 above it while
        // earlier rows are hidden.
        if(lineCount * font.getHeight() > bubbleHeight)
        {
            arrow.frame = 0;
            arrow.setPosition(bubbleX + (bubbleWidth - arrow.width) / 2, bubbleY + bubbleHeight + 2 + 7);
            if(scrollOffset > -minScroll)
                arrow.paint(g);
            arrow.frame = 1;
            arrow.setPosition(bubbleX + (bubbleWidth - arrow.width) / 2, (bubbleY - arrow.height) - 2 - 7);
            if(scrollOffset < maxScroll)
                arrow.paint(g);
        }
    }

    /**
     * Splits at each space, keeping the space on the word before it, so n spaces give n+1 entries,
     * the last possibly empty. Example: "a b" becomes "a " and "b".
     */
    private static void wrapText(String s)
    {
        lineCount = 0;
        int i = 0;
        for(int l = 0; l < s.length(); l++)
            if(s.charAt(l) == ' ')
                i++;

        i++;
        lines = new String[i];
        lineX = new int[i];
        lineWidth = new int[i];
        lineY = new int[i];
        int j = 0;
        String s1 = "";
        for(int i1 = 0; i1 < s.length(); i1++)
        {
            s1 = new StringBuffer().append(s1).append(s.charAt(i1)).toString();
            if(s.charAt(i1) == ' ')
            {
                lines[j++] = s1;
                s1 = "";
            }
        }

        lines[j] = s1;
        int j1 = 0;
        int k1 = 0;
        Font font = Main.getFont(0);
        // Greedy placement: a word that would pass bubbleWidth moves to x 0, one font height
        // lower.
        for(int k = 0; k < lines.length; k++)
        {
            if(j1 + font.stringWidth(lines[k]) > bubbleWidth)
            {
                j1 = 0;
                k1 += font.getHeight();
            }
            lineX[k] = j1;
            lineY[k] = k1;
            lineWidth[k] = font.stringWidth(lines[k]);
            j1 += font.stringWidth(lines[k]);
        }

        // center each row of words
        int i2 = 0;
        // A row is a run of consecutive words with the same lineY. Each word in it shifts right by
        // half the row's spare width, so a 60 px row in width 80 moves 10 px.
        while(i2 < lines.length) 
        {
            int l1 = i2;
            int i3 = lineY[l1];
            do
                if(++i2 >= lines.length)
                    break;
            while(lineY[i2] == i3);
            int k2 = 0;
            for(int l2 = l1; l2 < i2; l2++)
                k2 += lineWidth[l2];

            for(int j3 = l1; j3 < i2; j3++)
                lineX[j3] += (bubbleWidth - k2) / 2;

            lineCount++;
        }
        maxScroll = 0;
        // How far the text overflows the bubble height; negative when it fits.
        minScroll = lineCount * font.getHeight() - bubbleHeight;
        scrollOffset = 0;
    }
}
