// Stand-in for a Telegram client call (obfuscated name w) made once when the connection is up, before
// the dialogs are loaded; its result is unused, so here it does nothing.
package org.telegram.messenger;

public class w {
    public static void a() {
    }
}
