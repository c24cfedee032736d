/*
 * Writes debug-level logs only while SdkManager reports debug, so nothing is logged before the SDK
 * is initialised.
 */
package com.obraren.sceneadsdk.log;

import android.util.Log;

import com.obraren.sceneadsdk.core.SdkManager;

public class LogUtils {

    public static void log(String tag, String msg) {
        if (SdkManager.isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
