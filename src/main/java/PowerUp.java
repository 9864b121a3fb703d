/*
 * Models a collectible item whose position is stored in 8.8 fixed point. launch throws it upward
 * with a random sideways speed into state 3, where update applies gravity, drag, bounces against
 * the scene's collision and a lifetime countdown; state 0 means gone. Once an item has touched
 * ground, update hands it to scene.collectPowerUp when the actor is within half the sprite's width
 * and height. render blinks it near the end of its life and bobs it in state 2.
 */
import javax.microedition.lcdui.Graphics;

public final class PowerUp
{
    /**
     * spriteIndex selects from this list, and loadSprite skips indices past its end. Index 0 also
     * never expires in update.
     */
    public static final String spriteNames[] = {
            "PowerUpBlackDiamond.kspr", "PowerUpBoots.kspr",      "PowerUpClock.kspr",        "PowerUpCoinGold.kspr", "PowerUpCoinSilver.kspr",
            "PowerUpDiamond.kspr",      "PowerUpLife.kspr",      "PowerUpMoneyBag.kspr",     "PowerUpPotion.kspr",   "PowerUpWhip.kspr"
    };
    public int typeCode;
    public int spriteIndex;
    /**
     * 0 is inactive and 3 is airborne with a lifetime. 2 animates and bobs in place. Any other
     * nonzero state draws frame 0 and is only checked for pickup.
     */
    public int state;
    /**
     * Pixels shifted left 8 bits, as setPosition stores them.
     */
    public int position[];
    /**
     * positionAfter holds the moved position before scene.collide adjusts it. Comparing the two
     * shows which axis was blocked, and positionBefore gives collide the pre-move point.
     */
    private int positionAfter[];
    private int positionBefore[];
    private int velocity[];
    private int screenPosition[];
    private boolean hitGround;
    private int lifeTimer;
    private Sprite sprite;
    /**
     * Bottom-centre of the sprite, set in loadSprite, so position marks the item's bottom middle.
     */
    private int spriteAnchor[];
    private int animTick;

    public final void dispose()
    {
        clearSprite();
    }

    private void setPosition(int x, int y)
    {
        position[0] = x << 8;
        position[1] = y << 8;
    }

    public final void loadSprite()
    {
        if(spriteIndex < spriteNames.length)
            sprite = SpriteLoader.load(spriteNames[spriteIndex]);
        if(sprite != null)
        {
            spriteAnchor[0] = sprite.width >> 1;
            spriteAnchor[1] = sprite.height;
        }
        animTick = 0;
    }

    public final void clearSprite()
    {
        sprite = null;
    }

    /**
     * start must already be in 8.8 units. Horizontal speed is -1024..1023, about ±4 px per update,
     * and vertical is -1536..-2559, 6 to about 10 px upward. Lifetime is 256 updates.
     */
    public final void launch(int start[])
    {
        position[0] = start[0];
        position[1] = start[1];
        velocity[0] = (Main.random.nextInt() & 0x7ff) - 1024;
        velocity[1] = -((Main.random.nextInt() & 0x3ff) + 1536);
        state = 3;
        lifeTimer = 256;
        hitGround = false;
    }

    public final void update(ScoreStore scene, Actor actor)
    {
        if(state == 0)
            return;
        if(state == 3)
        {
            // Gravity adds 1 px per update downward, then both axes keep 248/256 as drag. Example:
            // vy -2048 becomes -1792, then (248 * -1792) >> 8 = -1736.
            velocity[1] += 256;
            velocity[0] = (248 * velocity[0]) >> 8;
            velocity[1] = (248 * velocity[1]) >> 8;
            positionBefore[0] = position[0];
            positionBefore[1] = position[1];
            position[0] += velocity[0];
            position[1] += velocity[1];
            positionAfter[0] = position[0];
            positionAfter[1] = position[1];
            // sprite.width is read here, so a state-3 item needs a loaded sprite.
            scene.collide(position, positionBefore, sprite.width);
            // Any correction keeps 224/256 of speed on both axes, and a blocked axis also reverses
            // at 208/256. Example: vy 1024 hitting ground becomes 896, then -728; speeds under 512
            // stop the bounce.
            if(positionAfter[0] != position[0] || positionAfter[1] != position[1])
            {
                velocity[0] = (velocity[0] * 224) >> 8;
                velocity[1] = (velocity[1] * 224) >> 8;
            }
            if(positionAfter[0] != position[0])
                velocity[0] = -((velocity[0] * 208) >> 8);
            if(positionAfter[1] != position[1])
            {
                hitGround = true;
                velocity[1] = -((velocity[1] * 208) >> 8);
                if(Math.abs(velocity[1]) < 512)
                    velocity[1] = 0;
            }
            // Items with spriteIndex 0 never expire: their timer is pushed back to 32, just above
            // the range where render blinks.
            lifeTimer--;
            if(lifeTimer < 0 && spriteIndex != 0)
                state = 0;
            else
            if(lifeTimer < 32 && spriteIndex == 0)
                lifeTimer = 32;
        }
        // Runs in every nonzero state. Horizontal speed below 96 (0.375 px) snaps to 0 so sliding
        // stops.
        if(Math.abs(velocity[0]) < 96)
            velocity[0] = 0;
        // Pickup requires hitGround, so a launched item cannot be collected before its first
        // vertical collision. Distances are compared in whole pixels.
        if(actor != null && sprite != null && hitGround)
        {
            int actorPos[] = actor.position;
            int dx = Math.abs((actorPos[0] >> 8) - (position[0] >> 8));
            int dy = Math.abs((actorPos[1] >> 8) - (position[1] >> 8));
            if(dx < (sprite.width >> 1) && dy < (sprite.height >> 1))
                scene.collectPowerUp(this);
        }
    }

    public final void render(Graphics g, ScoreStore scene)
    {
        if(sprite == null || state == 0)
            return;
        // With under 32 updates left, draws are skipped while bit 2 of lifeTimer is set, giving 4
        // hidden and 4 shown counts.
        if(state == 3 && lifeTimer < 32)
            if((lifeTimer & 4) == 4)
                return;
        screenPosition[0] = (position[0] >> 8) - scene.camera[0];
        screenPosition[1] = (position[1] >> 8) - scene.camera[1];
        // (animTick >> 1) % 4 of 0 or 1 lifts the sprite 2 px, so it is up for 4 draws and down
        // for 4.
        if(state == 2)
            screenPosition[1] -= (animTick >> 1) % 4 >= 2 ? 0 : 2;
        int frame = 0;
        if(state == 2 || state == 3)
            frame = (animTick++ >> 1) % sprite.frameCount;
        sprite.frame = frame;
        sprite.drawAt(g, screenPosition, spriteAnchor, false);
    }

    /**
     * x and y are in pixels and are stored as 8.8.
     */
    public static PowerUp create(int spriteIndex, int state, int typeCode, int x, int y)
    {
        PowerUp powerup = new PowerUp();
        powerup.spriteIndex = spriteIndex;
        powerup.state = state;
        powerup.typeCode = typeCode;
        // Starting with hitGround set makes an item placed this way collectible at once.
        powerup.hitGround = true;
        powerup.setPosition(x, y);
        powerup.loadSprite();
        return powerup;
    }

    public PowerUp()
    {
        position = new int[2];
        positionAfter = new int[2];
        positionBefore = new int[2];
        velocity = new int[2];
        screenPosition = new int[2];
        sprite = null;
        spriteAnchor = new int[2];
    }
}
