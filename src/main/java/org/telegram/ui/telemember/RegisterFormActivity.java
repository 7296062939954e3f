/*
 * Registers the logged-in user with the server. It shows a non-cancellable progress dialog, stores
 * the current user's phone under "PHONE" and posts to TelemberPrefs.registerUrl. A reply other
 * than "yes" is parsed as the starting coin balance, and the activity then hands off to Get_news,
 * which relies on the stored phone. With no logged-in user the request is never sent.
 */
package org.telegram.ui.telemember;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;

public class RegisterFormActivity extends Activity {

    ProgressDialog progressDialog;
    public static String lastResult = "";

    public void handleUncaughtException(Thread thread, Throwable e) {
        TelemberPrefs.saveException(e, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_form);

        TelemberPrefs.setExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });

        // This dialog cannot be cancelled. It is only dismissed after a response or a failed request.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("\u062b\u0628\u062a \u0646\u0627\u0645 \u0634\u0645\u0627 \u062f\u0631 \u0633\u0631\u0648\u0631 ...");
        progressDialog.show();
        // With no current user the method returns here. The dialog stays on screen and nothing is
        // stored.
        if (UserConfig.currentUser == null){
            return;
        }
        // The phone must be stored before Get_news starts, because Get_news treats a missing phone
        // ("0") as logged out.
        TelemberPrefs.putStringPreference(this, "PHONE", UserConfig.currentUser.phone);
        RequestManager.sendRequest(RegisterFormActivity.this, TelemberPrefs.registerUrl, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(final String response) {
                // Dismissal and navigation go through runOnUiThread so they run on the main
                // thread, whatever thread delivers the reply.
                RegisterFormActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progressDialog.dismiss();
                        // "yes" keeps the current balance. Any other reply must be an integer:
                        // "50" sets 50 coins, while non-numeric text throws NumberFormatException
                        // before navigation.
                        if(!response.equals("yes")) {
                            int coin = Integer.parseInt(response);
                            TelemberPrefs.setSeke(RegisterFormActivity.this, coin);
                        }

                        Intent intent = new Intent(RegisterFormActivity.this, Get_news.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            // On failure only the dialog closes. The user stays on this screen and no retry is
            // offered.
            @Override
            public void onError() {
                progressDialog.dismiss();
            }
        }).start();
    }

}
