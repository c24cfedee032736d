/*
 * Fixes the table to "game_h5_error"; report(data) queues the data unchanged.
 */
package com.cmcm.cmgame.report;

/**
 * Page-supplied report to the table "game_h5_error".
 */
public class H5GameErrorReport extends PageDataReport {
    public H5GameErrorReport() {
        super("game_h5_error");
    }
}
