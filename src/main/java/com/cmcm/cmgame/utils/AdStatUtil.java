/*
 * Passes gameId, type and action unchanged to AdConfigUtil.reportAdEvent, which queues an
 * "ad_event" report.
 */
package com.cmcm.cmgame.utils;

/**
 * The native banner's name for the ad event report: delegates to AdConfigUtil.reportAdEvent.
 */
public class AdStatUtil {
    public static void report(String gameId, int type, int action) {
        AdConfigUtil.reportAdEvent(gameId, type, action);
    }
}
