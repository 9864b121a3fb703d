import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A strip of equal frames side by side in one image. paint keeps to the rows above viewHeight, so
 * nothing is drawn over the score bar; paintFixed draws anywhere.
 */
public final class Sprite
{
    /**
     * Shared by every sprite; ScoreStore.paint lowers it to the score bar's top.
     */
    public static int viewHeight = Main.screenHeight;
    public int width;
    public int height;
    public int frame;
    public int frameCount;
    private Image image;
    private int x;
    private int y;

    public Sprite(Image image, int frameCount)
    {
        this.image = image;
        this.frameCount = frameCount;
        // frameCount must be above 0; columns left over by the division are never drawn.
        width = image.getWidth() / frameCount;
        height = image.getHeight();
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g)
    {
        // Transform 0 is TRANS_NONE.
        draw(g, 0, viewHeight);
    }

    public final void paintFixed(Graphics g)
    {
        draw(g, 0, Main.screenHeight);
    }

    /**
     * position is in pixels and anchor is the point of the frame placed on it, so a bottom-centre
     * anchor stands the frame on position.
     */
    public final void drawAt(Graphics g, int position[], int anchor[], boolean mirrored)
    {
        setPosition(position[0] - anchor[0], position[1] - anchor[1]);
        draw(g, mirrored ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE, viewHeight);
    }

    private void draw(Graphics g, int transform, int bottom)
    {
        // The clip already set, such as one digit of the digit strip, is kept and narrowed.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(0, 0, Main.screenWidth, bottom);
        // Frame n starts at n * width in the strip: frame 2 of 16 px frames at x 32. frame must be
        // below frameCount.
        g.drawRegion(image, frame * width, 0, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
