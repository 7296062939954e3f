/*
 * Tests the coin-selling flow. InformationActivity collects a name, last name, phone and card
 * number and passes them to ChoiceMoneyActivity, which lists prices and sends the order to
 * order_sell.php. Each test starts Backend. The helpers get past the form's startup dialog, fill
 * and submit the form, press dialog buttons, and wait for the next AlertDialog to show. The tests
 * check the order body, the balance before and after, form validation, the news reply that closes
 * the form, and the refusal when coins are short.
 */
package org.telegram.ui.telemember.SellCoin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.R;
import org.telegram.ui.telemember.Backend;
import org.telegram.ui.telemember.TelemberPrefs;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SellCoinTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * InformationActivity shows a dialog on start. open waits for one newer than the dialog shown
     * before, then confirms it so the form can be used.
     */
    private static InformationActivity open() throws Exception {
        AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
        InformationActivity a = Robolectric.buildActivity(InformationActivity.class).setup().get();
        press(awaitDialog(old), DialogInterface.BUTTON_POSITIVE);
        return a;
    }

    /**
     * Sets the fields in the order name, last name, phone, card, then presses the submit button. v
     * must hold at least four values.
     */
    private static void fill(InformationActivity a, String... v) {
        int[] ids = {R.id.et_name, R.id.et_lastname, R.id.et_tamas, R.id.et_cart};
        for (int i = 0; i < 4; i++) ((EditText) a.findViewById(ids[i])).setText(v[i]);
        a.findViewById(R.id.btn_choice).performClick();
    }

    /**
     * Idles the main looper after the click, so dismissal and any work it posted have run before
     * the caller asserts.
     */
    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Waits for a showing dialog other than old. Passing null accepts any dialog that is showing.
     */
    static AlertDialog awaitDialog(final AlertDialog old) throws Exception {
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != old && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // The form hands its values on (kept when the screen is recreated), a price row is chosen, order_sell.php
    // gets the order, the coins are spent.
    @Test
    public void sellCoins() throws Exception {
        // Starting from 30000 coins, selling the 10000-coin row should leave 20000.
        TelemberPrefs.setSeke(RuntimeEnvironment.getApplication(), 30000);
        InformationActivity info = open();
        fill(info, "Ali", "Rezaei", "09121234567", "6037991234567890");
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(ChoiceMoneyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(info.isFinishing());

        // recreate destroys the activity and builds it again with the same intent, so the order
        // body below proves the form values survive a recreation.
        ChoiceMoneyActivity choice = Robolectric.buildActivity(ChoiceMoneyActivity.class, next).setup().recreate().get();
        final ListView list = (ListView) choice.findViewById(R.id.list);
        Backend.await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is the 10000-coin price, paid as 45000.
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("10000 سکه", ((TextView) row.findViewById(R.id.tv_gem)).getText().toString());
        assertEquals("45000 تومان", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());

        row.findViewById(R.id.rl).performClick();
        // The confirmation dialog appears as soon as the row is clicked, so it is read without
        // waiting. The result dialog is awaited because it follows the request.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = awaitDialog(confirm);
        assertEquals("درخواست شما ثبت شد و مبلغ تا 72 ساعت آینده به کارت شما واریز می شود", shadowOf(done).getMessage().toString());
        // The order body carries the chosen row's coin amount together with the four form values.
        JSONObject sent = Backend.lastSent("order_sell.php");
        assertEquals("10000", sent.getString("meghdar"));
        assertEquals("Ali", sent.getString("firstname"));
        assertEquals("Rezaei", sent.getString("lastname"));
        assertEquals("09121234567", sent.getString("tamas"));
        assertEquals("6037991234567890", sent.getString("cart_number"));

        press(done, DialogInterface.BUTTON_POSITIVE);
        // The balance is 30000 − 10000 = 20000, checked after the result dialog is confirmed.
        assertEquals(20000, TelemberPrefs.getSeke(choice));
        assertTrue(choice.isFinishing());
    }

    // InformationActivity's checks: name and last name >= 2, phone 11 and card 16 characters; a failed try does not block the next.
    @Test
    public void formChecks() throws Exception {
        // Each row breaks exactly one rule by a single character: a one-letter name, a one-letter
        // last name, a 10-digit phone and a 15-digit card.
        String[][] bad = {
                {"A", "Rezaei", "09121234567", "6037991234567890"},
                {"Ali", "R", "09121234567", "6037991234567890"},
                {"Ali", "Rezaei", "0912123456", "6037991234567890"},
                {"Ali", "Rezaei", "09121234567", "603799123456789"},
        };
        InformationActivity a = open();
        // The same activity is reused for every attempt, so the valid fill at the end also shows
        // that failed tries leave nothing blocking.
        for (String[] v : bad) {
            fill(a, v);
            assertNull(Arrays.toString(v), shadowOf(a).getNextStartedActivity());
            // Every rejection shows a toast that starts with the same word.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("لطفا"));
        }
        assertFalse(a.isFinishing());
        fill(a, "Ali", "Rezaei", "09121234567", "6037991234567890");
        assertEquals(ChoiceMoneyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // get_price_news.php status 2: its message is shown and confirming it closes the form; an empty reply shows nothing.
    @Test
    public void newsCloses() throws Exception {
        // The reply is a status, then a pipe, then the message to show.
        Backend.reply("get_price_news.php", "2|closed");
        InformationActivity a = Robolectric.buildActivity(InformationActivity.class).setup().get();
        // null lets the wait accept the first dialog that shows.
        AlertDialog d = awaitDialog(null);
        assertEquals("closed", shadowOf(d).getMessage().toString());
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());

        Backend.reply("get_price_news.php", "");
        a = Robolectric.buildActivity(InformationActivity.class).setup().get();
        // the price list's reply comes after the news reply
        ChoiceMoneyActivity choice = Robolectric.buildActivity(ChoiceMoneyActivity.class, new Intent().putExtra("firstname", "Ali")).setup().get();
        Backend.await(() -> ((ListView) choice.findViewById(R.id.list)).getAdapter() != null);
        // The latest dialog is still the one from the first activity, so the form opened after the
        // empty reply showed no dialog.
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(a.isFinishing());
    }

    // ChoiceMoneyActivity: too few coins stops the order before any request.
    @Test
    public void sellRefusedWithoutCoins() throws Exception {
        // 9999 is one coin below the 10000 that row 1 sells.
        TelemberPrefs.setSeke(RuntimeEnvironment.getApplication(), 9999);
        Intent in = new Intent().putExtra("firstname", "Ali");
        ChoiceMoneyActivity choice = Robolectric.buildActivity(ChoiceMoneyActivity.class, in).setup().get();
        final ListView list = (ListView) choice.findViewById(R.id.list);
        Backend.await(() -> list.getAdapter() != null);
        // The request count is taken before the click, so the check below shows the refusal sent
        // no order.
        int before = Backend.server.requests("order_sell.php").size();
        android.view.View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.rl).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("کاربر عزیز سکه شما کافی نمیباشد", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Backend.server.requests("order_sell.php").size());
        // The balance is unchanged after the refusal.
        assertEquals(9999, TelemberPrefs.getSeke(choice));
    }
}
