/*
 * Forwards to the data store; returns null while no game list is cached.
 */
package com.cmcm.cmgame.ad;

import com.cmcm.cmgame.gamedata.AdGroupConfig;

import java.util.List;

/**
 * The game page's name for the game data store: delegates to ad.data.AdManager.
 */
public class AdManager {
    public static List<AdGroupConfig.AdGroup> getAdGroups() {
        return com.cmcm.cmgame.ad.data.AdManager.getAdGroups();
    }
}
