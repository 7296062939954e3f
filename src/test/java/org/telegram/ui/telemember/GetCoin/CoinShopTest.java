/*
 * Robolectric tests of BuyCoinActivity against Backend's local server. They cover the shop's two
 * tabs, the discount-code field, and the path of a purchase through buy_coin.php back into the
 * SEKE and TAKHFIF preferences. Each test calls Backend.start, sets a balance of 100, and opens
 * the shop once both tab lists exist. Rows are built straight from the list adapters, answers are
 * changed per test with Backend.reply, and results are checked through the recorded, decrypted
 * requests.
 */
package org.telegram.ui.telemember.GetCoin;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.a.a.d;
import com.c.a.a.a.e;
import com.c.a.a.a.f;
import com.c.a.a.a.g;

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
import org.telegram.ui.telemember.Instagram.InstagramTest;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoinShopTest {
    /**
     * Default preferences of the test Application; the shop keeps the SEKE balance, the TAKHFIF
     * discount and the BLOCK_* counters here.
     */
    SharedPreferences prefs;
    BuyCoinActivity shop;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Every test starts at 100 coins, so each expected balance below is 100 plus what was
        // credited.
        prefs.edit().putInt("SEKE", 100).commit();
    }

    <T extends Fragment> T tab(Class<T> type) {
        // Finds a tab by class among the shop's fragments and returns null when it is absent, so
        // callers assume the tab exists.
        for (Fragment f : shop.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    void open() throws Exception {
        shop = Robolectric.buildActivity(BuyCoinActivity.class).setup().get();
        // The shop counts as open once both tabs have built their adapters from the list replies.
        Backend.await(() -> tab(CoinListFragment.class).adapter != null && tab(SpecialCoinListFragment.class).adapter != null);
    }

    View row(Class<? extends Fragment> type, int i) {
        ListView list = type == CoinListFragment.class ? tab(CoinListFragment.class).listView
                : tab(SpecialCoinListFragment.class).listView;
        // Builds a fresh row with no convertView, so it reflects the adapter's current data and
        // its clicks run the real listeners.
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    int sent(String path) {
        return Backend.server.requests(path).size();
    }

    static void awaitToast(final Toast before, final String text) throws Exception {
        // Requires a toast newer than before, so an identical toast from an earlier step does not
        // count.
        Backend.await(() -> ShadowToast.getLatestToast() != before && text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The shop lists the normal and the special packs; buying one goes to the billing service, which answers unpaid: nothing is registered. */
    @Test
    public void shopListsPacksAndUnpaidPurchaseStops() throws Exception {
        // Opens through assertCrashHandedOn, so the shop's crash handler is checked as well.
        Backend.assertCrashHandedOn(() -> { open(); return null; });
        // The counts come from the default price and special-pack replies.
        assertEquals(3, tab(CoinListFragment.class).listView.getAdapter().getCount());
        View first = row(CoinListFragment.class, 0);
        assertEquals("5000 تومان ", text(first, R.id.tv_member));
        assertEquals("6000 تومان ", text(first, R.id.tv_off));
        assertEquals("100 سکه ", text(first, R.id.tv_seke));
        assertEquals(2, tab(SpecialCoinListFragment.class).listView.getAdapter().getCount());
        View special = row(SpecialCoinListFragment.class, 0);
        assertEquals("بسته طلایی", text(special, R.id.tv_title));
        assertEquals("1000 سکه\nمناسب سفارش عضو", text(special, R.id.tv_description));

        // Counted before the clicks, so only new registrations would change the number.
        int buys = sent("buy_coin.php");
        first.findViewById(R.id.lineItem).performClick();
        special.findViewById(R.id.btn_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No new buy_coin.php request and an unchanged balance of 100 show that the unpaid
        // purchase stopped before registration.
        assertEquals(buys, sent("buy_coin.php"));
        assertEquals(100, prefs.getInt("SEKE", 0));
    }

    /**
     * Purchases already owned at the store (added by the test): leaving the shop before the replies leaves them owned;
     * the next opening registers each with buy_coin.php, credits and consumes it, but keeps one whose id gives no coins.
     */
    @Test
    public void ownedPurchasesAreRegisteredAndConsumed() throws Exception {
        // Lists the three products that the purchases below belong to.
        Backend.reply("get_price.php", "yaghut100|100|6000|5000#yaghut250|250|15000|12000#gold50|50|3000|2500");
        d.addPurchaseForTest("yaghut100", "token-100");
        d.addPurchaseForTest("yaghut250", "token-250");
        d.addPurchaseForTest("gold50", "token-50");
        // Created and started but never resumed; it is destroyed before the server replies arrive.
        ActivityController<BuyCoinActivity> left = Robolectric.buildActivity(BuyCoinActivity.class).create().start();
        shadowOf(Looper.getMainLooper()).idle(); // billing set up, inventory read, prices asked for
        left.get().getSupportFragmentManager().beginTransaction() // the tabs ask for their lists
                .add(new CoinListFragment(), "coins").add(new SpecialCoinListFragment(), "special").commitNow();
        left.stop().destroy();
        // The second opening is the one that registers the purchases still owned.
        shop = Robolectric.buildActivity(BuyCoinActivity.class).setup().get();
        Backend.await(() -> ShadowToast.showedToast("خطا در تبدیل"));
        // 100 to start, plus 100 for yaghut100 and 250 for yaghut250, gives 450; gold50 adds
        // nothing.
        assertEquals(450, prefs.getInt("SEKE", 0));
        final f[] owned = new f[1];
        shop.billingHelper.a((r, inventory) -> owned[0] = inventory);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(owned[0].b("yaghut100") || owned[0].b("yaghut250"));
        assertTrue(owned[0].b("gold50"));
        shop.billingHelper.a(owned[0].a("gold50"), (p, r) -> {});
        List<Map<String, String>> buys = Backend.server.requests("buy_coin.php");
        // The test expects yaghut250's registration to be the second-newest buy_coin.php request.
        JSONObject buy = Backend.posted(buys.get(buys.size() - 2));
        assertEquals("250", buy.getString("coin"));
        assertEquals("yaghut250", buy.getString("product_id"));
        assertEquals("token-250", buy.getString("purchase_token"));
        assertEquals("bazaar", buy.getString("market"));
    }

    /** offcode.php's replies: nocode lets the user retry, end and notyou close the field, num|percent stores the discount for normal packs. */
    @Test
    public void discountCodeReplies() throws Exception {
        // Each case lists the reply, the expected status text, and whether the submit button stays
        // enabled.
        String[][] cases = {{"nocode", "کد تخفیف نامعتبر است", "true"}, {"end", "اعتبار این کد به پایان رسیده", "false"},
                {"notyou", "شما قبلا از این کد تخفیف استفاده کرده اید.", "false"},
                {"num|15", "خرید شما شامل 15% تخفیف بیشتر علاوه بر تخفیف های قبلی میباشد.", "false"}};
        open();
        for (final String[] c : cases) {
            // A reply that closes the field disables the button, so the shop is reopened for the
            // next case.
            if (!shop.submitButton.isEnabled()) open();
            Backend.reply("offcode.php", c[0]);
            shop.codeInput.setText("SPRING");
            shop.submitButton.performClick();
            Backend.await(() -> c[1].equals(shop.statusText.getText().toString()));
            assertEquals(c[0], Boolean.parseBoolean(c[2]), shop.submitButton.isEnabled());
            // The code is sent encrypted, so it is checked through the decrypted form.
            assertEquals("SPRING", Backend.lastSent("offcode.php").getString("code"));
        }
        // num|15 stores 15 as a long under TAKHFIF and leaves the input disabled.
        assertEquals(15L, prefs.getLong("TAKHFIF", 0));
        assertFalse(shop.codeInput.isEnabled());

        row(CoinListFragment.class, 0).findViewById(R.id.lineItem).performClick();
        // With a 15 percent discount the normal pack's sku becomes its id, then the percentage,
        // then t: yaghut100 + 15 + t.
        assertEquals("yaghut10015t", BuyCoinActivity.productSku);
        row(SpecialCoinListFragment.class, 0).findViewById(R.id.btn_buy).performClick();
        // A special pack keeps its plain id, whatever the discount.
        assertEquals("yaghut1000", BuyCoinActivity.productSku);
    }

    /** A paid purchase is registered: blockA<n> blocks until n joins and views, blockB blocks, other replies credit the coins; each uses up the discount and is consumed. */
    @Test
    public void paidPurchaseBlockReplies() throws Exception {
        // A 10 percent discount is set first, so each purchase can be seen to clear it.
        prefs.edit().putLong("TAKHFIF", 10).commit();
        open();
        // Each reply comes with its expected dialog text, or null where coins are credited
        // instead.
        String[][] replies = {{"blockA3", "3 کانال عضو شوید"}, {"blockB", "حساب شما بلاک شده است"}, {"ok", null}};
        for (String[] reply : replies) {
            Backend.reply("buy_coin.php", reply[0]);
            // Taken before the click, so awaitToast accepts only the toast of this purchase.
            Toast before = ShadowToast.getLatestToast();
            row(CoinListFragment.class, 0).findViewById(R.id.lineItem).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Calls purchaseListener directly with the sku the click chose and a purchase token.
            shop.purchaseListener.a(new e(0, "paid"), new g(BuyCoinActivity.productSku, "token"));
            awaitToast(before, "مصرف شد");
            // The default of -1 tells a stored 0 apart from a removed key.
            assertEquals(0L, prefs.getLong("TAKHFIF", -1));
            assertEquals("100", Backend.lastSent("buy_coin.php").getString("coin"));
            Dialog d = ShadowDialog.getLatestDialog();
            // The message names the case; only the block replies show an AlertDialog.
            assertEquals(reply[0], reply[1] != null, d instanceof AlertDialog);
            if (reply[1] != null) assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().contains(reply[1]));
            // A blocked purchase leaves the balance at 100; ok credits the pack's 100 coins,
            // giving 200.
            assertEquals(reply[1] != null ? 100 : 200, prefs.getInt("SEKE", 0));
        }
        // Set by the blockA3 reply; ChannelBrowseFragment lowers each counter by one per paid join
        // or view.
        assertEquals(3, prefs.getInt("BLOCK_MEMBER", 0));
        assertEquals(3, prefs.getInt("BLOCK_VIEW", 0));
    }
}
