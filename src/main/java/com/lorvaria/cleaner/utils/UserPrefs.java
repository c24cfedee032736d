/*
 * Gives code without a Context access to the AB test, token and distinct id kept by SettingsUtils,
 * always through CleanerApplication.getAppContext(). It therefore needs the application context to
 * exist.
 */
package com.lorvaria.cleaner.utils;

import com.lorvaria.cleaner.main.CleanerApplication;

/**
 * Context-free name of the user's prefs: delegates to SettingsUtils through the application context.
 */
public class UserPrefs {

    /** 1 = the cleaner home (CleanerFragment), otherwise HomeFragment: the AB test's value. */
    public static int getHomeType() {
        // An unset AB test reads as 0, which means HomeFragment.
        return SettingsUtils.getAbTest(CleanerApplication.getAppContext());
    }

    public static void setAbTest(int adTest, String tags) {
        SettingsUtils.setAbTest(CleanerApplication.getAppContext(), adTest, tags);
    }

    public static void saveToken(String token, String distinctId) {
        SettingsUtils.setToken(CleanerApplication.getAppContext(), token, distinctId);
    }

    public static void setToken(String token) {
        // Passing null for the distinct id leaves the stored one unchanged.
        SettingsUtils.setToken(CleanerApplication.getAppContext(), token, null);
    }

    public static String getToken() {
        return SettingsUtils.getToken(CleanerApplication.getAppContext());
    }

    public static String getDistinctId() {
        return SettingsUtils.getDistinctId(CleanerApplication.getAppContext());
    }
}
