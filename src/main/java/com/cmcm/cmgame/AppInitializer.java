/*
 * Prepares the stored preferences, then starts a background game-list fetch that itself reads and
 * writes those preferences.
 */
package com.cmcm.cmgame;

import android.app.Application;

import com.cmcm.cmgame.gamedata.GameDataSource;
import com.cmcm.cmgame.utils.PrefsUtil;

/**
 * First work at init: opens the SDK preferences and starts fetching the game list in the background.
 */
public class AppInitializer {
    /**
     * A fetch starts only if AppContext.baseUrl is already set when this runs.
     */
    public static void init(Application application) {
        PrefsUtil.init(application);
        GameDataSource.refresh();
    }
}
