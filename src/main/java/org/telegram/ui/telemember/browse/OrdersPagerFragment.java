/*
 * Hosts three OrderFragment tabs in a ViewPager, one each for view, member and like orders. Each
 * tab gets a bundle built by TelemberPrefs.buildPageBundles() from "View", "Member" and "Like",
 * the strings OrderFragment maps to its three order types, and the titles follow in the same
 * order. Any uncaught exception that reaches the handler registered in onCreateView() is passed to
 * TelemberPrefs.saveException().
 */
package org.telegram.ui.telemember.browse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.TabPagerAdapter;
import org.telegram.ui.telemember.TelemberPrefs;

public class OrdersPagerFragment extends Fragment {
    private List<Fragment> fragments = new LinkedList<>();
    private List<String> titles = new LinkedList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_orders, null);

        TelemberPrefs.setExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleUncaughtException(t, e);
            }
        });

        // Local list whose order must match the type strings and the titles below, tab by tab.
        ArrayList<Fragment> fragments = new ArrayList<>();
        OrderFragment orderViewFragment = new OrderFragment();
        OrderFragment orderMemberFragment = new OrderFragment();
        OrderFragment orderLikeFragment = new OrderFragment();

        fragments.add(orderViewFragment);
        fragments.add(orderMemberFragment);
        fragments.add(orderLikeFragment);

        ViewPager pager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Uses the child fragment manager because the pages live inside this fragment.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, TelemberPrefs.buildPageBundles("View", "Member", "Like"));

        pagerAdapter.setTitles("سفارش بازدید","سفارش ممبر","سفارش لایک");
        pager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        return rootView;
    }

    public void handleUncaughtException(Thread thread, Throwable e) {
        TelemberPrefs.saveException(e,getContext());
    }

}
