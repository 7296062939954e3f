package org.telegram.ui.telemember;

import android.os.Bundle;
import android.support.v4.app.j;
import android.support.v4.app.n;
import android.support.v4.app.r;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends r {
    private List<j> fragments;
    private List<Bundle> savedStates;
    private ArrayList<String> titles = new ArrayList<>();

    public TabPagerAdapter(n fm, List<j> fragments, List<Bundle> savedStates) {
        super(fm);

        this.fragments = fragments;
        this.savedStates = savedStates;
    }

    @Override
    public int a(Object object) {
        return -2;
    }

    @Override
    public j a(int position) {
        j fragment = this.fragments.get(position);

        if (savedStates != null && savedStates.size() > position)
            fragment.g(savedStates.get(position));

        return fragment;
    }

    public void setTitles(String... t) {
        titles.clear();

        for (String s : t)
            titles.add(s);
    }

    @Override
    public int b() {
        return this.fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }
}
