// Stand-in for the Telegram client's AndroidUtilities: fonts from the app's assets (cached) and dp
// sizes. applicationContext is set at the app's start by the stand-in ApplicationLoader; without it fonts
// fall back to the default typeface.
package org.telegram.messenger;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.HashMap;

public class AndroidUtilities {

    public static volatile Context applicationContext;

    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface getTypeface(String assetPath) {
        synchronized (typefaceCache) {
            Typeface typeface = typefaceCache.get(assetPath);
            if (typeface == null && applicationContext != null) {
                try {
                    typeface = Typeface.createFromAsset(applicationContext.getAssets(), assetPath);
                    typefaceCache.put(assetPath, typeface);
                } catch (Exception e) {
                    FileLog.e("tmessages", e);
                }
            }
            // A font that cannot be loaded gives Typeface.DEFAULT in this stub, whereas the
            // client's AndroidUtilities returns null.
            return typeface != null ? typeface : Typeface.DEFAULT;
        }
    }

    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        Resources resources = applicationContext != null ? applicationContext.getResources() : Resources.getSystem();
        return (int) Math.ceil(resources.getDisplayMetrics().density * value);
    }
}
