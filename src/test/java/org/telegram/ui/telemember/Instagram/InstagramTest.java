/*
 * Robolectric tests of the Instagram tab, which is page 2 of MainActivity's pager, and of its
 * sign-in. The sign-in helper opens the URL loaded into the auth dialog's WebView with a real
 * HttpURLConnection and takes the 302 Location header. It hands that to the WebView client, which
 * must take it and close the dialog; the helper is public static so that other tests can use it
 * with any such dialog. The tests check the static loginLayout and instaLayout of
 * InstaPagerFragment, the INSTA_* preferences, the failure toasts, the threads used to poll for
 * sign-in, and the like-to-earn list.
 */
package org.telegram.ui.telemember.Instagram;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import org.telegram.messenger.R;
import org.telegram.ui.telemember.Backend;
import org.telegram.ui.telemember.MainActivity;
import org.telegram.ui.telemember.browse.InstaPagerFragment;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstagramTest {
    SharedPreferences prefs;
    MainActivity main;
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    void openInstagramTab() {
        // The controller is kept so that signInPollStopsWithScreen can drive the lifecycle after
        // opening.
        main = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the auth dialog and hands it the redirect that the stand-in's authorize page answers with. */
    void signIn() throws Exception {
        main.findViewById(R.id.btn_insta_login).performClick();
        signIn(ShadowDialog.getLatestDialog());
    }

    public static void signIn(Dialog d) throws Exception {
        // Relies on the WebView being the first child of the dialog's content view.
        WebView w = (WebView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        URL page = new URL(shadowOf(w).getLastLoadedUrl());
        // The multi-argument URI constructor quotes characters that are illegal in the path or
        // query, so the rebuilt URL opens even if the loaded one was not fully encoded.
        HttpURLConnection auth = (HttpURLConnection) new URI(page.getProtocol(), page.getAuthority(), page.getPath(),
                page.getQuery(), null).toURL().openConnection();
        // Redirects are turned off so the 302 and its Location header can be read instead of being
        // followed.
        auth.setInstanceFollowRedirects(false);
        assertEquals(302, auth.getResponseCode());
        // true means the client took over the redirect itself; the dialog must then be gone.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, auth.getHeaderField("Location")));
        assertFalse(d.isShowing());
    }

    /** Without a session the Instagram tab shows the sign-in panel; signing in stores the session and shows the content. */
    @Test
    public void signInOpensInstagramPage() throws Exception {
        openInstagramTab();
        // Robolectric gives each test fresh preferences, so no token is stored and the sign-in
        // panel shows.
        assertEquals(View.VISIBLE, InstaPagerFragment.loginLayout.getVisibility());
        assertEquals(View.GONE, InstaPagerFragment.instaLayout.getVisibility());

        signIn();
        // The token exchange finishes asynchronously, so the content layout is awaited instead of
        // being checked at once.
        Backend.await(() -> InstaPagerFragment.instaLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, InstaPagerFragment.loginLayout.getVisibility());
        assertEquals("1574083.stand-in-token", prefs.getString("INSTA_ACCESS_TOKEN", null));
        assertEquals("1574083", prefs.getString("INSTA_ID", null));
        assertEquals("false", prefs.getString("INSTA_ISPRIVATE", null));
    }

    /** Timer threads started since the given ones (the screens' polls for the Instagram sign-in). */
    public static long timers(Set<Thread> before) {
        // java.util.Timer names its threads "Timer-N"; only such threads that were not in the
        // earlier snapshot are counted, and a cancelled timer's thread ends, which makes the count
        // drop.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).count();
    }

    /** The tab polls for the sign-in once at a time, and not after the screen is gone. */
    @Test
    public void signInPollStopsWithScreen() throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        openInstagramTab();
        // Two pause/resume cycles may each start a poll; requiring exactly one timer thread
        // afterwards shows that polls do not pile up.
        controller.pause().resume().pause().resume();
        Backend.await(() -> timers(before) == 1);
        // After destroy, every poll thread must end, so the count has to fall to zero.
        controller.pause().stop().destroy();
        Backend.await(() -> timers(before) == 0);
    }

    /** A refused authorization and a failed token exchange are each reported with a toast; no session is stored. */
    @Test
    public void failedSignInIsReported() throws Exception {
        openInstagramTab();
        main.findViewById(R.id.btn_insta_login).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        WebView w = (WebView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        // Calls the client directly with the redirect URI plus an error query, so no page load is
        // needed to reach the refusal path.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, InstagramClient.redirectUri + "?error=access_denied");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Authorization failed", ShadowToast.getTextOfLatestToast());

        // Here the authorize redirect succeeds, but the token exchange gets an error body, so only
        // the second failure path runs.
        Backend.reply("instagram/oauth/access_token", "{\"error_message\": \"bad code\"}");
        signIn();
        Backend.await(() -> "Failed to get access token".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, prefs.getString("INSTA_ACCESS_TOKEN", null));
        assertEquals(View.VISIBLE, InstaPagerFragment.loginLayout.getVisibility());
    }

    /** The like-to-earn page lists the photos; liking one sends the like to Instagram and reports it for coins. */
    @Test
    public void likePageEarnsCoins() throws Exception {
        // A stored session makes the tab open straight on its content; SEKE 100 means a 30-coin
        // reward shows up as 130.
        prefs.edit().putString("INSTA_ACCESS_TOKEN", "1574083.stand-in-token").putString("INSTA_ID", "1574083")
                .putInt("SEKE", 100).commit();
        openInstagramTab();
        Backend.await(() -> InstaPagerFragment.instaLayout.getVisibility() == View.VISIBLE);
        final ListView list = (ListView) InstaPagerFragment.instaLayout.findViewById(R.id.list_channels);
        Backend.await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("First photo", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        // Counted before the click so that the new like request is the one at index likes.
        int likes = Backend.server.requests("instagram/web/likes/like").size();
        row.findViewById(R.id.btn_action).performClick();
        Backend.await(() -> prefs.getInt("SEKE", 0) == 130);
        assertEquals("سکه دریافت شد", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> sent = Backend.server.requests("instagram/web/likes/like");
        assertEquals(likes + 1, sent.size());
        // The first row's media id must be the one liked.
        assertEquals("1111111111111111111_1", sent.get(likes).get("media_id"));
        assertEquals("301", Backend.lastSent("coin_like.php").getString("id"));
    }
}
