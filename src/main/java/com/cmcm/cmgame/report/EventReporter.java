/*
 * Forwards all eight ad-event fields unchanged to a new EventReport, which queues them under
 * "game_ad".
 */
package com.cmcm.cmgame.report;

/**
 * The game page's name for EventReport.
 */
public class EventReporter {
    public void report(String gameName, String adId, String title, byte action, String adType, String scene,
                       String adStyle, String platform) {
        new EventReport().reportAd(gameName, adId, title, action, adType, scene, adStyle, platform);
    }
}
