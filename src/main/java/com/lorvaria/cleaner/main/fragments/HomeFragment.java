/*
 * The same first tab as CleanerFragment, differing only in reporting guide style 1 in its
 * TipsInfo.
 */
package com.lorvaria.cleaner.main.fragments;

/** The first tab in its new look: the same cards as CleanerFragment, with the new guide style. */
public class HomeFragment extends CleanerFragment {

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected int getTipsStyle() {
        return 1;
    }
}
