/*
 * Wraps the category list, as given, in a final field.
 */
package com.cmcm.cmgame.gamedata;

import java.util.List;

/**
 * The categories, as AdManager caches them.
 */
public class GameAdState {
    private final List<GameCategory> categories;

    public GameAdState(List<GameCategory> categories) {
        this.categories = categories;
    }

    public List<GameCategory> getCategories() {
        return categories;
    }

    /**
     * True only with at least one category; null and empty both count as not loaded.
     */
    public boolean isLoaded() {
        return categories != null && !categories.isEmpty();
    }
}
