/*
 * Exercises the shared request and preference helpers on their own, with a bare FragmentActivity
 * as the context for RequestManager, HttpRequestTask, TelemberPrefs and TabPagerAdapter. Backend
 * serves staged replies and records each request. send turns every callback into one string in
 * replies, with "error" for onError, so tests wait on the list's size and read the answers in
 * order.
 */
package org.telegram.ui.telemember;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.telemember.Instagram.request.HttpRequestTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlumbingTest {
    FragmentActivity activity;
    SharedPreferences prefs;
    /**
     * Filled by callbacks on the main thread. Its size is what the waits poll.
     */
    final List<String> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // A plain FragmentActivity is enough, since these helpers only need a context and a
        // fragment manager.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("PHONE", "989121234567").commit();
    }

    void send(String path, Pair<String, String>... params) {
        RequestManager.sendRequest(activity, TelemberPrefs.baseUrl + path, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                replies.add(response);
            }

            @Override
            public void onError() {
                replies.add("error");
            }
        }, params).start();
    }

    // An encrypted request carries phone, csrf token and params; "#SS#" splits the reply and renews the token
    @Test
    public void encryptedRequestRoundTrip() throws Exception {
        // The text before "#SS#" goes to onSuccess and the text after it becomes the stored token.
        Backend.reply("plumb.php", "ok#SS#tok1");
        // The count is taken first, so get(sent) picks this test's request even when earlier tests
        // posted to the same path.
        int sent = Backend.server.requests("plumb.php").size();
        send("plumb.php", new Pair<>("channel", "sample_channel"));
        Backend.await(() -> replies.size() == 1);
        assertEquals("ok", replies.get(0));
        assertEquals("tok1", prefs.getString("VIEWMEMBER_CSRFTOKEN", null));
        // Backend.posted turns the recorded body into JSON so single fields can be checked.
        JSONObject first = Backend.posted(Backend.server.requests("plumb.php").get(sent));
        assertEquals("989121234567", first.getString("phone"));
        // The first request goes out with "0" because no token has been stored yet.
        assertEquals("0", first.getString("csrf_token"));
        assertEquals("sample_channel", first.getString("channel"));
        send("plumb.php");
        Backend.await(() -> replies.size() == 2);
        // The second request carries tok1, which was taken from the first reply, so the order of
        // the two sends matters.
        assertEquals("tok1", Backend.posted(Backend.server.requests("plumb.php").get(sent + 1)).getString("csrf_token"));
    }

    // "##bad_request##" signs out and forgets the phone instead of answering; a failed request reports an error
    @Test
    public void badRequestSignsOut() throws Exception {
        // A non-null user is set so that clearing it by sign-out can be seen.
        UserConfig.currentUser = new TLRPC.TL_user();
        Backend.reply("plumb.php", "##bad_request##");
        send("plumb.php");
        // PHONE is overwritten with "0", not removed, so the wait checks that value.
        Backend.await(() -> "0".equals(prefs.getString("PHONE", null)));
        assertNull(UserConfig.currentUser);
        // Only the presence of a toast is checked, not its text.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        send("missing.php");
        // A size of 1 shows that the bad-request reply reached neither onSuccess nor onError. Only
        // missing.php, which has no reply file, reported "error".
        Backend.await(() -> replies.size() == 1);
        assertEquals("error", replies.get(0));
    }

    // TelemberPrefs: an int read over another type recovers, the decrement floors at -10, the ranking type
    @Test
    public void prefsRules() {
        // SEKE is stored as a string where an int is expected. B is already at the floor.
        prefs.edit().putString("SEKE", "12").putInt("A", 5).putInt("B", -10).putString("RANKING", "daily").commit();
        // The wrongly typed value gives −1 and the key is removed, so later reads start clean.
        assertEquals(-1, TelemberPrefs.getSeke(activity));
        assertFalse(prefs.contains("SEKE"));
        TelemberPrefs.decrementIntPreference(activity, "A");
        // 5 becomes 4, and −10 stays −10 because the decrement stops at that floor.
        TelemberPrefs.decrementIntPreference(activity, "B");
        assertEquals(4, prefs.getInt("A", 0));
        assertEquals(-10, prefs.getInt("B", 0));
        // "daily" maps to "1" and "weekly" to "0".
        assertEquals("1", TelemberPrefs.getRankingType(activity));
        prefs.edit().putString("RANKING", "weekly").commit();
        assertEquals("0", TelemberPrefs.getRankingType(activity));
    }

    // Get_news.encode: same input same 48 ASCII bytes, another time other bytes
    @Test
    public void encodeKey() {
        byte[] a = Get_news.encode("org.telegram.messenger", true, 1486986973L);
        // Two calls with the same arguments must give equal bytes.
        assertArrayEquals(a, Get_news.encode("org.telegram.messenger", true, 1486986973L));
        assertEquals(48, a.length);
        // Every byte lies in 33…126, the printable ASCII range without the space.
        for (byte b : a) assertTrue(b > 32 && b < 127);
        // Changing only the last argument by one must give different bytes.
        assertFalse(Arrays.equals(a, Get_news.encode("org.telegram.messenger", true, 1486986974L)));
    }

    // TabPagerAdapter hands each page its bundle by position
    @Test
    public void pagerAdapterGivesPageBundles() {
        List<Fragment> pages = Arrays.asList(new Fragment(), new Fragment(), new Fragment());
        TabPagerAdapter adapter = new TabPagerAdapter(activity.getSupportFragmentManager(), pages,
                TelemberPrefs.buildPageBundles("View", "Member"));
        assertEquals(3, adapter.getCount());
        assertEquals("View", adapter.getItem(0).getArguments().getString("PageType"));
        assertEquals("Member", adapter.getItem(1).getArguments().getString("PageType"));
        assertNull(adapter.getItem(2).getArguments());
    }

    // HttpRequestTask: POSTs its params and hands the reply to onSuccess, a non-200 reply to onFailure
    @Test
    public void httpTaskPostsAndReports() throws Exception {
        // Only the first path gets a reply. "missing" has none, which makes the server answer with
        // a non-200 status.
        Backend.reply("instagram/plumb", "liked");
        int sent = Backend.server.requests("instagram/plumb").size();
        for (String path : new String[]{"instagram/plumb", "instagram/missing"}) {
            new HttpRequestTask(false, activity, TelemberPrefs.baseUrl + path, new Pair<>("media_id", "42")) {
                @Override
                protected void onSuccess(String result) {
                    replies.add("ok " + result);
                }

                @Override
                protected void onFailure(String result) {
                    replies.add("failed " + result);
                }
            }.execute(new String[0]);
            // The wait is inside the loop, so the second task starts only after the first has
            // answered. This fixes the order of replies as success first, failure second.
            Backend.await(() -> replies.size() == (path.endsWith("plumb") ? 1 : 2));
        }
        assertEquals("ok liked", replies.get(0));
        // startsWith is used because the failure text goes on past Backend's message.
        assertTrue(replies.get(1).startsWith("failed no reply file"));
        // Unlike the encrypted requests, this one is read directly from the recorded request
        // without Backend.posted.
        assertEquals("42", Backend.server.requests("instagram/plumb").get(sent).get("media_id"));
    }
}
