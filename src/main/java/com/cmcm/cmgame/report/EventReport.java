/*
 * Builds an ad-event query string and queues it with ReportManager under the table "game_ad".
 */
package com.cmcm.cmgame.report;

/**
 * Ad events of the game page (EventReporter is the same reporter).
 */
public class EventReport {
    public void report(String gameName, String adId, String title, byte action) {
        // The short form leaves adType, adStyle and platform empty and uses the game name as the
        // scene.
        reportAd(gameName, adId, title, action, "", gameName, "", "");
    }

    public void reportAd(String gameName, String adId, String title, byte action, String adType, String scene,
                         String adStyle, String platform) {
        // Values are joined as they are; ReportManager encodes the whole string as one form value
        // when it sends it.
        ReportManager.send("game_ad", "game_name=" + gameName + "&ad_id=" + adId + "&title=" + title
                + "&action=" + action + "&ad_type=" + adType + "&scene=" + scene + "&ad_style=" + adStyle
                + "&platform=" + platform);
    }
}
