/*
 * Inspects the active network through ConnectivityManager; both public methods share
 * activeNetwork, which yields null for a null context or a missing service, so they report no
 * connection instead of throwing.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "wifi", "mobile", "other" or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any connected type other than Wi-Fi and mobile, such as Ethernet, is reported as
        // "other".
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }
}
