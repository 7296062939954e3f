// Stand-in for the Telegram client's helper (obfuscated name a_2) giving a legacy broadcast list's dialog
// id: the id in the low 32 bits and 1 in the high 32 bits, the mark that DialogSyncer skips
// (high_id == 1).
package org.telegram.messenger;

public class a_2 {
    public static long a(int id) {
        return (1L << 32) | (id & 0xFFFFFFFFL);
    }
}
