/*
 * Shows three order lists in swipeable tabs. Three OrderListFragment instances are given to a
 * TabPagerAdapter together with bundles that TelemberPrefs.buildPageBundles builds from "View",
 * "Member" and "Like" and with three tab titles. A PagerSlidingTabStrip then mirrors the pager as
 * tabs, and uncaught exceptions are stored through TelemberPrefs.saveException.
 */
package org.telegram.ui.telemember;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.telegram.messenger.R;

public class OrdersListActivity extends FragmentActivity {

    public void handleUncaughtException(Thread thread, Throwable e) {
        TelemberPrefs.saveException(e, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TelemberPrefs.setExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });

        setContentView(R.layout.activity_orders);

        // The fragments, bundle keys and titles are all given in the same order: view, member,
        // like.
        ArrayList<Fragment> fragments = new ArrayList<>();
        OrderListFragment view = new OrderListFragment();
        OrderListFragment member = new OrderListFragment();
        OrderListFragment like = new OrderListFragment();
        fragments.add(view);
        fragments.add(member);
        fragments.add(like);

        ViewPager viewPager = (ViewPager)findViewById(R.id.viewpager);

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),fragments, TelemberPrefs.buildPageBundles("View", "Member", "Like"));

        pagerAdapter.setTitles("\u0633\u0641\u0627\u0631\u0634 \u0647\u0627\u06cc \u0648\u06cc\u0648", "\u0633\u0641\u0627\u0631\u0634 \u0647\u0627\u06cc \u0645\u0645\u0628\u0631", "\u0633\u0641\u0627\u0631\u0634 \u0647\u0627\u06cc \u0644\u0627\u06cc\u06a9");

        // The adapter is set before tabs.setViewPager, because the tab strip reads its pages from
        // the pager's adapter and fails without one.
        viewPager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
    }
}
