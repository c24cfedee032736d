/*
 * Holds one switch in a public, non-final static field, so code may change it at runtime;
 * isEnabled just reads it.
 */
package com.lorvaria.cleaner.config;

/** Build-time feature switches. */
public class FeatureFlags {
    /** The settings choose the first home tab (SettingsUtils.isHomeFragmentEnabled) instead of the AB test. */
    public static boolean ENABLED = false;

    public static boolean isEnabled() {
        return ENABLED;
    }
}
