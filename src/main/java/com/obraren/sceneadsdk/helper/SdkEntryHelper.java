/*
 * Opens the SDK's exchange page by handing a fixed launch JSON to LaunchHelper; false means no
 * handler took it.
 */
package com.obraren.sceneadsdk.helper;

import android.content.Context;

import com.obraren.sceneadsdk.launch.LaunchHelper;

/**
 * Entries into the SDK's pages from the app.
 */
public class SdkEntryHelper {

    /** The exchange page, through the launch chain (type exchange). */
    public static boolean openExchangePage(Context context) {
        return LaunchHelper.launch(context, "{\"type\":\"exchange\"}");
    }
}
