package com.cmcm.cmgame.utils;

/**
 * The native banner's name for the ad event report: delegates to AdConfigUtil.reportAdEvent.
 */
public class AdStatUtil {
    public static void report(String tag, int type, int action) {
        AdConfigUtil.reportAdEvent(tag, type, action);
    }
}
