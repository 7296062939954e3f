/*
 * Robolectric tests of OrderMemberActivity, which orders views or members for a Telegram channel.
 * TelemberPrefs.active picks views or members, and the extras seke "39" and view "12" become the
 * order's seke and member fields. The flow is: type the id, tap btn_taeed and accept the alert;
 * the channel then resolves asynchronously and a dialog with moshahede is shown. Tapping moshahede
 * confirms the channel, and btn_sabt submits name and description to order_view.php or
 * order_member2.php. The tests check the sent fields, how the balance changes and every input
 * check.
 */
package org.telegram.ui.telemember;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import com.dd.processbutton.iml.ActionProcessButton;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderMemberTest {
    OrderMemberActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PHONE", "989121234567").putInt("SEKE", 200).commit();
        // The current user is the one ConnectionsManager returns for the phone stored just above.
        UserConfig.currentUser = ConnectionsManager.getInstance().getUser("989121234567");
    }

    void open(boolean viewOrder) throws Exception {
        // TelemberPrefs.active is static, so it must be set before each build.
        TelemberPrefs.active = viewOrder;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderMemberActivity.class)
                .putExtra("seke", "39").putExtra("view", "12");
        Backend.assertCrashHandedOn(() -> activity = Robolectric.buildActivity(OrderMemberActivity.class, intent).setup().get());
    }

    void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    void askConfirm(String id) {
        type(R.id.et_id, id);
        activity.findViewById(R.id.btn_taeed).performClick();
    }

    AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Confirms the channel with the tick button and returns the shown channel dialog (alert2). */
    Dialog confirm(String id) throws Exception {
        askConfirm(id);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The channel resolves asynchronously, so the test waits until the latest dialog is the
        // channel dialog with moshahede.
        Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.moshahede) != null);
        return ShadowDialog.getLatestDialog();
    }

    void submit(String name, String about) {
        type(R.id.et_name, name);
        type(R.id.et_tozih, about);
        activity.findViewById(R.id.btn_sabt).performClick();
    }

    // A view order for a channel with a photo: the photo is shown for confirming, the order goes to order_view.php.
    @Test
    public void viewOrderWithPhoto() throws Exception {
        open(true);
        Dialog dialog = confirm("sample_channel");
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_chanel)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_channel_upload)).getDrawable());
        dialog.findViewById(R.id.moshahede).performClick();
        submit("Sample", "Daily songs");
        // The order spends the seke extra: 200 − 39 = 161.
        Backend.await(() -> TelemberPrefs.getSeke(activity) == 161);
        JSONObject order = Backend.lastSent("order_view.php");
        assertEquals("sample_channel", order.getString("id"));
        assertEquals("Sample", order.getString("nam"));
        assertEquals("Daily songs", order.getString("tozih"));
        assertEquals("39", order.getString("seke"));
        assertEquals("12", order.getString("member"));
        // Only the fixed prefix of imagelink is compared.
        assertTrue(order.getString("imagelink").startsWith("2_101_4411223344556677_852210101_s_32_32_"));
        // After a successful order the submit button is disabled, so the order cannot be sent
        // twice.
        assertFalse(activity.findViewById(R.id.btn_sabt).isEnabled());
    }

    // A member order for a channel without a photo (confirmed after one with a photo) reaches the confirm dialog and
    // carries no photo link; without a network the retry dialog sends it to order_member2.php, whose coin count
    // replaces the balance.
    @Test
    public void memberOrderWithoutPhoto() throws Exception {
        // Recorded so the end of the test can show that a member order never reaches
        // order_view.php.
        int views = Backend.server.requests("order_view.php").size();
        open(false);
        // A channel with a photo is confirmed and dismissed first, so the empty imagelink checked
        // below shows that its photo does not carry over to sport_clips.
        confirm("sample_channel").dismiss();
        Dialog dialog = confirm("sport_clips");
        assertEquals("کانال شما عکس ندارد", ShadowToast.getTextOfLatestToast());
        assertEquals("کلیپ های کوتاه ورزشی", ((TextView) dialog.findViewById(R.id.channel_detail)).getText().toString());
        dialog.findViewById(R.id.moshahede).performClick();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is gone only during the submit and is back before the retry, so the submit
        // shows the dialog with btn_etesal_mojadad and the retry then gets through.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit("Sport", "Clips");
        shadowOf(cm).setActiveNetworkInfo(network);
        // The reply "75" replaces the balance instead of being subtracted; a deduction would have
        // given 200 − 39 = 161.
        Backend.reply("order_member2.php", "75");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_etesal_mojadad).performClick();
        Backend.await(() -> TelemberPrefs.getSeke(activity) == 75);
        assertEquals("12", Backend.lastSent("order_member2.php").getString("member"));
        assertEquals("", Backend.lastSent("order_member2.php").getString("imagelink"));
        assertEquals(views, Backend.server.requests("order_view.php").size());
    }

    // The id checks of the tick and submit buttons (also an id edited after its channel was confirmed, and a channel whose
    // details fail to load); none of them sends an order.
    @Test
    public void inputChecks() throws Exception {
        // Both order endpoints are counted together, and the sum must be unchanged at the end.
        int sent = Backend.server.requests("order_view.php").size() + Backend.server.requests("order_member2.php").size();
        open(true);
        // A full telegram.me link is accepted: the alert offers its positive button with the label
        // checked here.
        askConfirm("https://telegram.me/sample_channel");
        assertEquals("تایید", alert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        askConfirm("@no_such (channel)");
        // The id field is cleaned in place: '@', spaces and parentheses are dropped, and that name
        // then fails with an error toast.
        assertEquals("no_suchchannel", ((EditText) activity.findViewById(R.id.et_id)).getText().toString());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> "خطا : لطفا آیدی کانال وارد کنید.".equals(ShadowToast.getTextOfLatestToast()));

        // "abcd" is refused at submit with a toast, before the channel checks.
        type(R.id.et_id, "abcd");
        submit("Sample", "Songs");
        assertEquals("لطفا مشخصات را کامل نمایید", ShadowToast.getTextOfLatestToast());
        type(R.id.et_id, "sample_channel");
        // Builds 76 NUL characters and turns each into 'a', giving a name one character over the
        // 75 named in the toast.
        submit(new String(new char[76]).replace('\0', 'a'), "Songs");
        assertEquals("مشخاصات باید کمتر از 75 کارکتر باشند", ShadowToast.getTextOfLatestToast());
        // A '|' in the description is refused on its own.
        submit("Sample", "Songs|");
        assertEquals("کارکتر    |    مجاز نیست.", ShadowToast.getTextOfLatestToast());
        // All fields are valid, but no channel has been confirmed with the tick button yet.
        submit("Sample", "Songs");
        assertEquals("لطفا عکس کانال را با دکمه تیک تایید نمایید", ShadowToast.getTextOfLatestToast());
        confirm("sample_channel").findViewById(R.id.moshahede).performClick();
        // The id is edited after sample_channel was confirmed; the submit must not start, so the
        // progress stays 0.
        type(R.id.et_id, "daily_news");
        submit("Sample", "Songs");
        assertEquals(0, ((ActionProcessButton) activity.findViewById(R.id.btn_sabt)).getProgress());

        askConfirm("sample_channel");
        CountDownLatch resolved = new CountDownLatch(1);
        // The ConnectionsManager monitor is held while the screen sends its resolve request and
        // while this test queues its own. resolved counts down only after the screen's request has
        // been answered, so the channels list can then be emptied and the channel details fail to
        // load.
        synchronized (ConnectionsManager.getInstance()) { // the stand-in answers after the id's request is sent
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ConnectionsManager.getInstance().sendRequest(new TLRPC.TL_contacts_resolveUsername(), (r, e) -> resolved.countDown());
        }
        resolved.await();
        ((JSONObject) ReflectionHelpers.getField(ConnectionsManager.getInstance(), "data")).put("channels", new JSONArray());
        Backend.await(() -> "کانال اشتباه است .".equals(ShadowToast.getTextOfLatestToast()));
        // None of the refused inputs may have sent an order to either endpoint.
        assertEquals(sent, Backend.server.requests("order_view.php").size() + Backend.server.requests("order_member2.php").size());
    }
}
