/*
 * Pager adapter that serves fragments and titles from two parallel lists by position, with the
 * page count taken from the fragment list. setData replaces both lists at once.
 */
package com.cmcm.cmgame.gamedata;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per category tab, titled with the category name.
 */
public class GameTabsPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public GameTabsPagerAdapter(FragmentManager fm) {
        // Only the visible page is moved to RESUMED; the other pages stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Both lists must have the same length and order, because getPageTitle reads titles by the
     * fragment's position; this method doesn't call notifyDataSetChanged itself.
     */
    public void setData(List<Fragment> fragmentList, List<String> titleList) {
        fragments.clear();
        fragments.addAll(fragmentList);
        titles.clear();
        titles.addAll(titleList);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
