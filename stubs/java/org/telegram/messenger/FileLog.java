// Stand-in for the Telegram client's FileLog: logs an error to the Android log.
package org.telegram.messenger;

import android.util.Log;

public class FileLog {
    public static void e(String tag, Throwable e) {
        Log.e(tag, "", e);
    }
}
