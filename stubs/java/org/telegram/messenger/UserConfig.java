// Stand-in for the Telegram client's UserConfig: the signed-in Telegram user. The sign-in stand-in
// org.telegram.ui.LaunchActivity signs a user in with setCurrentUser, which keeps the user's phone in the
// stand-in's own preferences, as the client keeps its user across starts; ApplicationLoader restores the
// user with loadConfig when the app starts, and clearConfig (the logout) forgets it.
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UserConfig {
    public static TLRPC.User currentUser;

    /** Signs in the Telegram data's user with this phone (or a new user) and keeps the phone for the next start. */
    public static void setCurrentUser(String phone) {
        TLRPC.User user = ConnectionsManager.getInstance().getUser(phone);
        if (user == null) {
            user = new TLRPC.TL_user();
            user.id = phone.hashCode() & 0x7fffffff;
            user.phone = phone;
            user.first_name = "کاربر";
            user.photo = new TLRPC.UserProfilePhoto();
        }
        if (user.photo.photo_small != null) {
            File photo = ConnectionsManager.getInstance().getFile(user.photo.photo_small);
            try {
                Files.copy(photo.toPath(), FileLoader.getPathToAttach(user.photo.photo_small, true).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                FileLog.e("tmessages", e);
            }
        }
        currentUser = user;
        preferences().edit().putString("phone", phone).commit();
    }

    /** Restores the user that signed in at an earlier start, if any. */
    public static void loadConfig() {
        String phone = preferences().getString("phone", null);
        if (phone != null) {
            setCurrentUser(phone);
        }
    }

    public static void clearConfig() {
        currentUser = null;
        preferences().edit().remove("phone").commit();
    }

    private static SharedPreferences preferences() {
        return AndroidUtilities.applicationContext.getSharedPreferences("userconfig", Context.MODE_PRIVATE);
    }
}
