/*
 * Small static wrappers, so every caller reads and writes the same private preferences file.
 */
package com.lorvaria.cleaner.notificationListen.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags of the notification manager and the home cards, kept in one preferences file.
 */
public class PreferenceHelper {

    private static final String PREFS_NAME = "notification_listen";

    public static SharedPreferences getPreferences(Context context) {
        // Uses the application context, so any context passed in gives the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply changes the values in memory now and writes them to disk in the background.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
