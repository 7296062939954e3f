/*
 * Tests the start sequence: Get_news, sign-in through LaunchActivity, RegisterFormActivity, then
 * Get_news again before MainActivity opens. It checks the values each step stores in the default
 * SharedPreferences. Replies for register.php and get_news.php are set on Backend before the
 * screens start. next waits for each screen to start the next one, and signIn fills the sign-in
 * form. Another test simulates an app restart to show that the signed-in user survives. The
 * registration edge cases cover a missing user, a "yes" reply and a failed request.
 */
package org.telegram.ui.telemember;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * Default SharedPreferences, where the screens store PHONE, SEKE and the get_news.php values.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Waits for the activity to start something, then takes that intent, so a later call sees only
     * newer starts.
     */
    static Intent next(final Activity activity) throws Exception {
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signs in with the sign-in stand-in and returns what it starts. */
    static Intent signIn(Intent intent, String phone) throws Exception {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) launch.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(phone);
        form.getChildAt(1).performClick();
        return next(launch);
    }

    // Without a PHONE: sign-out, sign-in stand-in, registration stores PHONE and coins, then get_news.php's
    // state is stored before the hub opens
    @Test
    public void signInRegistersAndOpensHub() throws Exception {
        // A current user is set here so the test can see Get_news clear it when no PHONE is
        // stored.
        UserConfig.currentUser = new TLRPC.TL_user();
        Backend.reply("register.php", "120");
        // The pipe-separated fields are stored, in order, as IDFARD, SEKE, COIN_MEMBER, the view,
        // member and like factors, and RANKING, as the checks below trace.
        Backend.reply("get_news.php", "1001|200|10|1.25|1.5|2.5|daily");
        // This baseline shows that registration sends exactly one register.php request.
        int sent = Backend.server.requests("register.php").size();
        Intent intent = next(Robolectric.buildActivity(Get_news.class).setup().get());
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(UserConfig.currentUser);

        intent = signIn(intent, "989121234567");
        assertEquals(RegisterFormActivity.class.getName(), intent.getComponent().getClassName());

        intent = next(Robolectric.buildActivity(RegisterFormActivity.class, intent).setup().get());
        assertEquals(Get_news.class.getName(), intent.getComponent().getClassName());
        assertEquals("989121234567", prefs.getString("PHONE", null));
        // The register.php reply, 120, is stored as SEKE. The get_news.php value 200 replaces it
        // later.
        assertEquals(120, prefs.getInt("SEKE", -1));
        assertEquals(sent + 1, Backend.server.requests("register.php").size());

        Activity news = Robolectric.buildActivity(Get_news.class, intent).setup().get();
        assertEquals(MainActivity.class.getName(), next(news).getComponent().getClassName());
        assertTrue(news.isFinishing());
        assertEquals(1001, prefs.getInt("IDFARD", 0));
        assertEquals(200, prefs.getInt("SEKE", 0));
        assertEquals(10, prefs.getInt("COIN_MEMBER", 0));
        assertEquals(1.25f, prefs.getFloat("ORDERVIEWFACTOR", 0), 0);
        assertEquals(1.5f, prefs.getFloat("ORDERMEMBERFACTOR", 0), 0);
        assertEquals(2.5f, prefs.getFloat("ORDERLIKEFACTOR", 0), 0);
        assertEquals("daily", prefs.getString("RANKING", null));
    }

    // For a returning user: the app's next start restores the Telegram user signed in before, so an order
    // from the hub is sent and "my orders" shows the user
    @Test
    public void returningUserStaysSignedIn() throws Exception {
        // Signs in and registers. Clearing the current user and the application context, then
        // running onCreate again, acts like a new process that must reload the user from storage.
        next(Robolectric.buildActivity(RegisterFormActivity.class, signIn(null, "989121234567")).setup().get());
        UserConfig.currentUser = null;
        AndroidUtilities.applicationContext = null;
        RuntimeEnvironment.getApplication().onCreate();
        // With PHONE already stored, Get_news goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), next(Robolectric.buildActivity(Get_news.class).setup().get()).getComponent().getClassName());

        // OrderMemberTest and OrdersTest are driven as helpers on the same Backend, to place an
        // order and then open the orders list.
        OrderMemberTest order = new OrderMemberTest();
        order.open(true);
        order.confirm("sample_channel").findViewById(R.id.moshahede).performClick();
        order.submit("Sample", "Songs");
        Backend.await(() -> TelemberPrefs.getSeke(order.activity) == 161);
        // The order carries the phone of the user signed in before the restart.
        assertEquals("989121234567", Backend.lastSent("order_view.php").getString("phone"));
        OrdersTest orders = new OrdersTest();
        orders.open();
        assertEquals("علی", ((TextView) orders.list("View").getRootView().findViewById(R.id.tv_active22)).getText().toString());
    }

    // RegisterFormActivity: no signed-in user sends nothing; "yes" keeps the coin count; a failed request takes the wait
    // dialog away
    @Test
    public void registerWithoutUserOrWithYes() throws Exception {
        // The baseline lets the test check that only the run with a signed-in user sends a
        // register.php request.
        int sent = Backend.server.requests("register.php").size();
        // With no signed-in user, RegisterFormActivity stores no PHONE and starts nothing. The
        // start is checked at the end, after the later runs.
        Activity idle = Robolectric.buildActivity(RegisterFormActivity.class).setup().get();
        assertNull(prefs.getString("PHONE", null));
        // SEKE is preset to 77 so the test can show that a "yes" reply, which carries no number,
        // leaves it unchanged.
        prefs.edit().putInt("SEKE", 77).commit();
        UserConfig.currentUser = new TLRPC.TL_user();
        UserConfig.currentUser.phone = "989357654321";
        Backend.reply("register.php", "yes");
        Intent intent = next(Robolectric.buildActivity(RegisterFormActivity.class).setup().get());
        assertEquals(Get_news.class.getName(), intent.getComponent().getClassName());
        assertEquals(77, prefs.getInt("SEKE", -1));
        assertEquals(sent + 1, Backend.server.requests("register.php").size());
        assertNull(shadowOf(idle).getNextStartedActivity());
        // Removes the register.php file from Backend.replies. The next request then gets no such
        // reply, and the wait dialog must still close.
        new File(Backend.replies, "register.php").delete();
        RegisterFormActivity failed = Robolectric.buildActivity(RegisterFormActivity.class).setup().get();
        // Reads the activity's progressDialog field directly and waits until it is no longer
        // showing.
        Backend.await(() -> !failed.progressDialog.isShowing());
    }
}
