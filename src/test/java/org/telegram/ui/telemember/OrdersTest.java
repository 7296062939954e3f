/*
 * Drives OrdersListActivity against the Backend test server and checks how order replies become
 * list rows. setUp starts Backend and stores a phone and coin count before any test calls open.
 * list waits until the pager has built the page whose PageType matches and that page has a view.
 * row renders one adapter row and joins its text fields and state drawable into one string, so a
 * whole row is checked with a single assertEquals. Each reply is staged with Backend.reply before
 * the request that should receive it.
 */
package org.telegram.ui.telemember;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Kept so a test can take the screen through pause, stop and destroy itself.
     */
    ActivityController<OrdersListActivity> controller;
    OrdersListActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PHONE", "989121234567").putInt("COIN_MEMBER", 10).commit();
        // The user is looked up by the same phone that is stored under PHONE.
        UserConfig.currentUser = ConnectionsManager.getInstance().getUser("989121234567");
    }

    void open() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(OrdersListActivity.class).setup();
        activity = controller.get();
    }

    ListView list(String type) throws Exception {
        // The pager attaches pages later than open() returns, so the wait polls until both the
        // fragment and its view exist. page is called twice because the first call can still be
        // null.
        Backend.await(() -> page(type) != null && page(type).getView() != null);
        return (ListView) page(type).getView().findViewById(R.id.list_darkhast);
    }

    /**
     * Finds a page by its PageType argument and returns null while the pager has not yet created
     * it.
     */
    Fragment page(String type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.equals(f.getArguments().getString("PageType"))) return f;
        }
        return null;
    }

    /** The row's texts (status, title, id, received, remaining[, coins, left]) and its state drawable. */
    String row(String type, int position) throws Exception {
        ListView list = list(type);
        // The wait needs more rows than the position. For example, position 2 needs at least three
        // rows.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // A null convertView makes the adapter inflate a fresh row.
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder texts = new StringBuilder();
        // Ids that are missing from a row layout are skipped. View and Like rows give five texts,
        // while Member rows add coins and left, as the seven-field member assertion shows.
        for (int id : new int[]{R.id.tv_active, R.id.tv_darkhasti, R.id.tv_id, R.id.tv_daryaft_shode, R.id.tv_baghi, R.id.tv_seke, R.id.tv_left}) {
            if (row.findViewById(id) != null) texts.append(((TextView) row.findViewById(id)).getText()).append(';');
        }
        // getCreatedFromResId gives the drawable resource the background came from. It is mapped
        // to a word, and any other resource becomes "?".
        int state = shadowOf(row.findViewById(R.id.iv_active).getBackground()).getCreatedFromResId();
        return texts + (state == R.drawable.active ? "active" : state == R.drawable.deactive ? "deactive" : state == R.drawable.payan ? "payan" : "?");
    }

    // The view, member and like tabs list the orders of get_orders_*.php; pulling down requests the list again
    // and shows what it answers, also no orders.
    @Test
    public void ordersListed() throws Exception {
        Backend.assertCrashHandedOn(() -> {
            open();
            return list("View");
        });
        // Received plus remaining equals requested: 380 + 120 = 500 here, and 1000 + 0 = 1000 in
        // the finished row below.
        assertEquals("در حال نمایش ;500 ویو درخواستی;@sample_channel;380 ویو دریافت شد;120 ویو باقیمانده;active", row("View", 0));
        assertEquals("پایان نمایش کانال;1000 ویو درخواستی;@news_channel;1000 ویو دریافت شد;0 ویو باقیمانده;payan", row("View", 1));
        assertEquals("منتظر تایید ناظر;300 ویو درخواستی;@music_channel;0 ویو دریافت شد;300 ویو باقیمانده;deactive", row("View", 2));
        assertEquals(3, list("View").getAdapter().getCount());
        // Member rows also carry the coins given back and how many left, and these appear only in
        // this layout.
        assertEquals("در حال نمایش ;200 عضو درخواستی;@sample_channel;120 عضو دریافت شد;80 عضو باقیمانده;50 سکه پس داده شد;5 عضو کانال را ترک کردند;active", row("Member", 0));
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The Like row's id field is empty, which leaves two separators side by side.
        assertEquals("در حال نمایش ;100 لایک درخواستی;;60 لایک دریافت شد;40 لایک باقیمانده;active", row("Like", 0));
        assertEquals(2, list("Like").getAdapter().getCount());

        // The count is taken first, so the check after the refresh holds however many requests the
        // opening made.
        int sent = Backend.server.requests("get_orders_view.php").size();
        // The fields read as count|title|requested|remaining|…|status. Received is requested minus
        // remaining: 40 − 40 = 0, as the row below shows.
        Backend.reply("get_orders_view.php", "1|new_channel|40|40|0|active");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) page("View").getView().findViewById(R.id.main_swipe);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The wait ends when the list shrinks from three rows to the one row in this reply.
        Backend.await(() -> list("View").getAdapter().getCount() == 1);
        assertEquals(sent + 1, Backend.server.requests("get_orders_view.php").size());
        assertEquals("در حال نمایش ;40 ویو درخواستی;@new_channel;0 ویو دریافت شد;40 ویو باقیمانده;active", row("View", 0));
        Backend.reply("get_orders_view.php", "0|");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        Backend.await(() -> ShadowToast.showedToast("هیچ سفارش بازدیدی برای شما ثبت نشده است"));
        // ListView.getCount is 0 both for an empty adapter and for no adapter, so this holds
        // either way.
        assertEquals(0, list("View").getCount());
    }

    // A negative remaining count is a gift and ends the order; a count of 0 lists nothing and says so; a failed request
    // stops the spinner; a reply after the screen has gone changes nothing.
    @Test
    public void giftAndEmptyReplies() throws Exception {
        // With remaining at −20, received becomes 100 − (−20) = 120 and 20 is shown as a gift. The
        // drawable is payan although the status field says active.
        Backend.reply("get_orders_view.php", "1|gift_channel|100|-20|0|active|");
        Backend.reply("get_orders_member.php", "0|");
        // With no reply file the like request fails, which is what the spinner check relies on.
        new File(Backend.replies, "get_orders_like.php").delete();
        open();
        assertEquals("پایان نمایش کانال;100 ویو درخواستی;@gift_channel;120 ویو دریافت شد;20 ویو هدیه دریافت شد;payan", row("View", 0));
        Backend.await(() -> ShadowToast.showedToast("هیچ سفارش ممبری برای شما ثبت نشده است"));
        // A zero count leaves the member list with no adapter at all.
        assertEquals(null, list("Member").getAdapter());
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        list("Like");
        Backend.await(() -> !((SwipeRefreshLayout) page("Like").getView().findViewById(R.id.main_swipe)).isRefreshing());
        // The fragment is taken before destroy, because page() reads the activity's fragment
        // manager.
        Fragment view = page("View");
        // The reply is handed to the fragment after its screen is destroyed. The test passes only
        // if handleResponse throws nothing.
        controller.pause().stop().destroy();
        ((OrderListFragment) view).handleResponse("0|");
    }
}
