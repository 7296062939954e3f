/*
 * Shows either an Instagram login panel or the Instagram content panel, above one
 * ChannelBrowseFragment page in a tabbed ViewPager. onCreateView() stores the root view and three
 * panels in static fields. setupLoginCheck() then shows the login panel when the client has no
 * access token, and starts a once-a-second timer that switches to the content panel after
 * authorization. onResume() runs that check again and onPause() cancels the timer. Because
 * rootView and session are static, bindLoginButton() and all static readers act on whatever the
 * latest onCreateView() and setupLoginCheck() stored.
 */
package org.telegram.ui.telemember.browse;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.Instagram.InstagramClient;
import org.telegram.ui.telemember.Instagram.InstagramManager;
import org.telegram.ui.telemember.TabPagerAdapter;

public class InstaPagerFragment extends Fragment {
    ChannelBrowseFragment pageFragment;

    /**
     * Static, so the timer task and other classes can reach the current panels without an
     * instance; assigned in onCreateView() before setupLoginCheck() reads them.
     */
    public static ProgressBar progressBar = null;

    static View rootView = null;
    /**
     * Client from the latest setupLoginCheck(); the login buttons and the polling task both call
     * it.
     */
    static InstagramClient session = null;
    public static RelativeLayout loginLayout = null;
    public static LinearLayout instaLayout = null;
    /**
     * One polling timer per instance, kept so the next setup or onPause() can cancel it.
     */
    private Timer loginTimer;

    /**
     * Runs from both onCreateView() and onResume(); each call replaces the polling timer of the
     * call before.
     */
    private void setupLoginCheck() {
        session = InstagramManager.getClient(getActivity());
        // With a token the panels are left as they are and only the timer below runs; it shows the
        // content panel on its first tick, after about 1000 ms, once isAuthorized() holds.
        if (!session.hasAccessToken()) {
            InstaPagerFragment.progressBar.setVisibility(View.GONE);
            InstaPagerFragment.instaLayout.setVisibility(View.GONE);
            InstaPagerFragment.loginLayout.setVisibility(View.VISIBLE);

            Button button = (Button) rootView.findViewById(R.id.btn_insta_login);
            button.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              session.showAuthDialog();
                                          }
                                      }
            );
        }
        // Poll once a second until the Instagram login completes
        if (loginTimer != null)
            loginTimer.cancel();
        final Timer timer = loginTimer = new Timer();
        // First check after 1000 ms, then every 1000 ms; the timer cancels itself once the client
        // is authorized, and onPause() cancels it until onResume() starts it again.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (session.isAuthorized()) {
                    timer.cancel();
                    // TimerTask runs on the timer's own thread, so the view changes are posted to
                    // the UI thread, unless the fragment has left its activity meanwhile.
                    Activity activity = getActivity();
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            InstaPagerFragment.progressBar.setVisibility(View.GONE);
                            InstaPagerFragment.loginLayout.setVisibility(View.GONE);
                            InstaPagerFragment.instaLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    /**
     * Does nothing until onCreateView() has stored rootView; relies on session having been set by
     * setupLoginCheck.
     */
    public static void bindLoginButton()
    {
        if (rootView!=null)
        {
            Button button = (Button) rootView.findViewById(R.id.btn_insta_login);
            button.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              session.showAuthDialog();
                                          }
                                      }
            );
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Stored before setupLoginCheck() runs, since that method looks up the login button in
        // this view.
        rootView = inflater.inflate(R.layout.activity_instagram, null);

        // These three must be assigned before setupLoginCheck(), which changes their visibility at
        // once when there is no token.
        InstaPagerFragment.loginLayout = (RelativeLayout) rootView.findViewById(R.id.layout_insta_login);
        InstaPagerFragment.instaLayout = (LinearLayout) rootView.findViewById(R.id.layout_insta);
        InstaPagerFragment.progressBar = (ProgressBar) rootView.findViewById(R.id.progress_loading);

        setupLoginCheck();

        ArrayList<Fragment> fragments = new ArrayList<>();
        pageFragment = new ChannelBrowseFragment();
        fragments.add(pageFragment);

        ViewPager pager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // One fragment with one bundle, so the pager has a single tab, labelled by the title set
        // next.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, createPageBundles("LikeBegir"));

        pagerAdapter.setTitles("سکه بگیر");
        pager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        return rootView;
    }

    /**
     * Builds one Bundle per argument under the key "PageType", the key OrderFragment reads from
     * its arguments; ("LikeBegir") gives a one-element list holding "LikeBegir". With no arguments
     * it returns null rather than an empty list, because the list is only created when the length
     * is above zero.
     */
    List<Bundle> createPageBundles(String... pageTypes) {
        List<Bundle> pageBundles = null;
        if (pageTypes.length > 0) {
            pageBundles = new ArrayList<>();
        }
        for (String pageType : pageTypes) {
            Bundle bundle = new Bundle();
            bundle.putString("PageType", pageType);
            pageBundles.add(bundle);
        }
        return pageBundles;
    }


    @Override
    public void onResume() {
        super.onResume();
        setupLoginCheck();
    }

    @Override
    public void onPause() {
        super.onPause();
        loginTimer.cancel();
    }

}
