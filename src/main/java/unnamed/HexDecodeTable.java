package unnamed;

import java.util.Arrays;

/**
 * Lookup table mapping ASCII digits and letters to their values 0-35; other characters map to -1.
 */
public abstract class HexDecodeTable {

    public static final byte[] decodeTable;

    static {
        // The table covers ASCII 0-127 only, so callers must check that a char is below 128 before
        // indexing.
        final byte[] table = new byte[128];
        Arrays.fill(table, (byte) -1);

        // 0-9
        for (int i = 0; i < 10; i++) {
            table[i + '0'] = (byte) i;
        }

        // A-Z and a-z
        for (int i = 0; i < 26; i++) {
            // For example, 'F' and 'f' both map to 15.
            table[i + 'A'] = table[i + 'a'] = (byte) (10 + i);
        }

        decodeTable = table;
    }
}
