package com.cyvetro.chip.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One page per found robot. A state adapter, so that a new adapter with new pages really shows
 * the new pages instead of reusing the old ones by position.
 */
public class ChipPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public ChipPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
