/*
 * Singleton that turns one game launch, and the place in the host it came from, into a "game_play"
 * report queued with ReportManager.
 */
package com.cmcm.cmgame.report;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A game played from a place in the host (the report bean).
 */
public class GameReporter {
    private static final GameReporter INSTANCE = new GameReporter();

    public static GameReporter getInstance() {
        return INSTANCE;
    }

    public void reportGamePlay(String gameId, ArrayList<String> typeTags, String source, String page, String section,
                               int position, String extra) {
        // Null tags become an empty value, otherwise they join with commas, for example [puzzle,
        // casual] gives "puzzle,casual"; other null strings appear as the text null.
        ReportManager.send("game_play", "game_id=" + gameId + "&tags=" + (typeTags == null ? "" : TextUtils.join(",", typeTags))
                + "&source=" + source + "&page=" + page + "&section=" + section + "&position=" + position
                + "&extra=" + extra);
    }
}
