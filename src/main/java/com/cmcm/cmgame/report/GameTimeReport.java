/*
 * Fixes the table to "game_time"; report(data) queues the data unchanged.
 */
package com.cmcm.cmgame.report;

/**
 * Page-supplied report to the table "game_time".
 */
public class GameTimeReport extends PageDataReport {
    public GameTimeReport() {
        super("game_time");
    }
}
