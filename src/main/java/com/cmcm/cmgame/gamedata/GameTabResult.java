/*
 * Collects, for one category, the GameInfo objects whose ids appear in the category's id list,
 * keeping that list's order, and counts ids with no matching game. build fills the object and
 * returns it, and needRefresh tells callers whether a later list update could fill the gaps.
 */
package com.cmcm.cmgame.gamedata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The games of one category, found in the game list in the category's order.
 */
public class GameTabResult {
    private GameCategory category;
    private final List<GameInfo> games = new ArrayList<>();
    /**
     * Ids of the category that the last build found no game for.
     */
    private int missing;

    /** Null without a category. */
    public GameTabResult build(List<GameInfo> gameList, GameCategory tab) {
        if (tab == null) {
            return null;
        }
        // Every build resets category, games and missing, so calling build again replaces the
        // result instead of adding to it.
        category = tab;
        games.clear();
        missing = 0;
        if (tab.getGameIds() != null) {
            // A linear search per id, so the cost is ids times games; a duplicate id adds the same
            // game twice.
            for (String id : tab.getGameIds()) {
                GameInfo found = null;
                for (GameInfo game : gameList) {
                    // TextUtils.equals treats two nulls as equal, so a null id matches a game
                    // whose id is null.
                    if (TextUtils.equals(id, game.getGameId())) {
                        found = game;
                        break;
                    }
                }
                if (found != null) {
                    games.add(found);
                } else {
                    missing++;
                }
            }
        }
        return this;
    }

    /** Some games of the category are not in the list yet: a list update should rebuild the result. */
    public boolean needRefresh() {
        return missing > 0;
    }

    public GameCategory getCategory() {
        return category;
    }

    public List<GameInfo> getGames() {
        return games;
    }
}
