/*
 * Reads the chosen language's text resource one character at a time into a new table of trimmed
 * keys and values split at the first '=', and installs it only after reading, so get keeps the old
 * texts during a load; after a read error the pairs read so far replace them.
 */
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The texts of the current language, read from the UTF-8 resource /texts_xx.txt, one key=value a
 * line.
 */
public final class TextBundle
{
    public static int language;
    public static final String languageNames[] = {"English", "Deutsch", "Fran\u00e7ais", "Italiano", "Espa\u00f1ol"};
    public static final String languageLabels[] = {"Language", "Sprache", "Langue", "Lingua", "Idioma"};
    private static final String codes[] = {"en", "de", "fr", "it", "es"};
    private static Hashtable texts = new Hashtable();

    public static void load()
    {
        Hashtable table = new Hashtable();
        try
        {
            InputStreamReader in = new InputStreamReader(Main.class.getResourceAsStream("/texts_" + codes[language] + ".txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            do
            {
                c = in.read();
                // -1 closes the last line too, so a file without a final line break keeps it.
                if (c == '\n' || c == -1)
                {
                    String text = line.toString();
                    int split = text.indexOf('=');
                    // Lines with no '=' or starting with one are skipped.
                    if (split > 0)
                        table.put(text.substring(0, split).trim(), text.substring(split + 1).trim());
                    line.setLength(0);
                }
                else if (c != '\r')
                {
                    line.append((char) c);
                }
            }
            while (c != -1);
            in.close();
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        texts = table;
    }

    /**
     * Null for a key the file lacks.
     */
    public static String get(String key)
    {
        return (String) texts.get(key);
    }
}
