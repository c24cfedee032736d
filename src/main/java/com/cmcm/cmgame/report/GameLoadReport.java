/*
 * Queues data under "game_load" through a new PageDataReport each call.
 */
package com.cmcm.cmgame.report;

/**
 * Page-supplied report to the table "game_load".
 */
public class GameLoadReport {
    public static void report(String data) {
        new PageDataReport("game_load").report(data);
    }
}
