/*
 * Opens the Ranking screen against Backend and checks its four pager tabs: details text, the full
 * ranking, the share-gated near ranking and paged last winners. It also checks MoarefActivity,
 * which lists the referrals of one id. tab switches the pager, runs pending main-looper work so
 * the page exists, and finds the fragment by class. list waits only for an adapter, while text and
 * background read one row's TextView or background resource. The phone stored in setUp is the one
 * that the lists show as "You" and that the near request posts.
 */
package org.telegram.ui.telemember.Ranking;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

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
import org.telegram.ui.telemember.SellCoin.SellCoinTest;
import org.telegram.ui.telemember.TelemberPrefs;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
        // The same phone appears later as the masked first winner and as the phone posted by the
        // near request.
        TelemberPrefs.putStringPreference(RuntimeEnvironment.getApplication(), "PHONE", "98912341111");
    }

    /**
     * Returns null when no fragment of that class is attached after the switch.
     */
    private static <T extends Fragment> T tab(Ranking r, int page, Class<T> type) {
        ((ViewPager) r.findViewById(R.id.viewpager)).setCurrentItem(page);
        // Idling the main looper runs the fragment transactions and posted work that the page
        // switch queued.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : r.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static ListView list(View root, int id) throws Exception {
        final ListView list = (ListView) root.findViewById(id);
        // The wait needs only an adapter, so a list with zero rows still returns.
        Backend.await(() -> list.getAdapter() != null);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row, int id) {
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    // Details text with <br> as new lines; ranking rows with the user's own highlighted; a row opens its referrals.
    @Test
    public void rankingTabs() throws Exception {
        // An array is used because the lambda cannot assign a local variable.
        final Ranking[] opened = new Ranking[1];
        Backend.assertCrashHandedOn(() -> opened[0] = Robolectric.buildActivity(Ranking.class).setup().get());
        Ranking r = opened[0];
        final RankingDetailsFragment details = tab(r, 0, RankingDetailsFragment.class);
        Backend.await(() -> text(details.getView(), R.id.txt_ranking_detail).length() > 0);
        // The end of the text shows the <br> markers turned into new lines.
        assertTrue(text(details.getView(), R.id.txt_ranking_detail).endsWith("\nنفر دوم: 30 هزار تومان\nنفر سوم: 20 هزار تومان"));

        RankingListFragment all = tab(r, 1, RankingListFragment.class);
        ListView list = list(all.getView(), R.id.list_ranc);
        assertEquals(3, list.getAdapter().getCount());
        View me = list.getAdapter().getView(0, null, list);
        assertEquals("You", text(me, R.id.tv_phone));
        // The user's own row is drawn with back_ranc_me on lime instead of the usual background.
        assertEquals(R.drawable.back_ranc_me, background(me, R.id.lime));
        View other = list.getAdapter().getView(1, null, list);
        // Other users' phones are masked, keeping the first five and the last four digits with ***
        // between them.
        assertEquals("98935***2222", text(other, R.id.tv_phone));
        // The rank label carries a leading space before its text.
        assertEquals(" نفر 2", text(other, R.id.tv_ranc));
        assertEquals("1250", text(other, R.id.tv_score));
        assertEquals("80", text(other, R.id.tv_like));

        // Clicking the row's button starts MoarefActivity with the row's id as the "id" extra.
        other.findViewById(R.id.btn_moaref).performClick();
        Intent next = shadowOf(r).getNextStartedActivity();
        assertEquals(MoarefActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1052", next.getStringExtra("id"));
    }

    // RankingShareFragment: share prompt until SHARED; sharing via ShareAlert shows "my rank" in its place on the same tab (fixed fault).
    @Test
    public void shareShowsMyRank() throws Exception {
        Ranking r = Robolectric.buildActivity(Ranking.class).setup().get();
        final RankingShareFragment share = tab(r, 2, RankingShareFragment.class);
        // Before SHARED is stored, the share page has no ranking list, only the prompt.
        assertNull(share.getView().findViewById(R.id.list_ranc));
        share.getView().findViewById(R.id.btn_share).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        // The alert's content holds its list of chats as its first child.
        final ListView dialogs = (ListView) ((ViewGroup) alert.findViewById(android.R.id.content)).getChildAt(0);
        Backend.await(() -> dialogs.getAdapter().getCount() > 0);
        // Picking the first chat shares and closes the alert.
        dialogs.performItemClick(null, 0, 0);
        assertFalse(alert.isShowing());

        // The same fragment then rebuilds its view with the list. The checks below show it stays
        // in the pager on page 2 and starts no activity.
        Backend.await(() -> share.getView().findViewById(R.id.list_ranc) != null);
        ViewPager pager = (ViewPager) r.findViewById(R.id.viewpager);
        assertTrue(share.getView().getParent() == pager);
        assertEquals(2, pager.getCurrentItem());
        assertNull(shadowOf(r).getNextStartedActivity());
        ListView list = list(share.getView(), R.id.list_ranc);
        assertEquals(3, list.getAdapter().getCount());
        View me = list.getAdapter().getView(0, null, list);
        assertEquals("You", text(me, R.id.tv_phone));
        assertEquals(" نفر 14", text(me, R.id.tv_ranc));
        assertEquals("90", text(me, R.id.tv_like));
        // On this tab the user's own row uses rl_me with back_ranc_tupor_me.
        assertEquals(R.drawable.back_ranc_tupor_me, background(me, R.id.rl_me));
        assertEquals("98912341111", Backend.lastSent("Ranking/RankingNear.php").getString("phone"));
    }

    // LastWinnersFragment: pages of 10 asked by offset on each swipe; rank labels repeat per ten; "finish" keeps the list.
    @Test
    public void lastWinnersPages() throws Exception {
        Ranking r = Robolectric.buildActivity(Ranking.class).setup().get();
        LastWinnersFragment winners = tab(r, 3, LastWinnersFragment.class);
        final ListView list = list(winners.getView(), R.id.list_mycharge);
        // The first page asks with first=0 and holds ten rows.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("0", Backend.lastSent("Ranking/RankingWinners.php").getString("first"));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("98912***1111", text(first, R.id.tv_phone));
        assertEquals("برندگان هفته 96/05/20", text(first, R.id.tv_week));
        assertEquals("نفر اول", text(first, R.id.tv_nafar));

        StringBuilder page = new StringBuilder();
        // Each winner takes three fields, phone|score| date|, with a space before the date, giving
        // ten rows.
        for (int i = 0; i < 10; i++) page.append("0935000000").append(i).append("|").append(900 - i).append("| 96/05/13|");
        Backend.reply("Ranking/RankingWinners.php", page.toString());
        // The listener is private, so it is read by reflection to fire a swipe.
        Field f = SwipyRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        SwipyRefreshLayout.OnRefreshListener swipe = (SwipyRefreshLayout.OnRefreshListener) f.get(winners.getView().findViewById(R.id.swipyrefreshlayout));
        // BOTH lets a swipe come from either end. The test uses only BOTTOM, which loads the next
        // page.
        assertEquals(SwipyRefreshLayoutDirection.BOTH, ((SwipyRefreshLayout) winners.getView().findViewById(R.id.swipyrefreshlayout)).getDirection());
        swipe.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        Backend.await(() -> list.getAdapter().getCount() == 20);
        // The offset sent equals the rows already held: 10 after the first page, and 20 on the
        // next swipe.
        assertEquals("10", Backend.lastSent("Ranking/RankingWinners.php").getString("first"));
        View twelfth = list.getAdapter().getView(11, null, list);
        assertEquals("09350000001", text(twelfth, R.id.tv_phone));
        // Labels restart every ten rows, so index 11 is 11 mod 10 = 1, the second label.
        assertEquals("نفر دوم", text(twelfth, R.id.tv_nafar));
        assertEquals(View.GONE, twelfth.findViewById(R.id.rlv).getVisibility());

        // "finish" shows a notice and adds nothing, so the list stays at 20 rows.
        Backend.reply("Ranking/RankingWinners.php", "finish");
        swipe.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        Backend.await(() -> "رکوردی برای نمایش یافت نشد .".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("20", Backend.lastSent("Ranking/RankingWinners.php").getString("first"));
        assertEquals(20, list.getAdapter().getCount());
    }

    private static int bar(Fragment f) {
        // Reads the visibility of the tab's progress bar, which a failed request sets to
        // INVISIBLE.
        return f.getView().findViewById(R.id.prg_lastwinner).getVisibility();
    }

    // A reply without '|' lists no row; a first page of under ten winners is shown; with no phone stored no row is "You".
    @Test
    public void shortRepliesAndNoPhone() throws Exception {
        // "error" contains no '|', so the full ranking ends with an adapter but no rows.
        Backend.reply("Ranking/RankingAll.php", "error");
        // A single three-field row gives a first page of one winner, fewer than ten.
        Backend.reply("Ranking/RankingWinners.php", "09350000001|900| 96/05/13|");
        // PHONE is removed. SHARED is set so the near list loads without the share prompt.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("PHONE").putBoolean("SHARED", true).commit();
        Ranking r = Robolectric.buildActivity(Ranking.class).setup().get();
        assertEquals(0, list(tab(r, 1, RankingListFragment.class).getView(), R.id.list_ranc).getAdapter().getCount());
        ListView near = list(tab(r, 2, RankingShareFragment.class).getView(), R.id.list_ranc);
        // With no phone stored, the first near row shows a masked number instead of "You".
        assertEquals("98912***1111", text(near.getAdapter().getView(0, null, near), R.id.tv_phone));
        assertEquals(1, list(tab(r, 3, LastWinnersFragment.class).getView(), R.id.list_mycharge).getAdapter().getCount());
    }

    // A failed request hides the tab's progress bar and says so; one that fails after its tab or the screen was left is dropped.
    @Test
    public void failedRequests() throws Exception {
        // SHARED makes the share tab send its near request as well.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("SHARED", true).commit();
        String[] urls = {TelemberPrefs.rankingDetailsUrl, TelemberPrefs.rankingAllUrl, TelemberPrefs.rankingNearUrl, TelemberPrefs.rankingWinnersUrl};
        // All four ranking URLs point at none.php, which has no reply, so every request fails.
        // They are static, so the finally block puts them back for later tests.
        TelemberPrefs.rankingDetailsUrl = TelemberPrefs.rankingAllUrl = TelemberPrefs.rankingNearUrl = TelemberPrefs.rankingWinnersUrl = TelemberPrefs.baseUrl + "none.php";
        try {
            ActivityController<Ranking> screen = Robolectric.buildActivity(Ranking.class).setup();
            final RankingDetailsFragment details = tab(screen.get(), 0, RankingDetailsFragment.class);
            Backend.await(() -> bar(details) == View.INVISIBLE);
            // showedToast passes if this text was shown at any time, not only most recently.
            assertTrue(ShadowToast.showedToast("خطا"));
            final LastWinnersFragment winners = tab(screen.get(), 3, LastWinnersFragment.class);
            Backend.await(() -> bar(winners) == View.INVISIBLE);

            // tabs 2-3 ask again and are left, then tabs 0-1 ask again and the screen is closed, before the answers
            ViewPager pager = (ViewPager) screen.get().findViewById(R.id.viewpager);
            // Passing false switches pages at once, so each switch's requests are sent before
            // destroy.
            for (int page : new int[]{0, 3, 0}) pager.setCurrentItem(page, false);
            screen.pause().stop().destroy();
            // The test passes if the late failures of the destroyed screen raise nothing, and if a
            // fresh screen still hides its bar with "error" as the latest toast.
            final RankingDetailsFragment again = tab(Robolectric.buildActivity(Ranking.class).setup().get(), 0, RankingDetailsFragment.class);
            Backend.await(() -> bar(again) == View.INVISIBLE && "error".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TelemberPrefs.rankingDetailsUrl = urls[0];
            TelemberPrefs.rankingAllUrl = urls[1];
            TelemberPrefs.rankingNearUrl = urls[2];
            TelemberPrefs.rankingWinnersUrl = urls[3];
        }
    }

    // MoarefActivity: the referrals of the given id (daily type sent); a row opens its own; none gives a notice.
    @Test
    public void referrals() throws Exception {
        // With "daily" stored, the request is expected to send ranking as "1".
        TelemberPrefs.putStringPreference(RuntimeEnvironment.getApplication(), "RANKING", "daily");
        MoarefActivity m = Robolectric.buildActivity(MoarefActivity.class, new Intent().putExtra("id", "1051")).setup().get();
        // MoarefActivity has no pager, so the list is looked up from the window's decor view.
        ListView list = list(m.getWindow().getDecorView(), R.id.list_ranc);
        JSONObject sent = Backend.lastSent("Ranking/RankingMoaref.php");
        assertEquals("1051", sent.getString("moaref"));
        assertEquals("1", sent.getString("ranking"));
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("98935***5555", text(row, R.id.tv_phone));
        assertEquals("25", text(row, R.id.tv_like));
        // A referral row opens a further MoarefActivity for that row's own id.
        row.findViewById(R.id.btn_moaref).performClick();
        assertEquals("1062", shadowOf(m).getNextStartedActivity().getStringExtra("id"));

        // An empty reply still gets an adapter, which list() waits for, and it shows the
        // no-referrals notice.
        Backend.reply("Ranking/RankingMoaref.php", "");
        m = Robolectric.buildActivity(MoarefActivity.class, new Intent().putExtra("id", "1062")).setup().get();
        list(m.getWindow().getDecorView(), R.id.list_ranc);
        assertEquals("کاربر مورد نظر هیچ معرفی ندارد", ShadowToast.getTextOfLatestToast());
    }
}
