/*
 * Data holder filled from JSON by reflection; it has no setters, and each field is null when
 * absent from the JSON.
 */
package com.cmcm.cmgame.gamedata;

import java.util.List;

/**
 * A category (a tab): its id, name and the ids of its games.
 */
public class GameCategory {
    private String categoryId;
    private String categoryName;
    private List<String> gameIds;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<String> getGameIds() {
        return gameIds;
    }
}
