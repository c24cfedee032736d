/*
 * Queues game exposure and launch events under "game_stat" and tab events under "game_tab" with
 * ReportManager.
 */
package com.cmcm.cmgame.report;

/**
 * Exposure of the game views and game launches (stat.StatReporter is the same reporter).
 */
public class StatReporter {
    public void report(String gameName, String gameType, int action, short source, short position, int scene) {
        // The short source and position print as plain decimal numbers.
        ReportManager.send("game_stat", "game_name=" + gameName + "&game_type=" + gameType + "&action=" + action
                + "&source=" + source + "&position=" + position + "&scene=" + scene);
    }

    public void reportLaunch(String gameName, String gameType, int action, short source, short position, int scene) {
        // Launches go to the same table with the same fields as exposures; only the values the
        // caller passes tell them apart.
        report(gameName, gameType, action, source, position, scene);
    }

    public void reportTab(String categoryId, int action) {
        ReportManager.send("game_tab", "category_id=" + categoryId + "&action=" + action);
    }
}
