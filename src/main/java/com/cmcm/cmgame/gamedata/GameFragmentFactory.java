/*
 * Builds one category tab's page by passing its index and the settings JSON unchanged to
 * GameClassifyFragment.newInstance.
 */
package com.cmcm.cmgame.gamedata;

import androidx.fragment.app.Fragment;

/**
 * Makes the page of one category tab.
 */
public class GameFragmentFactory {
    public static Fragment createFragment(int index, String settingsJson) {
        return GameClassifyFragment.newInstance(index, settingsJson);
    }
}
