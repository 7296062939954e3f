// Stand-in for the Telegram client's chat helper (obfuscated name e_2): d(chat) tells whether a chat is a
// channel.
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class e_2 {
    public static boolean d(TLRPC.Chat chat) {
        return chat instanceof TLRPC.TL_channel;
    }
}
