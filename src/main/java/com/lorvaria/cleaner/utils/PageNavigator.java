/*
 * Turns feature names and page requests into activity starts. Every public method builds an Intent
 * and routes it through start, which adds the new-task flag for non-Activity contexts. start also
 * turns a missing target or a refused start into a false return, so callers check the boolean
 * instead of catching exceptions.
 */
package com.lorvaria.cleaner.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lorvaria.cleaner.appmanager.AppManagerActivity;
import com.lorvaria.cleaner.boost.BoostActivity;
import com.lorvaria.cleaner.boost.CpuActivity;
import com.lorvaria.cleaner.duplicate.PhotoCleanActivity;
import com.lorvaria.cleaner.feedback.FeedbackActivity;
import com.lorvaria.cleaner.junkclean.JunkCleanActivity;
import com.lorvaria.cleaner.main.HomeActivity;
import com.lorvaria.cleaner.notificationListen.NotificationManagerActivity;
import com.lorvaria.cleaner.wechat.activity.WechatCleanActivity;
import com.lorvaria.cleaner.wechat.activity.WechatFileListActivity;

/**
 * Opens the app's screens. The context is often the application's or a receiver's, so every start
 * adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 */
public class PageNavigator {
    public static final String FEATURE_JUNK_CLEAN = "垃圾清理";
    public static final String FEATURE_BOOST = "手机加速";
    public static final String FEATURE_APP_MANAGER = "应用管理";
    public static final String FEATURE_NOTIFICATION_MANAGER = "通知栏管理";
    public static final String FEATURE_PHOTO_CLEAN = "相册瘦身";
    public static final String FEATURE_WECHAT_CLEAN = "微信专清";

    /** Opens a feature by its (displayed) name. */
    public static boolean open(Context context, String featureName) {
        // Matching is exact string equality against the constants above; null or any other name
        // opens nothing and returns false.
        if (FEATURE_JUNK_CLEAN.equals(featureName)) {
            // The feature name doubles as the source: it is recorded as the open entrance and
            // passed in the "source" extra.
            return openJunkClean(context, featureName);
        } else if (FEATURE_BOOST.equals(featureName)) {
            return openBoost(context);
        } else if (FEATURE_APP_MANAGER.equals(featureName)) {
            return openAppManager(context);
        } else if (FEATURE_NOTIFICATION_MANAGER.equals(featureName)) {
            return openNotificationManager(context);
        } else if (FEATURE_PHOTO_CLEAN.equals(featureName)) {
            return openPhotoClean(context);
        } else if (FEATURE_WECHAT_CLEAN.equals(featureName)) {
            return start(context, new Intent(context, WechatCleanActivity.class));
        }
        return false;
    }

    public static boolean openJunkClean(Context context, String source) {
        // Recorded before the start, so trackScanStart on the new page sends this source as
        // open_entrance.
        StatisticsUtils.trackEntrance(source);
        Intent intent = new Intent(context, JunkCleanActivity.class);
        intent.putExtra("source", source);
        return start(context, intent);
    }

    public static boolean openBoost(Context context) {
        return start(context, new Intent(context, BoostActivity.class));
    }

    public static boolean openPhoneBoost(Context context) {
        return openBoost(context);
    }

    public static boolean openCpuPage(Context context) {
        return start(context, new Intent(context, CpuActivity.class));
    }

    public static boolean openAppManager(Context context) {
        return start(context, new Intent(context, AppManagerActivity.class));
    }

    public static boolean openNotificationManager(Context context) {
        return start(context, new Intent(context, NotificationManagerActivity.class));
    }

    public static boolean openPhotoClean(Context context) {
        return start(context, new Intent(context, PhotoCleanActivity.class));
    }

    /**
     * Takes an Activity, so start adds no new-task flag and the page joins the caller's task.
     */
    public static boolean openWechatFileList(Activity activity, int type) {
        Intent intent = new Intent(activity, WechatFileListActivity.class);
        intent.putExtra("type", type);
        return start(activity, intent);
    }

    /** The sign-in page is HomeActivity's tab with that index (its "tab" extra). */
    public static boolean openSign(Context context, int tab) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("tab", tab);
        // CLEAR_TOP finishes activities above an existing HomeActivity, and SINGLE_TOP hands this
        // intent to that instance instead of creating a new one. That way the tab extra reaches
        // the running home screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return start(context, intent);
    }

    public static boolean gotoFeedback(Context context) {
        return start(context, new Intent(context, FeedbackActivity.class));
    }

    /** The store page of this app. */
    public static boolean gotoRate(Activity activity) {
        // once the store page is opened the user is not asked to rate again
        SettingsUtils.setRateFlag(activity, true);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // The market scheme needs a store app to handle it; when start returns false, the same
        // page is tried through the web address.
        if (start(activity, intent)) {
            return true;
        }
        return start(activity, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }

    /** The system's app-details page, where the user stops the app. */
    public static boolean forceStop(Context context, String packageName) {
        return openAppDetails(context, packageName);
    }

    public static boolean openAppDetails(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        return start(context, intent);
    }

    public static boolean start(Context context, Intent intent) {
        // The flag is added to the caller's intent object itself, so reusing that intent later
        // keeps the flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.log("PageNavigator", "cannot open " + intent + ": " + e);
            return false;
        }
    }
}
