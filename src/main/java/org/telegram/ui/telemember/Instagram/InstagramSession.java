/*
 * Persists the signed-in Instagram account in the default SharedPreferences under INSTA_* keys.
 * saveSession looks up the account's user record before writing anything. getAccessToken and
 * getUserId read back what it stored and return null when nothing is saved. clear removes the same
 * five keys.
 */
package org.telegram.ui.telemember.Instagram;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.telegram.ui.telemember.Instagram.util.StreamUtils;

/**
 * The signed-in Instagram account, kept in the app's default preferences.
 */
public class InstagramSession {
    private SharedPreferences prefs;

    public InstagramSession(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Runs on InstagramClient's worker thread; also stores the account's privacy ("true"/"false"
     * in INSTA_ISPRIVATE, read by UserInstaImagesActivity) from the account's user info.
     */
    public void saveSession(String accessToken, String id, String username, String fullName) throws Exception {
        // Makes a blocking network call, so it must not run on the main thread. If the call or the
        // JSON parse fails, the exception leaves before any key is written, so an earlier session
        // stays as it was.
        HttpURLConnection connection = (HttpURLConnection) new URL(InstagramClient.apiHost + "/v1/users/" + id + "/?access_token=" + accessToken).openConnection();
        JSONObject user = new JSONObject(StreamUtils.readStream(connection.getInputStream())).getJSONObject("data");
        // All five keys go into one commit, so they are stored together. getString turns a JSON
        // boolean is_private into the text true or false.
        prefs.edit().putString("INSTA_ACCESS_TOKEN", accessToken).putString("INSTA_ID", id)
            .putString("INSTA_USERNAME", username).putString("INSTA_FULLNAME", fullName)
            .putString("INSTA_ISPRIVATE", user.getString("is_private")).commit();
    }

    public String getAccessToken() {
        return prefs.getString("INSTA_ACCESS_TOKEN", null);
    }

    public String getUserId() {
        return prefs.getString("INSTA_ID", null);
    }

    public void clear() {
        prefs.edit().remove("INSTA_ACCESS_TOKEN").remove("INSTA_ID").remove("INSTA_USERNAME")
            .remove("INSTA_FULLNAME").remove("INSTA_ISPRIVATE").commit();
    }
}
