/*
 * Static store for the latest game list and categories, written after a fetch and read by the
 * views and dialogs.
 */
package com.cmcm.cmgame.ad.data;

import com.cmcm.cmgame.gamedata.AdGroupConfig;
import com.cmcm.cmgame.gamedata.GameAdInfo;
import com.cmcm.cmgame.gamedata.GameAdState;

import java.util.List;

/**
 * The game data in memory: the game list (with the promotion groups) and the categories.
 * ad.AdManager and ad.manager.AdManager read it under their names.
 */
public class AdManager {
    /**
     * volatile, so a value set on the main thread is seen by readers on other threads.
     */
    private static volatile GameAdInfo gameAdInfo;
    private static volatile GameAdState gameAdState;

    public static GameAdInfo getGameAdInfo() {
        return gameAdInfo;
    }

    public static void setGameAdInfo(GameAdInfo info) {
        gameAdInfo = info;
    }

    public static GameAdState getGameAdState() {
        return gameAdState;
    }

    public static void setGameAdState(GameAdState state) {
        gameAdState = state;
    }

    public static List<AdGroupConfig.AdGroup> getAdGroups() {
        // Read once into a local, so the null check and the call use the same object.
        GameAdInfo info = gameAdInfo;
        return info == null ? null : info.getAdGroups();
    }
}
