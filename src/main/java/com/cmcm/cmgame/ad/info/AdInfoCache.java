/*
 * Looks a game up by id in the cached game list with a linear scan.
 */
package com.cmcm.cmgame.ad.info;

import android.text.TextUtils;

import com.cmcm.cmgame.ad.data.AdManager;
import com.cmcm.cmgame.gamedata.GameAdInfo;
import com.cmcm.cmgame.gamedata.GameInfo;

/**
 * What the SDK knows of a promoted game: its entry in the cached game list, or null.
 */
public class AdInfoCache {
    public static GameInfo getAdInfo(String gameId) {
        GameAdInfo info = AdManager.getGameAdInfo();
        if (info == null || info.getGameList() == null) {
            return null;
        }
        // The first match wins if ids repeat; TextUtils.equals also matches a null id to a game
        // whose id is null.
        for (GameInfo game : info.getGameList()) {
            if (TextUtils.equals(game.getGameId(), gameId)) {
                return game;
            }
        }
        return null;
    }
}
