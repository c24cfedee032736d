/*
 * Decides from stored settings whether to show the rating guide, and opens that guide; it also
 * shows the usage-permission dialog. shouldShow checks its rules in order and stops at the first
 * one that fails. show starts the guide with a fade.
 */
package com.lorvaria.cleaner.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.main.CleanerApplication;
import com.lorvaria.cleaner.rating.RateGuideActivity;
import com.lorvaria.cleaner.utils.SettingsUtils;

/**
 * When to ask for a rating: never once the user has rated, not before the third launch, at most
 * three times, and at least a day after the last time.
 */
public class RateDialogHelper {
    static final int MIN_LAUNCH_COUNT = 3;
    static final int MAX_SHOW_COUNT = 3;
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long MIN_INTERVAL = 24 * 60 * 60 * 1000L;

    public static boolean shouldShow() {
        Context context = CleanerApplication.getAppContext();
        if (SettingsUtils.getRateFlag(context)) {
            return false;
        }
        if (SettingsUtils.getLaunchCount() < MIN_LAUNCH_COUNT) {
            return false;
        }
        if (SettingsUtils.getCancelCount(context) >= MAX_SHOW_COUNT) {
            return false;
        }
        // Example: a cancel 23 hours ago gives 82,800,000 ms, which is under the minimum, so the
        // result is false; at 24 hours or more it is true.
        return System.currentTimeMillis() - SettingsUtils.getCancelTime(context) >= MIN_INTERVAL;
    }

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, RateGuideActivity.class));
        // This must come right after startActivity to replace the default transition with the
        // fade.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void showUsagePermissionDialog(FragmentManager fragmentManager, RequestUsagePermissionDialog.Callback callback) {
        RequestUsagePermissionDialog dialog = new RequestUsagePermissionDialog();
        dialog.setCallback(callback);
        dialog.show(fragmentManager, "usage_permission");
    }
}
