/*
 * Passes getLong, getString and putString straight through to PrefsUtil, so keys and values land
 * in the same file with the same defaults.
 */
package com.cmcm.cmgame.utils;

/**
 * The page's name for the SDK preference store: delegates to PrefsUtil.
 */
public class PreferencesUtil {
    public static long getLong(String key, long def) {
        return PrefsUtil.getLong(key, def);
    }

    public static String getString(String key, String def) {
        return PrefsUtil.getString(key, def);
    }

    public static void putString(String key, String value) {
        PrefsUtil.putString(key, value);
    }
}
