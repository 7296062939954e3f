// Stand-in for the Telegram client's Application class (named in the manifest): at each start of the app it
// sets AndroidUtilities.applicationContext and restores the user signed in at an earlier start.
package org.telegram.messenger;

import android.app.Application;

public class ApplicationLoader extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidUtilities.applicationContext = getApplicationContext();
        UserConfig.loadConfig();
    }
}
