/*
 * Acts as a loading step. It fetches a pipe-separated news line from the server, stores each field
 * in shared preferences, then opens MainActivity and closes itself. When no phone is stored (the
 * preference reads as "0"), it logs out and opens LaunchActivity instead. The request is only sent
 * when a phone is stored, and its success callback dismisses the progress dialog that onCreate
 * shows in that case.
 */
package org.telegram.ui.telemember;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.telegram.messenger.R;
import org.telegram.messenger.AuthManager;
import org.telegram.ui.LaunchActivity;

public class Get_news extends Activity {
    ListView listView;
    ProgressDialog progressDialog;

    int attemptCount = 0;
    int maxAttempts = 0;
    public static String pendingPhone = "";
    ArrayList<String> pendingItems = new ArrayList<>();
    ArrayList<String> completedItems = new ArrayList<>();

    /**
     * Reads the phone from default shared preferences, with "0" as the marker for no stored phone.
     * Both init and onCreate branch on that marker.
     */
    private String getPhone () {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getString("PHONE" , "0");
    }

    /**
     * Hashes the text of message (null treated as empty), first and num joined together with
     * SHA-256. For example, ("a", true, 5) hashes "atrue5". It returns the first 48 characters of
     * AesCipher.toHex's output as ASCII bytes, and any digest or encoding failure is rethrown
     * unchecked.
     */
    public static byte[] encode(String message, boolean first, long num) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(((message == null ? "" : message) + first + num).getBytes("UTF-8"));
            return AesCipher.toHex(hash).substring(0, 48).getBytes("US-ASCII");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // get_news.php answers one line: IDFARD|SEKE|COIN_MEMBER|ORDERVIEWFACTOR|ORDERMEMBERFACTOR|ORDERLIKEFACTOR|RANKING
    void init(){
        if (getPhone().equals("0"))
            return;
        // Fields are read by position: indexes 0 to 2 are parsed as ints, 3 to 5 as floats, and 6
        // is stored as text. A reply with fewer than seven fields, or a non-numeric field, throws
        // out of the callback before anything after it runs.
        RequestManager.sendRequest(this, TelemberPrefs.newsUrl, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                String[] s = response.split("\\|");
                TelemberPrefs.putIntPreference(Get_news.this, "IDFARD", Integer.parseInt(s[0]));
                TelemberPrefs.setSeke(Get_news.this, Integer.parseInt(s[1]));
                TelemberPrefs.setCoinMember(Get_news.this, Integer.parseInt(s[2]));
                // commit writes the three factors synchronously in one editor before the dialog
                // closes and the next screen opens.
                PreferenceManager.getDefaultSharedPreferences(Get_news.this).edit().putFloat("ORDERVIEWFACTOR", Float.parseFloat(s[3]))
                        .putFloat("ORDERMEMBERFACTOR", Float.parseFloat(s[4])).putFloat("ORDERLIKEFACTOR", Float.parseFloat(s[5])).commit();
                TelemberPrefs.putStringPreference(Get_news.this, "RANKING", s[6]);
                progressDialog.dismiss();
                startActivity(new Intent(Get_news.this, MainActivity.class));
                finish();
            }

            // A failed request does nothing, so the progress dialog stays up and no navigation
            // happens.
            @Override
            public void onError() {
            }
        }).start();
    }

    public void handleUncaughtException(Thread thread, Throwable e) {
        TelemberPrefs.saveException(e, Get_news.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        // Routes uncaught exceptions to TelemberPrefs.saveException with this activity as the
        // context.
        TelemberPrefs.setExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });

        listView= (ListView)findViewById(R.id.listView);

        if(getPhone().equals("0")) {
            try {
                // Logout failures are swallowed so that navigation to LaunchActivity still
                // happens.
                AuthManager.getInstance().logout(true);
            } catch (Exception e) {
            }

            Intent intent = new Intent(this, LaunchActivity.class);
            startActivity(intent);
            finish();

        } else {
            // This waiting dialog is what the news success callback dismisses.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("\u0644\u0637\u0641\u0627 \u06a9\u0645\u06cc \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f");
            progressDialog.show();
        }


    }

}
