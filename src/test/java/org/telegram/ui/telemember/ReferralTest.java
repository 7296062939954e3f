/*
 * Drives MoarefiActivity, where the user submits a referrer's id to moaref.php, against Backend
 * replies. setUp stores the phone, the user's own id IDFARD and a SEKE balance of 7, then opens
 * the screen. submit types into the id field and clicks send. seke reads the balance back through
 * TelemberPrefs, so each test compares it with 7 or with the coins in the reply.
 */
package org.telegram.ui.telemember;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.telegram.messenger.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReferralTest {
    MoarefiActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PHONE", "989121234567").putInt("IDFARD", 1001).putInt("SEKE", 7).commit();
        Backend.assertCrashHandedOn(() -> activity = Robolectric.buildActivity(MoarefiActivity.class).setup().get());
    }

    int seke() {
        return TelemberPrefs.getSeke(activity);
    }

    void submit(String id) {
        ((EditText) activity.findViewById(R.id.et_shomare)).setText(id);
        activity.findViewById(R.id.btn_sabt_moaref).performClick();
    }

    String positiveButton() {
        // The latest dialog is cast to the support AlertDialog so its positive button text can be
        // read.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString();
    }

    // A referrer's id is sent to moaref.php and the coins it answers become the balance.
    @Test
    public void referralCodeGivesCoins() throws Exception {
        // The reply "50" replaces the balance of 7; it is not added to it.
        Backend.reply("moaref.php", "50");
        submit("2002");
        Backend.await(() -> seke() == 50);
        assertEquals("2002", Backend.lastSent("moaref.php").getString("moaref"));
        // After a success the send button stays disabled.
        assertFalse(activity.findViewById(R.id.btn_sabt_moaref).isEnabled());
    }

    // An empty field and the user's own id send nothing; another text marks a failure, "no..." and "yes" show their own
    // dialogs; all keep the balance.
    @Test
    public void refusedReferrals() throws Exception {
        // The count is taken first, so equality after the two refusals proves neither of them sent
        // a request.
        int sent = Backend.server.requests("moaref.php").size();
        submit("");
        assertEquals("\u0644\u0637\u0641\u0627 \u0622\u06cc\u062f\u06cc \u0641\u0631\u062f \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f", ShadowToast.getTextOfLatestToast());
        submit("1001");
        assertEquals("\u0634\u0645\u0627 \u0646\u0645\u06cc\u062a\u0648\u0627\u0646\u06cc\u062f \u0645\u0639\u0631\u0641 \u062e\u0648\u062f \u0628\u0627\u0634\u06cc\u062f", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, Backend.server.requests("moaref.php").size());

        // This reply text marks a failure, shown on the send button's text.
        Backend.reply("moaref.php", "error");
        submit("2002");
        Backend.await(() -> ((Button) activity.findViewById(R.id.btn_sabt_moaref)).getText().toString().equals("\u0645\u0634\u06a9\u0644 \u062f\u0631 \u062b\u0628\u062a"));
        // The current dialog is kept, so the next wait can tell when a new dialog has replaced it.
        Dialog prompt = ShadowDialog.getLatestDialog();
        Backend.reply("moaref.php", "no_yes");
        submit("2002");
        Backend.await(() -> ShadowDialog.getLatestDialog() != prompt);
        assertEquals("\u0627\u0631\u0633\u0627\u0644 \u0644\u06cc\u0646\u06a9 \u0628\u0631\u0646\u0627\u0645\u0647", positiveButton());
        Dialog no = ShadowDialog.getLatestDialog();
        Backend.reply("moaref.php", "yes");
        submit("2003");
        Backend.await(() -> ShadowDialog.getLatestDialog() != no);
        assertEquals("\u062a\u0627\u06cc\u06cc\u062f", positiveButton());
        // None of the refusals changed the balance or left the button disabled.
        assertEquals(7, seke());
        assertTrue(activity.findViewById(R.id.btn_sabt_moaref).isEnabled());
    }

    // Without a network the retry dialog shows; its button sends the request once the network is back.
    @Test
    public void noNetworkRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the screen treat the device as offline. The original is kept
        // so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        int sent = Backend.server.requests("moaref.php").size();
        submit("2002");
        Button retry = ShadowDialog.getLatestDialog().findViewById(R.id.btn_etesal_mojadad);
        assertNotNull(retry);
        // No request goes out while offline.
        assertEquals(sent, Backend.server.requests("moaref.php").size());
        shadowOf(cm).setActiveNetworkInfo(network);
        retry.performClick();
        // No reply is staged in this test, so the 50 comes from the reply Backend already holds
        // for moaref.php.
        Backend.await(() -> seke() == 50);
    }
}
