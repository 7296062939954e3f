/*
 * Builds a two-tab screen: two ChannelBrowseFragment pages and a matching list of argument
 * bundles, each with one "PageType" string, go to a TabPagerAdapter. That adapter is set on the
 * ViewPager, and a PagerSlidingTabStrip is then bound to that pager.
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
import java.util.List;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.TabPagerAdapter;

public class MemberTabsFragment extends Fragment {

    View rootView;

    /**
     * Both pages are the same fragment class, added in the same order as the page types given to
     * createPageBundles.
     */
    ChannelBrowseFragment channelPage, memberPage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_telegram, null);
        List<Fragment> fragments = new ArrayList<Fragment>();

        channelPage = new ChannelBrowseFragment();
        memberPage = new ChannelBrowseFragment();
        fragments.add(channelPage);
        fragments.add(memberPage);

        ViewPager vPager = (ViewPager)rootView.findViewById(R.id.viewpager);

        TabPagerAdapter adapterViewPager;
        // The child fragment manager is used because the pages are nested inside this fragment.
        adapterViewPager = new TabPagerAdapter(getChildFragmentManager(), fragments, createPageBundles("ViewBegir" , "MemberBegir"));
        adapterViewPager.setTitles("کانال ببین" , "عضو کانال شو");
        vPager.setAdapter(adapterViewPager);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        // The adapter is set first, since the strip takes its tabs from the pager's adapter.
        tabs.setViewPager(vPager);

        return rootView;
    }

    // One argument bundle per page type; null when no page type is given.
    List<Bundle> createPageBundles(String... pageTypes) {
        List<Bundle> bundles  = null;
        if (pageTypes.length > 0) {
            bundles  = new ArrayList<Bundle>();
        }
        // With no page types the list stays null, and this loop then runs zero times, so add is
        // never reached.
        for (String s: pageTypes) {
            Bundle b = new Bundle();
            b.putString("PageType", s);
            bundles.add(b);
        }
        return bundles;
    }

}
