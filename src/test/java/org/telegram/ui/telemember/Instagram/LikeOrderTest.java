/*
 * Robolectric tests of UserInstaImagesActivity, the screen that orders likes for one of the
 * account's photos. setUp stores a session, a public profile and a balance of 500 SEKE. start()
 * opens the screen with coin 100 and member 50 as extras, and open() also waits for the four-photo
 * grid and returns the first cell. The tests cover a successful order to order_likebegir.php,
 * refusal of private or unknown profiles, and the local and server-side coin checks.
 */
package org.telegram.ui.telemember.Instagram;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.R;
import org.telegram.ui.telemember.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LikeOrderTest {
    SharedPreferences prefs;
    UserInstaImagesActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("INSTA_ACCESS_TOKEN", "1574083.stand-in-token").putString("INSTA_ID", "1574083")
                .putString("INSTA_ISPRIVATE", "false").putInt("SEKE", 500).commit();
    }

    void start() {
        // The extras become the order's seke and member fields, and the coin extra is the amount
        // deducted: 500 − 100 = 400.
        activity = Robolectric.buildActivity(UserInstaImagesActivity.class,
                new Intent().putExtra("coin", 100).putExtra("member", 50)).setup().get();
    }

    /** Starts the screen and returns the first photo's cell once the grid is filled. */
    View open() throws Exception {
        start();
        final GridView grid = (GridView) activity.findViewById(R.id.gridView);
        Backend.await(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        // The click target is the cell's lineItem view, not the whole cell.
        return grid.getAdapter().getView(0, null, grid).findViewById(R.id.lineItem);
    }

    /** The grid shows the account's photos; ordering likes for one sends it to order_likebegir.php and spends the coins. */
    @Test
    public void orderLikesForPhoto() throws Exception {
        int orders = Backend.server.requests("order_likebegir.php").size();
        open().performClick();
        // The dialog appearing is the sign that the order reply has been handled, so the balance
        // and request checks follow it.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(400, prefs.getInt("SEKE", 0));
        assertEquals(orders + 1, Backend.server.requests("order_likebegir.php").size());
        JSONObject sent = Backend.lastSent("order_likebegir.php");
        assertEquals("1001", sent.getString("id"));
        assertEquals("100", sent.getString("seke"));
        assertEquals("50", sent.getString("member"));
        assertEquals("http://127.0.0.1/instagram-media/1001.jpg", sent.getString("photo"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A private (or unknown) profile is refused with a notice that closes the screen, before any photo is fetched. */
    @Test
    public void privateProfileRefused() throws Exception {
        // Putting null removes the key, so the second pass tests a profile whose privacy is
        // unknown; both passes must be refused.
        for (String isPrivate : new String[]{"true", null}) {
            prefs.edit().putString("INSTA_ISPRIVATE", isPrivate).commit();
            int fetches = Backend.server.requests("instagram/v1/users/self/media/recent").size();
            start();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().contains("خصوصی"));
            d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            // An unchanged fetch count shows that the refusal comes before any media request.
            assertEquals(fetches, Backend.server.requests("instagram/v1/users/self/media/recent").size());
        }
    }

    /** Too few local coins stops the order before the server; a server reply of the real balance corrects it and closes. */
    @Test
    public void orderNeedsCoins() throws Exception {
        // 50 is less than the 100 the order costs, so it must be refused locally, with a toast and
        // no request.
        prefs.edit().putInt("SEKE", 50).commit();
        int orders = Backend.server.requests("order_likebegir.php").size();
        open().performClick();
        assertEquals("برای انجام این کار سکه کافی ندارید", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, Backend.server.requests("order_likebegir.php").size());

        prefs.edit().putInt("SEKE", 500).commit();
        // The reply "40" is taken as the real balance: SEKE becomes 40, not 500 − 100 = 400, and
        // the screen finishes.
        Backend.reply("order_likebegir.php", "40");
        open().performClick();
        Backend.await(() -> prefs.getInt("SEKE", 0) == 40);
        assertEquals("سکه شما تصحیح شد", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
