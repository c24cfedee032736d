/*
 * Times one load and reports it as a "game_load_time" event.
 */
package com.cmcm.cmgame.activity;

import com.cmcm.cmgame.report.ReportManager;

/**
 * Measures a page or game load from setStartTime to report.
 */
public class LoadTimer {
    private long startTime;

    public void setStartTime(long time) {
        startTime = time;
    }

    public void report(String gameName, String h5Version, String stage, boolean isX5) {
        // Nothing is sent if no start time was set.
        if (startTime <= 0) {
            return;
        }
        // The start must come from System.currentTimeMillis; it is kept, so a second report
        // measures from the same moment.
        long cost = System.currentTimeMillis() - startTime;
        // x5 is sent as 2 for the X5 view and 1 otherwise.
        ReportManager.send("game_load_time", "game_name=" + gameName + "&game_ver=" + h5Version
                + "&stage=" + stage + "&cost=" + cost + "&x5=" + (isX5 ? 2 : 1));
    }
}
