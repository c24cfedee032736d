/*
 * Holds the game list and the promotion groups in final fields; the constructor keeps the given
 * list references.
 */
package com.cmcm.cmgame.gamedata;

import java.util.List;

/**
 * The game list with the cross-promotion groups, as AdManager caches it.
 */
public class GameAdInfo {
    private final List<GameInfo> gameList;
    private final List<AdGroupConfig.AdGroup> adGroups;

    public GameAdInfo(List<GameInfo> gameList, List<AdGroupConfig.AdGroup> adGroups) {
        this.gameList = gameList;
        this.adGroups = adGroups;
    }

    public List<GameInfo> getGameList() {
        return gameList;
    }

    public List<AdGroupConfig.AdGroup> getAdGroups() {
        return adGroups;
    }

    /**
     * False for a null or empty list, for example when no data could be read.
     */
    public boolean isValid() {
        return gameList != null && !gameList.isEmpty();
    }
}
