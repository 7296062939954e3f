/*
 * Robolectric tests of the order tab. OrdersPagerFragment holds one price list per PageType
 * ("View", "Member", "Like"), and tapping a row starts an order activity, offers the shop, shows a
 * block toast or, on the Like page, asks for a sign-in before opening the photo picker. setUp
 * seeds a balance of 1000 and the three ORDER…FACTOR floats, then opens MainActivity and keeps its
 * controller. Tests reach rows through pager and row, tap them through click, and read what was
 * started from the activity's shadow, where null means nothing was started.
 */
package org.telegram.ui.telemember.browse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.ui.telemember.Backend;
import org.telegram.ui.telemember.GetCoin.BuyCoinActivity;
import org.telegram.ui.telemember.Instagram.InstagramTest;
import org.telegram.ui.telemember.Instagram.UserInstaImagesActivity;
import org.telegram.ui.telemember.MainActivity;
import org.telegram.ui.telemember.OrderMemberActivity;
import org.telegram.ui.telemember.TelemberPrefs;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderPriceTest {
    MainActivity activity;
    ActivityController<MainActivity> controller;
    /**
     * It is set inside Backend.await lambdas, which cannot assign local variables, so the started
     * picker lives in a field.
     */
    Intent picker;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // SEKE 1000 covers the prices tapped here, so only lowBalanceAndBlocks, which lowers it,
        // sees the shop offer.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PHONE", "989121234567").putInt("SEKE", 1000).putFloat("ORDERVIEWFACTOR", 1.5f)
                .putFloat("ORDERMEMBERFACTOR", 2f).putFloat("ORDERLIKEFACTOR", 1f).commit();
        UserConfig.currentUser = ConnectionsManager.getInstance().getUser("989121234567");
        // The activity is created inside Backend.assertCrashHandedOn; controller is kept for
        // likeRowWaitEnds, which destroys the activity.
        Backend.assertCrashHandedOn(() -> activity = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get());
    }

    /**
     * Returns the attached OrdersPagerFragment, or null while it is not there.
     */
    Fragment pager() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrdersPagerFragment) return f;
        }
        return null;
    }

    /** The row of a price list (View, Member, Like tab). */
    View row(String type, int position) throws Exception {
        // Waits only for the pager; the page and its adapter must already be ready, and a missing
        // page ends the test with an AssertionError that names the type.
        Backend.await(() -> pager() != null);
        for (Fragment f : pager().getChildFragmentManager().getFragments()) {
            if (type.equals(f.getArguments().getString("PageType"))) {
                ListView list = (ListView) f.getView().findViewById(R.id.listView);
                // Builds the row fresh, with no view to recycle.
                return list.getAdapter().getView(position, null, list);
            }
        }
        throw new AssertionError(type);
    }

    /** Taps a row of the like tab and answers the sign-in dialog with the button (0: leave it, or none shows). */
    void tapLike(int position, int button) throws Exception {
        ((ViewPager) pager().getView().findViewById(R.id.viewpager)).setCurrentItem(2);
        // The Like page is attached only after the pager moves to its third item; three child
        // fragments mean it is there.
        Backend.await(() -> pager().getChildFragmentManager().getFragments().size() == 3);
        // A like row starts no activity by itself; it asks for the sign-in first.
        assertNull(click(row("Like", position)));
        // A button of 0 presses nothing, for taps whose dialog is left open or never shown.
        if (button != 0) ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the work that the click posted to the main thread.
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * The count text and the price, joined by a semicolon.
     */
    String texts(View row) {
        return ((TextView) row.findViewById(R.id.tv_member)).getText() + ";" + ((TextView) row.findViewById(R.id.tv_seke)).getText();
    }

    /**
     * Taps the row's lineItem and returns the activity that this started, or null when nothing was
     * started.
     */
    Intent click(View row) {
        row.findViewById(R.id.lineItem).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    // The order tab lists view, member and like prices (times their factors); a row opens the channel order.
    @Test
    public void priceListsOpenOrder() throws Exception {
        // Row 1 of the view list offers 23 views for 70, and row 8 offers 1100 views for 3165.
        assertEquals("23 بازدید;70", texts(row("View", 1)));
        assertEquals("1100 بازدید;3165", texts(row("View", 8)));
        // The intent carries the price and the count as strings, in the seke and view extras.
        Intent order = click(row("View", 1));
        assertEquals(OrderMemberActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("70", order.getStringExtra("seke"));
        assertEquals("23", order.getStringExtra("view"));
        // A view order sets TelemberPrefs.active, and a member order clears it, as the next check
        // shows.
        assertTrue(TelemberPrefs.active);

        assertEquals("12 عضو;52", texts(row("Member", 0)));
        order = click(row("Member", 0));
        assertEquals("52", order.getStringExtra("seke"));
        assertFalse(TelemberPrefs.active);

        ((ViewPager) pager().getView().findViewById(R.id.viewpager)).setCurrentItem(2);
        // Waits for the Like page, which is attached only after the pager moves to it.
        Backend.await(() -> pager().getChildFragmentManager().getFragments().size() == 3);
        assertEquals("12 لایک;26", texts(row("Like", 0)));
    }

    // A balance below the price offers the shop; a pending view block, then a member block, stops the order.
    @Test
    public void lowBalanceAndBlocks() throws Exception {
        // A balance of 38 is too low for View row 0, so the tap starts nothing and shows the shop
        // dialog instead.
        TelemberPrefs.setSeke(activity, 38);
        assertNull(click(row("View", 0)));
        AlertDialog shop = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button leads to BuyCoinActivity.
        shop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(BuyCoinActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // 52 is enough for View row 0, so from here on only the blocks can stop the order.
        TelemberPrefs.setSeke(activity, 52);
        TelemberPrefs.putIntPreference(activity, "BLOCK_VIEW", 3);
        TelemberPrefs.putIntPreference(activity, "BLOCK_MEMBER", 2);
        // BLOCK_VIEW is checked first, and its count, 3, appears in the toast.
        assertNull(click(row("View", 0)));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("3 کانال بازدید کنید"));
        TelemberPrefs.putIntPreference(activity, "BLOCK_VIEW", 0);
        // With BLOCK_VIEW at 0, the member row is stopped by BLOCK_MEMBER 2, which the toast
        // names.
        assertNull(click(row("Member", 0)));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("2 کانال عضو شوید"));
        // BLOCK_MEMBER -1 together with BLOCK_VIEW 0 lets the view order open.
        TelemberPrefs.putIntPreference(activity, "BLOCK_MEMBER", -1);
        assertEquals(OrderMemberActivity.class.getName(), click(row("View", 0)).getComponent().getClassName());
    }

    // A like row asks for the Instagram sign-in, then opens the photo picker once, for the row tapped last.
    @Test
    public void likeRowOpensPickerAfterSignIn() throws Exception {
        // Accepts the sign-in offer, then signs in through the dialog that it shows.
        tapLike(0, DialogInterface.BUTTON_POSITIVE);
        InstagramTest.signIn(ShadowDialog.getLatestDialog());
        Backend.await(() -> (picker = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(UserInstaImagesActivity.class.getName(), picker.getComponent().getClassName());
        // 26 is the price of Like row 0.
        assertEquals(26, picker.getIntExtra("coin", 0));
        // Two more taps, with their dialogs left unanswered; the next picker is for row 1, whose
        // count is 23.
        tapLike(0, 0);
        tapLike(1, 0);
        Backend.await(() -> (picker = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(23, picker.getIntExtra("member", 0));
        // The sleep gives the earlier tap time to open a second picker; none comes.
        Thread.sleep(1200);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Declining the sign-in, or leaving the screen, ends the wait for it.
    @Test
    public void likeRowWaitEnds() throws Exception {
        // Snapshot of the threads alive before the taps, passed to InstagramTest.timers; each wait
        // ends when that call returns 0.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Declining the sign-in is the first way the wait ends.
        tapLike(0, DialogInterface.BUTTON_NEGATIVE);
        Backend.await(() -> InstagramTest.timers(before) == 0);
        // A tap left unanswered, followed by destroying the activity, is the second way.
        tapLike(0, 0);
        controller.pause().stop().destroy();
        Backend.await(() -> InstagramTest.timers(before) == 0);
    }
}
