/*
 * Serves a fixed list of ActionPageFragment pages to a ViewPager: the page at a position is the
 * list entry at that index, and the page count is the list's size.
 */
package com.cyvetro.chip.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyvetro.chip.fragment.ActionPageFragment;

import java.util.List;

/**
 * One grid page of actions per item.
 */
public class ActionPagerAdapter extends FragmentPagerAdapter {
    private List<ActionPageFragment> fragments;

    public ActionPagerAdapter(FragmentManager fm, List<ActionPageFragment> fragments) {
        super(fm);
        // The caller's list is kept, not copied, so later changes to it show through getItem and
        // getCount.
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
