/*
 * Process-wide singleton with one flag: the first onViewScrolled sends a single scroll report, and
 * later calls send nothing until onViewDetached clears the flag.
 */
package com.cmcm.cmgame.home;

import com.cmcm.cmgame.report.ReportManager;

/**
 * Watches the game lists a host shows: one "list scrolled" report per attached list.
 */
public class HomeManager {
    private static final HomeManager INSTANCE = new HomeManager();
    /**
     * Shared by every list, so one detach re-arms the report for all of them.
     */
    private boolean scrollReported;

    public static HomeManager getInstance() {
        return INSTANCE;
    }

    public void onViewScrolled() {
        if (!scrollReported) {
            scrollReported = true;
            ReportManager.send("game_list", "event=scroll");
        }
    }

    public void onViewDetached() {
        scrollReported = false;
    }
}
