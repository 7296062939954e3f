/*
 * Robolectric tests of the hub's two earning pages, found by PageType ("ViewBegir" and
 * "MemberBegir") among the child fragments of MemberTabsFragment. Each test starts Backend, seeds
 * the phone and the SEKE, BLOCK_VIEW and BLOCK_MEMBER preferences, opens MainActivity, waits for a
 * row and taps its action button. Results are read from three sides: preferences through pref, the
 * server's recorded requests through Backend, and the messenger side through telegram and views.
 * Replies arrive asynchronously, so every check that follows a tap first waits on Backend.await.
 */
package org.telegram.ui.telemember.browse;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.telemember.Backend;
import org.telegram.ui.telemember.MainActivity;
import org.telegram.ui.telemember.OrderMemberTest;
import org.telegram.ui.telemember.TelemberPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EarnTest {
    /**
     * Set by open; list, row and pref all read it, so open must run before any of them.
     */
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // commit writes at once, so the activity opened later starts from SEKE 5, BLOCK_VIEW 2 and
        // BLOCK_MEMBER 1; the tests measure their changes against these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PHONE", "989121234567").putInt("SEKE", 5).putInt("BLOCK_VIEW", 2).putInt("BLOCK_MEMBER", 1).commit();
        // The signed-in user is the one the messenger side holds for the same phone that PHONE
        // names.
        UserConfig.currentUser = ConnectionsManager.getInstance().getUser("989121234567");
    }

    void open() {
        // setup drives the activity through create, start and resume, so the fragments are
        // attached when open returns, though their lists fill later.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    ListView list(String type) throws Exception {
        // The page fragment and its view may not exist yet, so this waits for both before looking
        // up the list.
        Backend.await(() -> page(type) != null && page(type).getView() != null);
        return (ListView) page(type).getView().findViewById(R.id.list_channels);
    }

    /**
     * Searches the child fragments of each MemberTabsFragment for the one whose PageType argument
     * matches; it returns null while none is attached, which the wait in list relies on.
     */
    Fragment page(String type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemberTabsFragment) {
                for (Fragment p : f.getChildFragmentManager().getFragments()) {
                    if (type.equals(p.getArguments().getString("PageType"))) return p;
                }
            }
        }
        return null;
    }

    View row(String type, int position) throws Exception {
        ListView list = list(type);
        // Waits until the adapter has a row at position (position 1 needs a count of at least 2),
        // then builds that row with no view to recycle.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Joins title, id and button text with semicolons, so one assertion checks a whole row.
     */
    String texts(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText() + ";" + ((TextView) row.findViewById(R.id.tv_id)).getText()
                + ";" + ((TextView) row.findViewById(R.id.btn_action)).getText();
    }

    /** Asks the Telegram stand-in itself, as another client would. */
    static TLObject telegram(TLObject request) throws Exception {
        // The callback may run on another thread, so the answer is kept in an AtomicReference and
        // polled; a reply that carries only an error leaves it null, so the wait does not end on
        // it.
        AtomicReference<TLObject> answer = new AtomicReference<>();
        ConnectionsManager.getInstance().sendRequest(request, (response, error) -> answer.set(response));
        Backend.await(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * Asks for up to 10 messages of the channel and returns their view counts in the order the
     * reply lists them.
     */
    static List<Integer> views(int channelId) throws Exception {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = new TLRPC.TL_inputPeerChannel();
        req.peer.channel_id = channelId;
        req.limit = 10;
        List<Integer> views = new ArrayList<>();
        for (TLRPC.Message m : ((TLRPC.TL_messages_channelMessages) telegram(req)).messages) views.add(m.views);
        return views;
    }

    /**
     * Reads an int preference through the app's own TelemberPrefs, with the activity as context.
     */
    int pref(String key) {
        return TelemberPrefs.getIntPreference(activity, key);
    }

    // Viewing a listed channel counts its posts' views and reports to coin_view.php, whose reply is the balance.
    @Test
    public void viewChannelEarnsCoins() throws Exception {
        open();
        assertEquals(3, list("ViewBegir").getAdapter().getCount());
        View row = row("ViewBegir", 0);
        assertEquals("کانال نمونه;@sample_channel;ببین", texts(row));
        // Counts list requests before the tap, so the refetch after earning can be checked as
        // exactly one more.
        int lists = Backend.server.requests("get_channels_view.php").size();
        row.findViewById(R.id.btn_action).performClick();
        // SEKE goes from 5 to 120 only once coin_view.php has answered, so this wait also places
        // the checks below after the report.
        Backend.await(() -> pref("SEKE") == 120);
        // The channel's posts now carry these counts on the messenger side.
        assertEquals("[1201, 1046, 911]", views(1100778348).toString());
        assertEquals("101", Backend.lastSent("coin_view.php").getString("id"));
        // Viewing takes BLOCK_VIEW from 2 to 1 and leaves BLOCK_MEMBER at 1.
        assertEquals(1, pref("BLOCK_VIEW"));
        assertEquals(1, pref("BLOCK_MEMBER"));
        assertEquals("سکه دریافت شد", ShadowToast.getTextOfLatestToast());
        // After earning, the view list is fetched once more.
        Backend.await(() -> Backend.server.requests("get_channels_view.php").size() == lists + 1);
    }

    // Joining a listed channel joins it in Telegram, stores its id and reports to coin_member.php.
    @Test
    public void joinChannelEarnsCoins() throws Exception {
        open();
        // Row 1 of the member page, so the wait needs at least two rows.
        View row = row("MemberBegir", 1);
        assertEquals("جعبه موسیقی;@music_box;عضو شو", texts(row));
        row.findViewById(R.id.btn_action).performClick();
        // The balance moves from the seeded 5 to 150.
        Backend.await(() -> pref("SEKE") == 150);
        TLRPC.TL_contacts_resolveUsername resolve = new TLRPC.TL_contacts_resolveUsername();
        resolve.username = "music_box";
        // left is false on the resolved channel, so the user is now a member.
        assertFalse(((TLRPC.TL_contacts_resolvedPeer) telegram(resolve)).chats.get(0).left);
        assertEquals("202", Backend.lastSent("coin_member.php").getString("id"));
        // Joining takes BLOCK_MEMBER from 1 to 0 and leaves BLOCK_VIEW at 2.
        assertEquals(0, pref("BLOCK_MEMBER"));
        assertEquals(2, pref("BLOCK_VIEW"));
        // Opens the app's dbmember file read-only to see the id that the join stored in ozviat;
        // only the first row is checked.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("dbmember").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT channel_id FROM ozviat", null)) {
            c.moveToFirst();
            assertEquals("1056781234", c.getString(0));
        }
        db.close();
    }

    // An empty list says so; an unknown channel earns nothing; without a network the retry dialog asks again.
    @Test
    public void emptyUnknownAndOffline() throws Exception {
        // Canned replies: the view list answers 0, and the member list holds one row whose
        // username does not resolve.
        Backend.reply("get_channels_view.php", "0");
        Backend.reply("get_channels_member.php", "1|301|no_such_channel|Gone");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Saves the current network and then removes it, so the activity starts offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Sums the requests to both list endpoints before opening, so the total fetched after the
        // retry can be checked.
        int lists = Backend.server.requests("get_channels_view.php").size() + Backend.server.requests("get_channels_member.php").size();
        open();
        // Offline, the start shows a dialog that carries the retry button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_etesal_mojadad));
        shadowOf(cm).setActiveNetworkInfo(network);
        // Iterates a copy because a click can show or dismiss dialogs during the loop; only
        // dialogs still showing with a retry button are clicked.
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            View retry = d.findViewById(R.id.btn_etesal_mojadad);
            if (d.isShowing() && retry != null) retry.performClick();
        }
        // With the network back, the empty view list shows its toast, and the page has no rows.
        Backend.await(() -> ShadowToast.showedToast("در حال حاضر موردی وجود ندارد"));
        assertEquals(0, list("ViewBegir").getAdapter().getCount());

        // Counts coin_member.php requests before the tap, to prove that the unknown channel sends
        // none.
        int coins = Backend.server.requests("coin_member.php").size();
        row("MemberBegir", 0).findViewById(R.id.btn_action).performClick();
        Backend.await(() -> "ارور...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(coins, Backend.server.requests("coin_member.php").size());
        // The balance stays at the seeded 5.
        assertEquals(5, pref("SEKE"));
        // Across the offline start and the retry, the two list endpoints got exactly two requests
        // in total.
        assertEquals(lists + 2, Backend.server.requests("get_channels_view.php").size() + Backend.server.requests("get_channels_member.php").size());
    }

    // Leaving the hub right after a tap: the reply that comes later finds no screen to show it on.
    @Test
    public void leaveAfterTap() throws Exception {
        // The controller is kept so the activity can be destroyed right after the tap.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        int coins = Backend.server.requests("coin_view.php").size();
        row("ViewBegir", 0).findViewById(R.id.btn_action).performClick();
        // Destroys the activity before the coin_view.php reply can arrive.
        controller.pause().stop().destroy();
        Backend.await(() -> Backend.server.requests("coin_view.php").size() > coins);
        // The sleep leaves time for the reply, and idle then runs whatever it posted to the main
        // looper; the test has no assertion and passes if none of that throws.
        Thread.sleep(500);
        shadowOf(activity.getMainLooper()).idle();
    }
}
