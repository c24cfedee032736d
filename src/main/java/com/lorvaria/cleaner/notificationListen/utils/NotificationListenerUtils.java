/*
 * Answers one yes-or-no question about notification access for a given package.
 */
package com.lorvaria.cleaner.notificationListen.utils;

import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the user granted notification access (Settings, "notification access") to a package.
 */
public class NotificationListenerUtils {

    /**
     * @param name     the package whose notification listener is asked about
     * @param defValue the answer where the platform has no notification listeners (before API 18)
     */
    public static boolean isEnabled(Context context, String name, boolean defValue) {
        // Before API 18 there is nothing to grant, so the caller's default stands.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return defValue;
        }
        // Lists the packages that have an enabled notification listener and matches the name
        // exactly.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(name);
    }
}
