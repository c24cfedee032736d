/*
 * Sets up the process: stores the instance for static access, resets the login flag, configures
 * utilities, image loading and the scene SDK, then builds the permanent notification and records
 * the launch. refreshPermanentNotification fills the notification's three slots from memory info,
 * the saved junk size and the login flag. setLogin calls it so the sign-in slot follows login
 * changes. The static instance and login fields are shared by every caller of the static getters.
 */
package com.lorvaria.cleaner.main;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.lorvaria.cleaner.image.IconImageDownloader;
import com.lorvaria.cleaner.notification.NotificationItem;
import com.lorvaria.cleaner.notification.XMNotificationManager;
import com.lorvaria.cleaner.utils.AppInfoUtils;
import com.lorvaria.cleaner.utils.SettingsUtils;
import com.lorvaria.cleaner.utils.SizeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obraren.sceneadsdk.config.SceneSdkConfig;
import com.obraren.sceneadsdk.config.SceneSdkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the app context and the login state, and sets up what the app's code
 * assumes is ready (Universal-Image-Loader, the scene SDK's config).
 */
public class CleanerApplication extends Application {
    private static CleanerApplication instance;
    /**
     * Held only in memory, so each new process starts logged out until setLogin(true).
     */
    private static boolean login;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        login = false;
        com.blankj.utilcode.util.Utils.init(this);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Destroying an already initialised loader first makes this configuration, with
        // IconImageDownloader, the one in use.
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(new ImageLoaderConfiguration.Builder(this).imageDownloader(new IconImageDownloader(this)).build());
        SceneSdkConfig config = new SceneSdkConfig();
        config.setChannel(AppInfoUtils.getChannel(this));
        config.setNovelAppKey(getString(com.obraren.sceneadsdk.R.string.scenesdk_novel_app_key))
                .setTuiaAppKey(getString(com.obraren.sceneadsdk.R.string.scenesdk_tuia_app_key))
                .setWxAppId(getString(com.obraren.sceneadsdk.R.string.scenesdk_wx_app_id));
        // The notification views go into the config before applyConfig, and the notification is
        // refreshed only after that.
        config.setNotificationViews(XMNotificationManager.createPermanentNotificationViews(this));
        SceneSdkManager.applyConfig(this, config);
        refreshPermanentNotification();
        SettingsUtils.increaseLaunchCount(this);
        com.lorvaria.cleaner.version.VersionManager.getInstance(this).checkVersion();
    }

    /** The permanent notification's slots from the app's state: junk to clean, memory in use, sign-in. */
    public void refreshPermanentNotification() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        // Percent of memory in use, truncated: with 3 GB total and 1 GB available, 2 × 100 / 3
        // gives 66. A zero total gives 0 instead of dividing by zero.
        int usedPercent = memory.totalMem > 0 ? (int) ((memory.totalMem - memory.availMem) * 100 / memory.totalMem) : 0;
        List<NotificationItem> items = new ArrayList<>();
        long junkSize = SettingsUtils.getJunkSize(this);
        // A saved junk size takes precedence; otherwise the saved need-clean flag picks between
        // the suggest-cleaning text and the clean-phone text.
        items.add(slot(NotificationItem.NotificationType.TYPE_CLEAN, "垃圾清理", junkSize > 0 ? "发现垃圾" + SizeFormatter.formatSize(junkSize)
                : SettingsUtils.isNeedJunkClean(this) ? "发现垃圾，建议清理" : "手机很干净"));
        items.add(slot(NotificationItem.NotificationType.TYPE_BOOST, "手机加速", "内存已用" + usedPercent + "%"));
        // This text depends on the login flag, which is why setLogin refreshes the notification.
        items.add(slot(NotificationItem.NotificationType.TYPE_SIGN, "每日签到", isLogin() ? "签到领金币" : "登录签到领金币"));
        XMNotificationManager.updatePermanentNotification(items);
    }

    private static NotificationItem slot(int type, String title, String content) {
        NotificationItem item = new NotificationItem();
        item.setType(type);
        item.setTitle(title);
        item.setContent(content);
        return item;
    }

    public static Context getAppContext() {
        // Null until onCreate has run.
        return instance == null ? null : instance.getApplicationContext();
    }

    public static CleanerApplication getInstance() {
        return instance;
    }

    public static void setLogin(boolean isLogin) {
        login = isLogin;
        // Skipped while no instance exists, but the flag is still set.
        if (instance != null) {
            instance.refreshPermanentNotification();
        }
    }

    public static boolean isLogin() {
        return login;
    }
}
