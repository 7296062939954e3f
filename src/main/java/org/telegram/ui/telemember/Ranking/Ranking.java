package org.telegram.ui.telemember.Ranking;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.TabPagerAdapter;
import org.telegram.ui.telemember.TelemberPrefs;

/**
 * Four tabs in fixed order: details, ranking list, own rank, last winners. The titles passed to
 * setTitles must follow the same order.
 */
public class Ranking extends FragmentActivity {



    public void handleCrash(Thread thread, final Throwable ex) {

        TelemberPrefs.saveException(ex, this);

    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super        .onCreate(savedInstanceState);

        setContentView(R.layout.ranking_tabs);

        // Replaces the process-wide default handler, so an uncaught exception on any thread goes
        // to TelemberPrefs.saveException, then on to the system's handler. RankingDetailsFragment installs its own, and the last
        // one set wins.
        TelemberPrefs.setExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleCrash(t, e);
            }
        });




        // Get the ViewPager and set its PagerAdapter so that it can display items
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        RankingDetailsFragment detailsFragment = new RankingDetailsFragment();
        RankingListFragment listFragment = new RankingListFragment();
        RankingShareFragment shareFragment = new RankingShareFragment();
        LastWinnersFragment winnersFragment = new LastWinnersFragment();
        fragments.add(detailsFragment);
        fragments.add(listFragment);
        fragments.add(shareFragment);
        fragments.add(winnersFragment);


        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(),fragments,null);
        adapter.setTitles(
                "راهنما",
                "1".equals(TelemberPrefs.getRankingType(this))?"روزانه":"هفتگی",
                "رتبه من",
                "برندگان"
        );
        viewPager.setAdapter(adapter);
        // Give the PagerSlidingTabStrip the ViewPager
        PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        // Attach the view pager to the tab strip
        tabsStrip.setViewPager(viewPager);

    }



}
