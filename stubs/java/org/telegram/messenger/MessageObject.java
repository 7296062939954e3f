// Stand-in for the Telegram client's MessageObject: a message with the display fields the app sets.
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

import java.util.AbstractMap;

public class MessageObject {
    public TLRPC.Message messageOwner;
    public CharSequence messageText;
    public CharSequence caption;
    public String dateKey;
    public String monthKey;

    public MessageObject(TLRPC.Message message, AbstractMap<Integer, TLRPC.User> users, boolean generateLayout) {
        // Only stores the message; the client's constructor also fills messageText and dateKey.
        messageOwner = message;
    }
}
