// Stand-in for the Telegram client's Utilities: runs a posted body on the main (UI) thread.
package org.telegram.messenger;

import android.os.Handler;
import android.os.Looper;

public class Utilities {
    public static void postRunnable(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
