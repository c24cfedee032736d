/*
 * Static device helpers: the id sent as deviceId in the update check, the number of days since
 * install, and the channel and keyword taken from AppInfoUtils and SettingsUtils.
 */
package com.lorvaria.cleaner.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device information.
 */
public class DeviceUtils {
    public static boolean hardwareAccelerated = true;

    /** The IMEI where the system gives it, else the Android id. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String imei = null;
        // getDeviceId may throw without the phone permission; the error is swallowed and the next
        // fallback is used.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception ignored) {
        }
        // An empty id counts as missing, the same as null.
        if (imei == null || imei.isEmpty()) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (imei == null || imei.isEmpty()) {
            // neither is given: an id made once for this install
            android.content.SharedPreferences sp = SettingsUtils.getPrefs(context);
            imei = sp.getString("device_uuid", null);
            if (imei == null) {
                // Gives 32 hex characters, stored under "device_uuid" in the SettingsUtils prefs
                // so later calls return the same value.
                imei = java.util.UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("device_uuid", imei).apply();
            }
        }
        return imei;
    }

    public static int getInstallDays(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Whole days, rounded down: 36 hours after install gives 1.
            long days = (System.currentTimeMillis() - info.firstInstallTime) / (24L * 60 * 60 * 1000);
            // Clamped to 0 in case the clock reads earlier than the install time.
            return (int) Math.max(0, days);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getChannel(Context context) {
        return AppInfoUtils.getChannel(context);
    }

    /** The install keyword: the AB test's tags. */
    public static String getKeyword(Context context) {
        return SettingsUtils.getAbTags(context);
    }
}
