/*
 * Robolectric tests of the MainActivity hub and of DialogSyncer. SessionCache.chats and
 * SessionCache.dialogs are static, so setUp empties them; otherwise one test's sync would satisfy
 * another test's size checks. The hub test clicks every button, checks the three pager tabs, and
 * waits for the sync that the hub starts on its own. The syncer tests run DialogSyncer directly: a
 * paged run with pageSize 3 must collect four distinct dialogs, and a ConnectionsManager that
 * always answers with an error must get exactly six requests.
 */
package org.telegram.ui.telemember;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.telemember.GetCoin.BuyCoinActivity;
import org.telegram.ui.telemember.GetCoin.GarduneActivity;
import org.telegram.ui.telemember.Ranking.Ranking;
import org.telegram.ui.telemember.SellCoin.ChargeListActivity;
import org.telegram.ui.telemember.SellCoin.InformationActivity;
import org.telegram.ui.telemember.Support.SupportActivity;
import org.telegram.ui.telemember.browse.InstaPagerFragment;
import org.telegram.ui.telemember.browse.MemberTabsFragment;
import org.telegram.ui.telemember.browse.OrdersPagerFragment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HubTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        SessionCache.chats.clear();
        SessionCache.dialogs.clear();
    }

    // Each button opens its screen, the three tabs are shown, the dialogs get synced
    @Test
    public void hubOpensScreensAndTabs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // buttons and screens are parallel arrays, so button i must start screens[i]; a new entry
        // has to go into both at the same index.
        int[] buttons = {R.id.btn_moarefi, R.id.btn_orders, R.id.btn_buy_coin, R.id.btn_gardune, R.id.btn_sell_coin,
                R.id.btn_charge, R.id.btn_ranking, R.id.btn_support, R.id.btn_site};
        Class<?>[] screens = {MoarefiActivity.class, OrdersListActivity.class, BuyCoinActivity.class, GarduneActivity.class,
                InformationActivity.class, ChargeListActivity.class, Ranking.class, SupportActivity.class, SiteActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            while (shadowOf(main).getNextStartedActivity() != null) ;
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // The tabs view's first child holds one child per tab, and three are expected.
        assertEquals(3, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildCount());
        assertTrue(((TabPagerAdapter) pager.getAdapter()).getItem(0) instanceof MemberTabsFragment);
        assertTrue(((TabPagerAdapter) pager.getAdapter()).getItem(1) instanceof OrdersPagerFragment);
        assertTrue(((TabPagerAdapter) pager.getAdapter()).getItem(2) instanceof InstaPagerFragment);
        // Nothing here starts a sync, so this only passes if opening MainActivity fills
        // SessionCache by itself with at least four dialogs and exactly two chats.
        Backend.await(() -> SessionCache.dialogs.size() >= 4 && SessionCache.chats.size() == 2);
    }

    // Dialogs are paged (each page after the last one) into SessionCache, each once, also after an earlier sync
    @Test
    public void syncerPagesDialogs() throws Exception {
        // A first plain sync fills SessionCache, so the paged run below happens "after an earlier
        // sync" and must not add duplicates to it.
        new DialogSyncer(null).startSync();
        Backend.await(() -> SessionCache.chats.size() == 2);
        final AtomicBoolean done = new AtomicBoolean();
        // The anonymous subclass overrides the onSyncFinished hook, and the flag it sets is the
        // only signal that the paged run has ended.
        DialogSyncer syncer = new DialogSyncer(null) {
            @Override
            protected void onSyncFinished() {
                done.set(true);
            }
        };
        // With four dialogs, a page size of 3 forces at least two pages (3, then 1), which tests
        // the paging.
        syncer.pageSize = 3;
        syncer.startSync();
        Backend.await(done::get);
        Set<Integer> peers = new HashSet<>();
        // A peer sets either channel_id or user_id; when the other one is zero, the sum is simply
        // the id that is set.
        for (TLRPC.TL_dialog d : syncer.dialogs) peers.add(d.peer.channel_id + d.peer.user_id);
        assertEquals(4, syncer.dialogs.size());
        // Four entries in the list plus four distinct ids in the set show that no dialog was
        // collected twice across the pages.
        assertEquals(new HashSet<>(Arrays.asList(1100778348, 274455120, 1007008196, 289900731)), peers);
        // List equality also compares order, so SessionCache must hold exactly the syncer's
        // dialogs in the syncer's order.
        assertEquals(syncer.dialogs, SessionCache.dialogs);
        assertEquals(2, SessionCache.chats.size());
    }

    // A persistent error (e.g. a flood wait): the page is asked again while retriesLeft lasts, not forever
    @Test
    public void syncerStopsRetrying() throws Exception {
        AtomicInteger sent = new AtomicInteger();
        // The current instance is kept so the finally block can put it back; later tests rely on
        // the original ConnectionsManager.
        ConnectionsManager standIn = ConnectionsManager.getInstance();
        Backend.setStatic(ConnectionsManager.class, "instance", new ConnectionsManager() {
            @Override
            public int sendRequest(TLObject request, RequestDelegate delegate) {
                // The delegate answers synchronously with a TL_error for the first 49 requests.
                // Every retry therefore happens at once, and the limit of 50 is well above 6, so
                // the expected count of 6 comes from the syncer's retriesLeft and not from this
                // bound.
                if (sent.incrementAndGet() < 50) delegate.run(null, new TLRPC.TL_error());
                return 0;
            }
        });
        try {
            new DialogSyncer(null).startSync();
            Backend.await(() -> sent.get() >= 6);
            // The pause gives any further retry time to appear; the count must still be exactly 6
            // afterwards.
            Thread.sleep(200);
            assertEquals(6, sent.get()); // the first request and five retries, answered at once
        } finally {
            Backend.setStatic(ConnectionsManager.class, "instance", standIn);
        }
    }
}
