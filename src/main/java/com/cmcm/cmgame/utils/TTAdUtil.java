package com.cmcm.cmgame.utils;

import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdUtil {
    /** The TT ad SDK can serve: its ad manager is there. */
    public static boolean isAvailable() {
        try {
            return TTAdSdk.getAdManager() != null;
        } catch (Throwable t) {
            return false;
        }
    }
}
