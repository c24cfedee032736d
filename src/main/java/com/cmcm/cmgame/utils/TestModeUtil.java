package com.cmcm.cmgame.utils;

public class TestModeUtil {
    /** The SDK runs in test mode when the host initialised it with debug. */
    public static boolean isTestMode() {
        return AppContext.debug;
    }
}
