/*
 * Stores the app's flags, counters, timestamps and tokens as typed key-value pairs, and each
 * getter supplies its own default for a key never written. Setters write with apply, so the next
 * read sees the new value at once while the disk write happens in the background. A null Context
 * falls back to the application context. Writes to the junk state and the boost time also ask the
 * application to redraw its permanent notification.
 */
package com.lorvaria.cleaner.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvaria.cleaner.main.CleanerApplication;

/**
 * The app's settings and flags, kept in one SharedPreferences file ("settings"). UserPrefs and the
 * context-free members here read the same file through CleanerApplication.getAppContext().
 */
public class SettingsUtils {
    /**
     * Public so other code can open the same file by name; a different name would not see any of
     * the values already saved.
     */
    public static final String PREFS_NAME = "settings";

    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_PERMISSION_GRANTED = "permission_granted";
    private static final String KEY_SPECIAL_CHANNEL = "special_channel";
    private static final String KEY_NEW_INSTALL = "new_install";
    private static final String KEY_XM_IS_FIRST_DAY = "xm_is_first_day";
    private static final String KEY_SHOW_AD = "show_ad";
    private static final String KEY_EXTRA_TABS = "extra_tabs_enabled";
    private static final String KEY_RECOMMEND_TYPE = "recommend_type";
    private static final String KEY_NEW_USER_GUIDE = "new_user_guide";
    private static final String KEY_HOME_FRAGMENT = "home_fragment_enabled";
    private static final String KEY_MONEY_FLOAT_COUNT = "money_float_show_count";
    private static final String KEY_SCREEN_ON_BOOST = "screen_on_boost";
    private static final String KEY_SCREEN_OFF_BOOST = "screen_off_boost";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_BOOST_FLAG = "boost_flag";
    private static final String KEY_BOOST_CLEANED_TIME = "boost_cleaned_time";
    private static final String KEY_RATE_FLAG = "rate_flag";
    private static final String KEY_CANCEL_COUNT = "rate_cancel_count";
    private static final String KEY_CANCEL_TIME = "rate_cancel_time";
    private static final String KEY_NEED_JUNK_CLEAN = "need_junk_clean";
    private static final String KEY_JUNK_SIZE = "junk_size";
    private static final String KEY_WECHAT_CLEAN_SIZE = "wechat_last_clean_size";
    private static final String KEY_WECHAT_CLEAN_TIME = "wechat_last_clean_time";
    private static final String KEY_AB_TEST = "ab_test";
    private static final String KEY_AB_TAGS = "ab_tags";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_DISTINCT_ID = "distinct_id";

    public static SharedPreferences getPrefs(Context context) {
        // Callers without a context still reach the same file, as long as the application context
        // has been set.
        Context ctx = context != null ? context : CleanerApplication.getAppContext();
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * For the context-free members; it works only once CleanerApplication.getAppContext() returns
     * a non-null context.
     */
    private static SharedPreferences prefs() {
        return getPrefs(CleanerApplication.getAppContext());
    }

    // ---- start-up ----
    public static boolean isFirstLaunch(Context context) {
        // Defaults to true, so a fresh install reads as a first launch until
        // setFirstLaunch(context, false) is stored.
        return getPrefs(context).getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public static void setFirstLaunch(Context context, boolean firstLaunch) {
        getPrefs(context).edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }

    public static void setPermissionGranted(Context context, boolean granted) {
        getPrefs(context).edit().putBoolean(KEY_PERMISSION_GRANTED, granted).apply();
    }

    public static boolean isPermissionGranted(Context context) {
        // False until setPermissionGranted(context, true) has been stored.
        return getPrefs(context).getBoolean(KEY_PERMISSION_GRANTED, false);
    }

    /**
     * The channel, new-install and first-day flags below all default to false and are only stored
     * and returned here. The first-day flag also feeds isGuideDialogMode.
     */
    public static void setSpecialChannel(Context context, boolean special) {
        getPrefs(context).edit().putBoolean(KEY_SPECIAL_CHANNEL, special).apply();
    }

    public static boolean isSpecialChannel(Context context) {
        return getPrefs(context).getBoolean(KEY_SPECIAL_CHANNEL, false);
    }

    public static void setNewInstall(Context context, boolean newInstall) {
        getPrefs(context).edit().putBoolean(KEY_NEW_INSTALL, newInstall).apply();
    }

    public static boolean isNewInstall(Context context) {
        return getPrefs(context).getBoolean(KEY_NEW_INSTALL, false);
    }

    public static void setXmIsFirstDay(Context context, boolean firstDay) {
        getPrefs(context).edit().putBoolean(KEY_XM_IS_FIRST_DAY, firstDay).apply();
    }

    public static boolean isXmFirstDay(Context context) {
        return getPrefs(context).getBoolean(KEY_XM_IS_FIRST_DAY, false);
    }

    /** The tab audit status: ads and the extra (sign-in and news) tabs are shown only when it allows them. */
    public static void setShowAd(Context context, boolean showAd) {
        getPrefs(context).edit().putBoolean(KEY_SHOW_AD, showAd).apply();
    }

    public static boolean isShowAd(Context context) {
        // Defaults to false, so the extra tabs, the guide dialog and the withdraw entry all stay
        // off until the audit status is saved as true.
        return getPrefs(context).getBoolean(KEY_SHOW_AD, false);
    }

    public static boolean isExtraTabsEnabled(Context context) {
        // Both must hold: with show_ad false the tabs stay hidden whatever the user's switch says,
        // and the switch itself defaults to on.
        return isShowAd(context) && getPrefs(context).getBoolean(KEY_EXTRA_TABS, true);
    }

    /** The user's switch on the settings page; the tabs show only where the audit status allows them too. */
    public static void setExtraTabsEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(KEY_EXTRA_TABS, enabled).apply();
    }

    public static void setAbTest(Context context, int adTest, String tags) {
        // The value and the tags go into one editor, so the two are applied together.
        getPrefs(context).edit().putInt(KEY_AB_TEST, adTest).putString(KEY_AB_TAGS, tags).apply();
    }

    public static int getAbTest(Context context) {
        // 0 when no AB test value has been saved.
        return getPrefs(context).getInt(KEY_AB_TEST, 0);
    }

    public static String getAbTags(Context context) {
        return getPrefs(context).getString(KEY_AB_TAGS, "");
    }

    public static void setToken(Context context, String token, String distinctId) {
        // The token is always written; the distinct id only when one is given, so passing null
        // keeps the previous id.
        SharedPreferences.Editor editor = getPrefs(context).edit().putString(KEY_TOKEN, token);
        if (distinctId != null) {
            editor.putString(KEY_DISTINCT_ID, distinctId);
        }
        editor.apply();
    }

    public static String getToken(Context context) {
        // Falls back to the empty string when no token is saved, so it never returns null.
        return getPrefs(context).getString(KEY_TOKEN, "");
    }

    public static String getDistinctId(Context context) {
        return getPrefs(context).getString(KEY_DISTINCT_ID, "");
    }

    // ---- home ----
    public static int getRecommendType() {
        // Reads through the application context, unlike setRecommendType, but from the same file.
        return prefs().getInt(KEY_RECOMMEND_TYPE, 0);
    }

    public static void setRecommendType(Context context, int type) {
        getPrefs(context).edit().putInt(KEY_RECOMMEND_TYPE, type).apply();
    }

    public static boolean shouldShowNewUserGuide(Context context) {
        // Defaults to true, so the guide shows until setNewUserGuideEnabled(context, false) is
        // stored.
        return getPrefs(context).getBoolean(KEY_NEW_USER_GUIDE, true);
    }

    public static void setNewUserGuideEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(KEY_NEW_USER_GUIDE, enabled).apply();
    }

    /**
     * The new-user reward dialog (else the inline guide): on the user's first day, as the AB test's answer
     * says, where the tab audit status allows the money features (the dialog's button opens the welfare tab).
     */
    public static boolean isGuideDialogMode(Context context) {
        // Both flags must be true, and each defaults to false, so a fresh install gets false.
        return isShowAd(context) && isXmFirstDay(context);
    }

    public static boolean isHomeFragmentEnabled(Context context) {
        return getPrefs(context).getBoolean(KEY_HOME_FRAGMENT, true);
    }

    public static void setHomeFragmentEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(KEY_HOME_FRAGMENT, enabled).apply();
    }

    public static int getMoneyFloatShowCount(Context context) {
        // Starts at 0 and only grows through increaseMoneyFloatShowCount; nothing here resets it.
        return getPrefs(context).getInt(KEY_MONEY_FLOAT_COUNT, 0);
    }

    public static void increaseMoneyFloatShowCount(Context context) {
        SharedPreferences sp = getPrefs(context);
        // Reads the stored count (0 when absent) and writes it back plus one, so 2 becomes 3.
        sp.edit().putInt(KEY_MONEY_FLOAT_COUNT, sp.getInt(KEY_MONEY_FLOAT_COUNT, 0) + 1).apply();
    }

    // ---- auto boost ----
    public static boolean isScreenOnBoostEnabled(Context context) {
        // Both automatic boosts are off until they are turned on.
        return getPrefs(context).getBoolean(KEY_SCREEN_ON_BOOST, false);
    }

    public static void setScreenOnBoostEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(KEY_SCREEN_ON_BOOST, enabled).apply();
    }

    public static boolean isScreenOffBoostEnabled(Context context) {
        return getPrefs(context).getBoolean(KEY_SCREEN_OFF_BOOST, false);
    }

    public static void setScreenOffBoostEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(KEY_SCREEN_OFF_BOOST, enabled).apply();
    }

    // ---- profile ----
    /** The withdraw entry is a money feature: it follows the tab audit status. */
    public static boolean hasWithdrawTask(Context context) {
        return isShowAd(context);
    }

    // ---- boost and rating ----
    public static int getLaunchCount() {
        return prefs().getInt(KEY_LAUNCH_COUNT, 0);
    }

    public static void increaseLaunchCount(Context context) {
        SharedPreferences sp = getPrefs(context);
        // Same read-then-write step as the money-float counter: 0 when absent, plus one per call.
        sp.edit().putInt(KEY_LAUNCH_COUNT, sp.getInt(KEY_LAUNCH_COUNT, 0) + 1).apply();
    }

    public static void setBoostFlag(Context context, boolean flag) {
        getPrefs(context).edit().putBoolean(KEY_BOOST_FLAG, flag).apply();
    }

    public static boolean getBoostFlag(Context context) {
        return getPrefs(context).getBoolean(KEY_BOOST_FLAG, true);
    }

    public static void markBoostCleaned() {
        // Stores the wall-clock time in milliseconds, then refreshes the notification so its boost
        // slot shows the new state.
        prefs().edit().putLong(KEY_BOOST_CLEANED_TIME, System.currentTimeMillis()).apply();
        refreshPermanentNotification();
    }

    public static long getBoostCleanedTime() {
        // 0 means no boost clean has been recorded yet.
        return prefs().getLong(KEY_BOOST_CLEANED_TIME, 0L);
    }

    public static boolean getRateFlag(Context context) {
        return getPrefs(context).getBoolean(KEY_RATE_FLAG, false);
    }

    public static void setRateFlag(Context context, boolean rated) {
        getPrefs(context).edit().putBoolean(KEY_RATE_FLAG, rated).apply();
    }

    /**
     * The rate_cancel count and time are only saved and returned here, both defaulting to 0.
     */
    public static int getCancelCount(Context context) {
        return getPrefs(context).getInt(KEY_CANCEL_COUNT, 0);
    }

    public static void setCancelCount(Context context, int count) {
        getPrefs(context).edit().putInt(KEY_CANCEL_COUNT, count).apply();
    }

    public static long getCancelTime(Context context) {
        return getPrefs(context).getLong(KEY_CANCEL_TIME, 0L);
    }

    public static void setCancelTime(Context context, long time) {
        getPrefs(context).edit().putLong(KEY_CANCEL_TIME, time).apply();
    }

    // ---- junk and wechat ----
    public static void setNeedJunkClean(Context context, boolean need) {
        getPrefs(context).edit().putBoolean(KEY_NEED_JUNK_CLEAN, need).apply();
        // apply has already updated the in-memory value, so the refreshed notification reads the
        // new flag.
        refreshPermanentNotification();
    }

    /** The permanent notification's clean and boost slots show this state. */
    private static void refreshPermanentNotification() {
        // Skips the refresh while the application instance is not set, so the setters still store
        // their value.
        if (CleanerApplication.getInstance() != null) CleanerApplication.getInstance().refreshPermanentNotification();
    }

    public static boolean isNeedJunkClean(Context context) {
        // Defaults to true until setNeedJunkClean(context, false) is stored.
        return getPrefs(context).getBoolean(KEY_NEED_JUNK_CLEAN, true);
    }

    /** The junk the last scan found (0 after a clean); the permanent notification's clean slot shows it. */
    public static void setJunkSize(Context context, long size) {
        getPrefs(context).edit().putLong(KEY_JUNK_SIZE, size).apply();
        // The size is written before the refresh so the notification reads it.
        refreshPermanentNotification();
    }

    public static long getJunkSize(Context context) {
        return getPrefs(context).getLong(KEY_JUNK_SIZE, 0L);
    }

    public static long getWechatLastCleanSize(Context context) {
        // The WeChat clean's last size and time both default to 0 when nothing has been saved.
        return getPrefs(context).getLong(KEY_WECHAT_CLEAN_SIZE, 0L);
    }

    public static void setWechatLastCleanSize(Context context, long size) {
        getPrefs(context).edit().putLong(KEY_WECHAT_CLEAN_SIZE, size).apply();
    }

    public static long getWechatLastCleanTime(Context context) {
        return getPrefs(context).getLong(KEY_WECHAT_CLEAN_TIME, 0L);
    }

    public static void setWechatLastCleanTime(Context context, long time) {
        getPrefs(context).edit().putLong(KEY_WECHAT_CLEAN_TIME, time).apply();
    }
}
