import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator portal library the game was linked with, which can't be had. It only
 * offers the extra menu link, read from the application properties Extra-Link-Label,
 * Extra-Link-URL and Extra-Link-Mode; without a label and an address the link stays off. The
 * library's start-up message and its own screen are plain stand-ins: status never asks for them.
 */
public final class OptionsStore
{
    public static boolean extraLinkEnabled;
    public static String extraLinkLabel;
    public static int extraLinkMode;
    public static int status;
    public static int selection;
    private static MIDlet midlet;
    private static String extraLinkUrl;

    public static void load(MIDlet app, boolean flag)
    {
        midlet = app;
        extraLinkLabel = app.getAppProperty("Extra-Link-Label");
        extraLinkUrl = app.getAppProperty("Extra-Link-URL");
        String mode = app.getAppProperty("Extra-Link-Mode");
        extraLinkMode = mode == null ? 0 : Integer.parseInt(mode.trim());
        extraLinkEnabled = extraLinkLabel != null && extraLinkUrl != null;
    }

    /**
     * Hands the address to the platform; true when the platform took it.
     */
    public static boolean openExtraLink()
    {
        try
        {
            midlet.platformRequest(extraLinkUrl);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static void init(MIDlet app, boolean flag)
    {
        midlet = app;
        status = 0;
    }

    public static void apply(int choice, boolean flag1, boolean flag2)
    {
    }

    public static void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, Main.screenWidth, Main.screenHeight);
    }
}
