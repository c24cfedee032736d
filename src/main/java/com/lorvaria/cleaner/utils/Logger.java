/*
 * Sends debug-level lines to the platform log; a null tag becomes the default tag and a null
 * message prints as "null".
 */
package com.lorvaria.cleaner.utils;

import android.util.Log;

/** The app's log. */
public class Logger {
    private static final String DEFAULT_TAG = "Cleaner";

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
    }
}
