/*
 * Drives the charge-card screens under Robolectric against Backend, and asserts what they show,
 * send, copy and spend. setUp starts Backend and sets the balance to 1000 coins before each test,
 * so every test starts from the same count. The helpers wait with Backend.await for adapters or
 * dialogs that arrive after a backend reply, then read a row's text, the drawable resource it was
 * built from, or the clipboard. The tests follow the path from ChargeListActivity's stock check to
 * the card list, the purchase dialog and MyChargeActivity. They also cover the reply branches in
 * which nothing is bought.
 */
package org.telegram.ui.telemember.SellCoin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.R;
import org.telegram.ui.telemember.Backend;
import org.telegram.ui.telemember.TelemberPrefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
    /**
     * Application context used for every TelemberPrefs read and write, so the balance checks see
     * the same preferences the activities change.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // 1000 is the baseline the balance checks rely on: buyChargeCard expects 800 after one
        // purchase, and cardReplyBranches expects 1000 after six failed ones.
        TelemberPrefs.setSeke(app, 1000);
        TelemberPrefs.setCoinMember(app, 2);
    }

    /**
     * The adapter is set only once the backend reply has been handled, so the helper polls until
     * it is present. Callers then build rows with getView without needing a layout pass.
     */
    private static ListView list(Activity a, int id) throws Exception {
        final ListView list = (ListView) a.findViewById(id);
        Backend.await(() -> list.getAdapter() != null);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource id the operator ImageView was built from. Pass true for
     * ChargeListActivity rows, which set the icon as the background, and false for
     * MyChargeActivity rows, which set it as the image drawable.
     */
    private static int icon(View row, boolean background) {
        ImageView v = (ImageView) row.findViewById(R.id.iv_operator);
        return shadowOf(background ? v.getBackground() : v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens the purchase dialog for a row. The dialog shown before the click is remembered so the
     * wait ends only on a new dialog. The instanceof check skips any dialog of another type shown
     * in the meantime, so the cast below holds.
     */
    private static AlertDialog buy(View row) throws Exception {
        final Dialog old = ShadowDialog.getLatestDialog();
        row.findViewById(R.id.li_each_list).performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Reads the first item of the primary clip. If nothing has been copied, this throws an
     * exception instead of failing an assertion.
     */
    private static String clip(Context c) {
        return ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    // Stock > 0 opens the cards; buying one posts it, shows and copies the code, spends coins, opens MyChargeActivity.
    @Test
    public void buyChargeCard() throws Exception {
        ChargeListActivity stock = Robolectric.buildActivity(ChargeListActivity.class).setup().get();
        // With the default stock reply, ChargeListActivity starts GetCartChargeActivity from a
        // backend reply and finishes itself, so the test waits for the started intent.
        Backend.await(() -> shadowOf(stock).peekNextStartedActivity() != null);
        Intent next = shadowOf(stock).getNextStartedActivity();
        assertEquals(GetCartChargeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(stock.isFinishing());

        // The intent ChargeListActivity started is passed on, so the cards screen gets whatever
        // extras it was given.
        GetCartChargeActivity cards = Robolectric.buildActivity(GetCartChargeActivity.class, next).setup().get();
        ListView list = list(cards, R.id.list_cart);
        assertEquals(3, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row. Position 0 is the 1000 card.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1000تومان شارژ", text(row, R.id.tv_meghdar_1));
        assertEquals("ایرانسل", text(row, R.id.tv_type));

        AlertDialog d = buy(row);
        assertTrue(message(d).startsWith("کد شارژ: 1234567890123456\n"));
        assertEquals("1234567890123456", clip(cards));
        // The balance goes from 1000 to 800, so the first card costs 200 coins.
        assertEquals(800, TelemberPrefs.getSeke(app));
        // lastSent returns the JSON body of the latest request to that path, so this checks the
        // amount and operator that the clicked row sent.
        JSONObject sent = Backend.lastSent("Sharj/get_cart_sharj.php");
        assertEquals("1000", sent.getString("meghdar"));
        assertEquals("irancell", sent.getString("operator"));

        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click, so the start of
        // MyChargeActivity is recorded before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MyChargeActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cards.isFinishing());
    }

    // ChargeListActivity, stock 0: says so and lists the charges given, phone masked, with operator.
    @Test
    public void noStockListsChargesGiven() throws Exception {
        // A stock reply of "0|" keeps ChargeListActivity open: it shows the end-of-stock text and
        // lists the charges already given instead of forwarding.
        Backend.reply("Sharj/mojudi.php", "0|");
        ChargeListActivity a = Robolectric.buildActivity(ChargeListActivity.class).setup().get();
        ListView list = list(a, R.id.list_charge);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("شارژ سیستم به پایان رسیده است", text(a.getWindow().getDecorView(), R.id.tv_nexttime));
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // The middle digits of the phone number are replaced with asterisks in the row.
        assertEquals("98935***1111", text(row, R.id.tv_phone));
        assertEquals("10000 تومانی همراه اول", text(row, R.id.tv_meghdar));
        assertEquals(R.drawable.hamrahaval, icon(row, true));
    }

    // MyChargeActivity: each row reads "<amount> <operator>" with that operator's icon (the fixed argument-order fault); empty reply keeps the no-charge text.
    @Test
    public void myChargeRows() throws Exception {
        MyChargeActivity a = Robolectric.buildActivity(MyChargeActivity.class).setup().get();
        ListView list = list(a, R.id.list_mycharge);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.txt_nocharge).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        // Code and text expected for each row, in reply order. The double space before the
        // operator name is part of the text the row produces.
        String[][] rows = {{"123456789012", "شارژ 5000 تومانی  ایرانسل"}, {"234567890123", "شارژ 10000 تومانی  همراه اول"}, {"345678901234", "شارژ 2000 تومانی  رایتل"}};
        int[] icons = {R.drawable.irancell, R.drawable.hamrah, R.drawable.rightel};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], text(row, R.id.tv_code));
            assertEquals(rows[i][1], text(row, R.id.tv_meghdar));
            assertEquals(icons[i], icon(row, false));
            // Copy is clicked only on the last row, so the clipboard check shows that each row
            // copies its own code and not the first one.
            if (i == 2) row.findViewById(R.id.btn_copy).performClick();
        }
        assertEquals("345678901234", clip(a));

        // After an empty reply the adapter has no rows, the list is hidden and the no-charge text
        // is visible.
        Backend.reply("Sharj/get_all_my_charge.php", "");
        a = Robolectric.buildActivity(MyChargeActivity.class).setup().get();
        list = list(a, R.id.list_mycharge);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_nocharge).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    // GetCartChargeActivity's reply branches and coin check: no card, no coins spent, the screen stays.
    @Test
    public void cardReplyBranches() throws Exception {
        ActivityController<GetCartChargeActivity> opening = Robolectric.buildActivity(GetCartChargeActivity.class);
        Backend.assertCrashHandedOn(opening::setup);
        GetCartChargeActivity a = opening.get();
        ListView list = list(a, R.id.list_cart);
        // Row 1 is the operator that the "nothissharj" case expects to see named in its message.
        View hamrah = list.getAdapter().getView(1, null, list);
        // Each pair is a reply body and a text the dialog message must contain. The last pair
        // expects a reply that matches none of the others to appear in the message as it is.
        String[][] cases = {
                {"nocharge", "شارژ سیستم به پایان رسید"},
                {"num|3", "عضو 3 کانال شوید و 3 کانال"},
                {"notmatch", "عدم مطابقت اطلاعات"},
                {"oneinday", "هر اکانت روزانه"},
                {"nothissharj", "شارژ همراه اول در سیستم موجود نیست"},
                {"بعدا", "بعدا"},
        };
        for (String[] c : cases) {
            // The reply is set before each click, so each purchase attempt sees only its own
            // branch.
            Backend.reply("Sharj/get_cart_sharj.php", c[0]);
            AlertDialog d = buy(hamrah);
            assertTrue(c[0], message(d).contains(c[1]));
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Unlike the success path, confirming these dialogs neither starts an activity nor
            // finishes the screen.
            assertNull(shadowOf(a).getNextStartedActivity());
            assertFalse(a.isFinishing());
        }
        // The balance is still the setUp value after all six branches, so none of them spent
        // coins.
        assertEquals(1000, TelemberPrefs.getSeke(app));

        // 399 is one coin below the 400 the toast says this row needs, which tests the boundary of
        // the coin check.
        TelemberPrefs.setSeke(app, 399);
        // The request count before the click shows that a refused purchase sends no request at
        // all.
        int before = Backend.server.requests("Sharj/get_cart_sharj.php").size();
        hamrah.findViewById(R.id.li_each_list).performClick();
        // The toast is read right after the click, with no wait, because the coin check happens
        // before any backend call.
        assertEquals("موجودی سکه شما برای سفارش کافی نیست . این شارژ به 400 سکه نیاز دارد.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Backend.server.requests("Sharj/get_cart_sharj.php").size());
    }
}
