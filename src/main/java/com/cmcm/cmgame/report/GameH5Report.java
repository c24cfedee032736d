/*
 * Fixes the table to "game_h5"; report(data) queues the data unchanged.
 */
package com.cmcm.cmgame.report;

/**
 * Page-supplied report to the table "game_h5".
 */
public class GameH5Report extends PageDataReport {
    public GameH5Report() {
        super("game_h5");
    }
}
