/*
 * Builds the home screen: each menu button opens its own activity, and a ViewPager with a tab
 * strip holds the earn, order and Instagram pages. A DialogSyncer starts once the view is ready.
 * Uncaught exceptions reach handleUncaughtException through the handler given to
 * TelemberPrefs.setExceptionHandler.
 */
package org.telegram.ui.telemember;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.GetCoin.BuyCoinActivity;
import org.telegram.ui.telemember.GetCoin.GarduneActivity;
import org.telegram.ui.telemember.Ranking.Ranking;
import org.telegram.ui.telemember.SellCoin.ChargeListActivity;
import org.telegram.ui.telemember.SellCoin.InformationActivity;
import org.telegram.ui.telemember.Support.SupportActivity;
import org.telegram.ui.telemember.browse.InstaPagerFragment;
import org.telegram.ui.telemember.browse.MemberTabsFragment;
import org.telegram.ui.telemember.browse.OrdersPagerFragment;

public class MainActivity extends FragmentActivity {

    /**
     * Passes the throwable to TelemberPrefs.saveException with this activity as context.
     * Backend.assertCrashHandedOn checks in tests that it lands under the exception preference and
     * still reaches the earlier handler.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
        TelemberPrefs.saveException(e, this);
    }

    /**
     * Wires the view with this id to start screen on every click. findViewById searches the
     * content view, so setContentView must run before any call.
     */
    private void bindButton(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed before setContentView, so a crash while inflating the layout or binding the
        // buttons is already routed to the handler.
        TelemberPrefs.setExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });

        setContentView(R.layout.activity_main);

        // Every id must exist in activity_main; a missing one makes findViewById return null and
        // bindButton throw.
        bindButton(R.id.btn_moarefi, MoarefiActivity.class);
        bindButton(R.id.btn_orders, OrdersListActivity.class);
        bindButton(R.id.btn_buy_coin, BuyCoinActivity.class);
        bindButton(R.id.btn_gardune, GarduneActivity.class);
        bindButton(R.id.btn_sell_coin, InformationActivity.class);
        bindButton(R.id.btn_charge, ChargeListActivity.class);
        bindButton(R.id.btn_ranking, Ranking.class);
        bindButton(R.id.btn_support, SupportActivity.class);
        bindButton(R.id.btn_site, SiteActivity.class);

        // Tab order, title order: earn, order, Instagram.
        ArrayList<Fragment> fragments = new ArrayList<>();
        // The index matters: setTitles below gives one title per fragment, in this same order.
        fragments.add(new MemberTabsFragment());
        fragments.add(new OrdersPagerFragment());
        fragments.add(new InstaPagerFragment());

        ViewPager viewPager = (ViewPager)findViewById(R.id.viewpager);

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, null);

        pagerAdapter.setTitles("\u0633\u06a9\u0647 \u0628\u06af\u06cc\u0631", "\u0633\u0641\u0627\u0631\u0634", "\u0627\u06cc\u0646\u0633\u062a\u0627\u06af\u0631\u0627\u0645");

        viewPager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // setViewPager must follow setAdapter, because PagerSlidingTabStrip reads the pager's
        // adapter to draw one tab per page.
        tabs.setViewPager(viewPager);

        // Started last, after the layout and tabs exist.
        new DialogSyncer(this).startSync();
    }
}
