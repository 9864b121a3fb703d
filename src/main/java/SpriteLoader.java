import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads sprites once and keeps them by name until released. A .kspr resource is one byte with the
 * frame count, then a PNG of the frames side by side.
 *
 * Each loadGroup or loadData call is one item of the loading bar: loadedCount counts the items
 * begun, and progress runs from 0 to 256 through the item in hand.
 */
public final class SpriteLoader
{
    public static int progress;
    public static int loadedCount;
    public static int totalCount;
    private static Hashtable cache = new Hashtable();
    /**
     * Indexed by group number; a null entry must never be passed to loadGroup or releaseGroup,
     * whose .length would throw.
     */
    private static final String groups[][] = {
            {"logo.kspr", "introArrow.kspr"}, null, {"Actor.kspr"}, {"Tiles.kspr"}, null, null, null, null, null, null,
            PowerUp.spriteNames, null, null, {"Time.kspr", "digits.kspr"}, {"Buttons.kspr"}
    };

    public static Sprite load(String name)
    {
        // A cached sprite is the same object for every caller, so frame and position set by one
        // are seen by all.
        Sprite sprite = (Sprite) cache.get(name);
        if (sprite != null)
            return sprite;
        try
        {
            DataInputStream in = new DataInputStream(Main.class.getResourceAsStream("/" + name));
            int frames = in.readUnsignedByte();
            sprite = new Sprite(Image.createImage(in), frames);
            in.close();
            // Only loaded sprites are cached; a failed name returns null and is tried again on the
            // next load.
            cache.put(name, sprite);
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append(name).append(": ").append(e).toString());
        }
        return sprite;
    }

    public static void loadGroup(int group, boolean flag)
    {
        loadedCount++;
        progress = 0;
        for (int i = 0; i < groups[group].length; i++)
        {
            load(groups[group][i]);
            // progress is in 256ths of the group: two sprites give 128, then 256.
            progress = ((i + 1) << 8) / groups[group].length;
            Main.requestRepaint();
        }
    }

    public static void releaseGroup(int group)
    {
        // Only the cache entry goes; a sprite already handed out stays usable by its holder.
        for (int i = 0; i < groups[group].length; i++)
            cache.remove(groups[group][i]);
    }

    /**
     * Fills buffer with the resource's bytes, as many as it holds.
     */
    public static void loadData(String name, byte buffer[])
    {
        loadedCount++;
        progress = 0;
        try
        {
            InputStream in = Main.class.getResourceAsStream("/" + name);
            int total = 0;
            int read;
            // read may return fewer bytes than asked; the loop stops when the buffer is full or
            // the resource ends. Bytes not read keep their old values.
            while (total < buffer.length && (read = in.read(buffer, total, buffer.length - total)) > 0)
                total += read;
            in.close();
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append(name).append(": ").append(e).toString());
        }
        // The bar completes the item even after a failure.
        progress = 256;
        Main.requestRepaint();
    }

    public static void reset()
    {
        progress = 0;
        loadedCount = 0;
        totalCount = 0;
    }

    public static void release()
    {
        cache.clear();
    }
}
