/*
 * Adds reportFocus, which sends the same "game_stat" report as report with the same arguments.
 */
package com.cmcm.cmgame.stat;

/**
 * The tab view's name for report.StatReporter.
 */
public class StatReporter extends com.cmcm.cmgame.report.StatReporter {
    public void reportFocus(String gameName, String gameType, int action, short source, short position, int scene) {
        report(gameName, gameType, action, source, position, scene);
    }
}
