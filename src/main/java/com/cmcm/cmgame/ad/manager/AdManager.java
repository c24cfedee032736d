/*
 * Forwards both reads to the data store, so views and the data source share the same cached
 * objects; either may be null before data arrives.
 */
package com.cmcm.cmgame.ad.manager;

import com.cmcm.cmgame.gamedata.GameAdInfo;
import com.cmcm.cmgame.gamedata.GameAdState;

/**
 * The views' name for the game data store: delegates to ad.data.AdManager.
 */
public class AdManager {
    public static GameAdState getGameAdState() {
        return com.cmcm.cmgame.ad.data.AdManager.getGameAdState();
    }

    public static GameAdInfo getGameAdInfo() {
        return com.cmcm.cmgame.ad.data.AdManager.getGameAdInfo();
    }
}
