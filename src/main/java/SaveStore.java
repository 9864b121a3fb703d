/*
 * Keeps key/value pairs in two parallel Vectors and mirrors them into a single RMS record store.
 * Keys are lower-cased on every put and lookup, so lookups ignore case. loadAll reads alternating
 * key and value records and merges them in. saveAll assumes in-memory pair i belongs in records
 * 2i+1 and 2i+2, rewriting those and appending the rest. Integers are stored as four big-endian
 * bytes plus a check byte that getInt verifies, and each store operation drives the GameView flash
 * indicator.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class SaveStore
{
    private static String storeName;
    /**
     * keys holds lower-cased Strings and values the byte arrays at the same indexes. putBytes
     * always grows both together.
     */
    private static Vector keys;
    private static Vector values;

    /**
     * Names are compared exactly. listRecordStores returns null when the suite owns no stores.
     */
    public static boolean storeExists()
    {
        String storeNames[];
        if((storeNames = RecordStore.listRecordStores()) == null)
            return false;
        for(int i = 0; i < storeNames.length; i++)
            if(storeName.equals(storeNames[i]))
                return true;

        return false;
    }

    /**
     * Returns false when no store exists or reading fails; pairs read before a failure stay
     * merged. Loaded values replace in-memory ones with the same key.
     */
    public static boolean loadAll()
    {
        GameView.setFlashOn();
        if(!storeExists())
        {
            GameView.setFlashOff();
            return false;
        }
        RecordStore recordstore = null;
        try
        {
            GameView.incrementFlash();
            int recordCount = (recordstore = RecordStore.openRecordStore(storeName, true)).getNumRecords();
            // records come in pairs: key, then value
            for(int pair = 0; pair < (recordCount >> 1); pair++)
            {
                GameView.incrementFlash();
                // RMS record IDs start at 1, so pair p's key is record 2p+1 and its value 2p+2;
                // pair 1 reads records 3 and 4. An odd trailing record is skipped by the shift.
                putBytes(new String(recordstore.getRecord((pair << 1) + 0 + 1)), recordstore.getRecord((pair << 1) + 1 + 1));
            }

            recordstore.closeRecordStore();
        }
        catch(Exception e)
        {
            closeAfterFailure(recordstore);
            GameView.setFlashOff();
            return false;
        }
        GameView.setFlashOff();
        return true;
    }

    /**
     * Errors are printed and the store closed. Nothing is returned, so callers cannot detect a
     * failed save.
     */
    public static void saveAll()
    {
        GameView.setFlashOn();
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore(storeName, true);
            GameView.incrementFlash();
            // Existing pairs are overwritten with setRecord and the rest appended with addRecord.
            // Example: 3 stored pairs and 5 keys rewrite records 1..6, then add records 7..10.
            int storedPairs = recordstore.getNumRecords() / 2;
            for(int pair = 0; pair < storedPairs; pair++)
            {
                byte keyBytes[] = ((String)keys.elementAt(pair)).getBytes();
                byte valueBytes[] = (byte[])values.elementAt(pair);
                recordstore.setRecord(pair * 2 + 0 + 1, keyBytes, 0, keyBytes.length);
                GameView.incrementFlash();
                recordstore.setRecord(pair * 2 + 1 + 1, valueBytes, 0, valueBytes.length);
                GameView.incrementFlash();
            }

            for(int pair = 0; pair < keys.size() - storedPairs; pair++)
            {
                byte keyBytes[] = ((String)keys.elementAt(pair + storedPairs)).getBytes();
                byte valueBytes[] = (byte[])values.elementAt(pair + storedPairs);
                recordstore.addRecord(keyBytes, 0, keyBytes.length);
                GameView.incrementFlash();
                recordstore.addRecord(valueBytes, 0, valueBytes.length);
                GameView.incrementFlash();
            }

            recordstore.closeRecordStore();
        }
        catch(Exception exception)
        {
            System.out.println(exception);
            closeAfterFailure(recordstore);
        }
        GameView.setFlashOff();
    }

    /**
     * Close errors are swallowed so the caller's failure path still runs.
     */
    private static void closeAfterFailure(RecordStore recordstore)
    {
        if(recordstore == null)
            return;
        try
        {
            recordstore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    /**
     * Linear search on the lower-cased key; null when the key is absent.
     */
    private static byte[] findValue(String key)
    {
        String lowerKey = key.toLowerCase();
        for(int i = 0; i < keys.size(); i++)
        {
            if(((String)keys.elementAt(i)).equals(lowerKey))
                return (byte[])values.elementAt(i);
        }

        return null;
    }

    /**
     * Bytes decode with the platform default encoding, the same one getBytes uses in putString.
     */
    public static String getString(String key)
    {
        byte data[];
        if((data = findValue(key)) != null)
            return new String(data);
        else
            return null;
    }

    /**
     * A missing key and a failed check both give 0, so they cannot be told apart from a stored 0.
     */
    public static int getInt(String s)
    {
        byte data[];
        if((data = findValue(s)) != null)
        {
            // Each byte is widened to 0..255 before use.
            int i = data[0] >= 0 ? data[0] : (data[0] + 256);
            int j = data[1] >= 0 ? data[1] : (data[1] + 256);
            int k = data[2] >= 0 ? data[2] : (data[2] + 256);
            int l = data[3] >= 0 ? data[3] : (data[3] + 256);
            int i1 = data[4] >= 0 ? data[4] : (data[4] + 256);
            // fifth byte is a checksum of the four value bytes
            int j1;
            // The check sums 15, 64, 32 and 15 minus each byte's low nibble, giving 66..126, so it
            // fits a byte without sign trouble. Example: value 1 has bytes 0,0,0,1 and check
            // 15+64+32+14 = 125.
            if((j1 = 15 - (i & 0xf) + (64 - (j & 0xf)) + (32 - (k & 0xf)) + (15 - (l & 0xf))) != i1)
            {
                System.out.println(new StringBuffer().append("CRC-fail in variable '").append(s).append("'").toString());
                return 0;
            } else
            {
                // Big-endian reassembly, where the top byte shifted by 24 restores the sign of
                // negative values.
                return (i << 24) + (j << 16) + (k << 8) + (l << 0);
            }
        } else
        {
            return 0;
        }
    }

    /**
     * value must be non-null.
     */
    public static void putString(String key, String value)
    {
        putBytes(key, value.getBytes());
    }

    /**
     * Splits i big-endian, e.g. 0x01020304 into 1,2,3,4, and appends the check getInt expects:
     * 14+62+29+11 = 116.
     */
    public static void putInt(String s, int i)
    {
        int j = ((i >> 24) & 0xff);
        int k = ((i >> 16) & 0xff);
        int l = ((i >> 8) & 0xff);
        int i1 = ((i >> 0) & 0xff);
        putBytes(s, new byte[] {
                (byte) j, (byte) k, (byte) l, (byte) i1, (byte) ((15 - (j & 0xf) + (64 - (k & 0xf)) + (32 - (l & 0xf)) + (15 - (i1 & 0xf))) & 0xff)
        });
    }

    /**
     * Replaces the value of an existing key or appends a new pair. Changes stay in memory until
     * saveAll.
     */
    private static void putBytes(String key, byte value[])
    {
        String lowerKey = key.toLowerCase();
        for(int i = 0; i < keys.size(); i++)
        {
            if(((String)keys.elementAt(i)).equals(lowerKey))
            {
                values.setElementAt(value, i);
                return;
            }
        }

        keys.addElement(lowerKey);
        values.addElement(value);
    }

    static 
    {
        storeName = "ScoobyDoo";
        // Both Vectors start empty until loadAll or a put fills them.
        keys = new Vector();
        values = new Vector();
    }
}
