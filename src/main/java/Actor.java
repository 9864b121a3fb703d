import javax.microedition.lcdui.Graphics;

/**
 * The player's figure. position is the bottom centre in 8.8 fixed point.
 */
public final class Actor
{
    public int position[];
    private int previous[];
    private int fallSpeed;
    private boolean onGround;
    private boolean mirrored;
    private Sprite sprite;
    private int anchor[];
    private int screenPosition[];

    /**
     * x and y are in pixels.
     */
    public Actor(int x, int y)
    {
        // 8.8 fixed point keeps sub-pixel speed: 10 px is stored as 2560, and 256 is one pixel.
        position = new int[] {x << 8, y << 8};
        previous = new int[2];
        screenPosition = new int[2];
        sprite = SpriteLoader.load("Actor.kspr");
        anchor = new int[] {sprite.width >> 1, sprite.height};
    }

    /**
     * One frame of play: left and right walk 2 px, up or fire jumps from the ground at 9 px a
     * frame, gravity adds 1 px per frame up to 14 px, under a tile, and the scene keeps the box
     * out of solid tiles.
     */
    public final void update(ScoreStore scene)
    {
        // collide compares against the position before this frame's moves to tell which way each
        // axis went.
        previous[0] = position[0];
        previous[1] = position[1];
        if (Main.isKeyDown(0))
        {
            // 512 is 2 px in 8.8.
            position[0] -= 512;
            mirrored = true;
        }
        if (Main.isKeyDown(1))
        {
            position[0] += 512;
            mirrored = false;
        }
        if (onGround && (Main.isKeyDown(2) || Main.isKeyDown(4)))
            fallSpeed = -2304;
        // Gravity adds 256 (1 px) each frame, capped at 3584 (14 px).
        fallSpeed = Math.min(fallSpeed + 256, 3584);
        position[1] += fallSpeed;
        int movedY = position[1];
        scene.collide(position, previous, sprite.width);
        // a floor or a ceiling stops the fall or the jump
        onGround = position[1] != movedY && fallSpeed > 0;
        if (position[1] != movedY)
            fallSpeed = 0;
    }

    public final void paint(Graphics g, int camera[])
    {
        screenPosition[0] = (position[0] >> 8) - camera[0];
        screenPosition[1] = (position[1] >> 8) - camera[1];
        sprite.drawAt(g, screenPosition, anchor, mirrored);
    }
}
