/*
 * Checks that SiteActivity loads the Backend server's site.html into its WebView with JavaScript
 * enabled, and that its wait dialog closes when the page finishes or when the activity is
 * destroyed first.
 */
package org.telegram.ui.telemember;

import android.app.Dialog;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SiteTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    // SiteActivity loads its page (telemember.siteUrl: the stand-in's) in the WebView, JavaScript on; the wait dialog goes when the page is in,
    // or with the screen when it is closed before.
    @Test
    public void loadsPage() {
        SiteActivity a = Robolectric.buildActivity(SiteActivity.class).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webView1);
        String url = shadowOf(web).getLastLoadedUrl();
        // The expected address is Backend's server URL followed by site.html.
        assertEquals(Backend.server.url() + "site.html", url);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Robolectric does not load pages, so the test calls onPageFinished on the client the
        // activity registered, as a finished load would.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(wait.isShowing());
        ActivityController<SiteActivity> closed = Robolectric.buildActivity(SiteActivity.class).setup();
        Dialog leaving = ShadowDialog.getLatestDialog();
        // The screen is torn down without any page finishing, so only the activity's own lifecycle
        // can close this dialog.
        closed.pause().stop().destroy();
        assertFalse(leaving.isShowing());
    }
}
