/*
 * Pages a fixed list of fragments, giving each one the bundle at its position in savedStates as
 * arguments when the pager asks for it, with titles supplied through setTitles.
 */
package org.telegram.ui.telemember;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    private List<Bundle> savedStates;
    private ArrayList<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<Bundle> savedStates) {
        super(fm);

        this.fragments = fragments;
        this.savedStates = savedStates;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
        // keeping existing fragments.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = this.fragments.get(position);

        // Positions past the end of savedStates keep whatever arguments the fragment already had.
        if (savedStates != null && savedStates.size() > position)
            fragment.setArguments(savedStates.get(position));

        return fragment;
    }

    public void setTitles(String... t) {
        titles.clear();

        for (String s : t)
            titles.add(s);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // setTitles must have been given at least as many titles as there are fragments, or this
        // index throws.
        return titles.get(position);
    }
}
