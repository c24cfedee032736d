/*
 * Writes debug-level log lines only while AppContext.debug is true; otherwise the call does
 * nothing.
 */
package com.cmcm.cmgame.utils;

import android.util.Log;

/**
 * Debug log of the SDK, on when init was called with debug.
 */
public class GameLog {
    public static void log(String tag, String msg) {
        if (AppContext.debug) {
            Log.d(tag, msg);
        }
    }
}
