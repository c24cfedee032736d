/*
 * Reads and writes typed values in one private SharedPreferences file named by NAME. Every
 * accessor resolves the store through prefs(), which prefers the context saved by init and
 * otherwise falls back to AppContext.getContext(); when neither exists, getters return their
 * default and setters do nothing. Writes use apply(), so they reach disk asynchronously but later
 * reads in the same process already see them.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preference store (PreferencesUtil reads and writes the same file).
 */
public class PrefsUtil {
    private static final String NAME = "cmgame_sdk_prefs";
    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context rather than a possibly short-lived activity; if
        // getApplicationContext returns null, the passed context is stored instead.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static SharedPreferences prefs() {
        Context c = appContext != null ? appContext : AppContext.getContext();
        return c == null ? null : c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putLong(String key, long value) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long def) {
        SharedPreferences p = prefs();
        return p == null ? def : p.getLong(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        SharedPreferences p = prefs();
        return p == null ? def : p.getBoolean(key, def);
    }

    public static void putString(String key, String value) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().putString(key, value).apply();
    }

    public static String getString(String key, String def) {
        SharedPreferences p = prefs();
        return p == null ? def : p.getString(key, def);
    }

    public static void putInt(String key, int value) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int def) {
        SharedPreferences p = prefs();
        return p == null ? def : p.getInt(key, def);
    }

    public static void remove(String key) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().remove(key).apply();
    }
}
