/*
 * Scans run one at a time on a private single-thread executor. Blocks, cleared records and reads
 * can come from any thread, so the app map and the cleared list share the map's lock. Blocked
 * packages and the cleaning switch live in preferences and are read fresh on every query. The app
 * map and the cleared records exist in memory only. Until a scan finishes, the map holds only apps
 * seen through cleared notifications.
 */
package com.lorvaria.cleaner.notificationListen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.appmanager.data.NotificationAppInfo;
import com.lorvaria.cleaner.base.manager.BaseCleanerManager;
import com.lorvaria.cleaner.notificationListen.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The notification manager's store: the apps whose notifications can be blocked, which of them are
 * blocked, and the notifications the listener service cleared. NotificationFilter is the listener
 * service's view of this same store.
 * Handlers added with addHandler get {@link #MSG_SCAN_FINISHED} after a scan and
 * {@link #MSG_APP_LIST_CHANGED} when a block or a cleared notification changes the list. The
 * listener service's handler gets {@link #MSG_APP_BLOCKED}, {@link #MSG_CLEAN_ENABLED} and
 * {@link #MSG_CLEAN_REQUEST}, each of which makes it clear the blocked apps' notifications.
 */
public class NotificationListenManager extends BaseCleanerManager {
    public static final int MSG_SCAN_FINISHED = 20101;
    public static final int MSG_APP_LIST_CHANGED = 20601;
    public static final int MSG_APP_BLOCKED = 60104;
    public static final int MSG_CLEAN_ENABLED = 60105;
    public static final int MSG_CLEAN_REQUEST = 60200;

    public static final String SUMMARY_TAG = "notification_listen_manager_tag";
    private static final String CHANNEL_ID = "notification_listen";
    private static final String KEY_BLOCKED = "blocked_packages";
    private static final String KEY_CLEAN_ENABLED = "notification_clean_enabled";

    private static NotificationListenManager instance;

    private final Context context;
    /**
     * One thread, so scans run in order and never overlap; a startScan queued behind
     * startFirstScan finds scanned set and only resends the list.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Keyed by package name, and its insertion order is the order the screen lists. Its monitor
     * also guards cleanedNotifications.
     */
    private final Map<String, NotificationAppInfo> apps = new LinkedHashMap<>();
    private final List<Bundle> cleanedNotifications = new ArrayList<>();
    /**
     * Written from the service side and read from the executor and other callers, hence volatile.
     */
    private volatile Handler serviceHandler;
    private volatile boolean scanned;

    private NotificationListenManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NotificationListenManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationListenManager(context);
        }
        return instance;
    }

    /** Lists the installed user apps from scratch. */
    public void startFirstScan() {
        // Always rescans, even after a scan has already run.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                scanApps();
            }
        });
    }

    /** Sends the list again, scanning first if no scan has run yet. */
    public void startScan() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!scanned) {
                    scanApps();
                } else {
                    sendToHandlers(MSG_SCAN_FINISHED);
                }
            }
        });
    }

    private void scanApps() {
        PackageManager pm = context.getPackageManager();
        Set<String> blocked = getBlockedPackages();
        // Fetched before the lock is taken, so the slow package query does not block readers of
        // the map.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        synchronized (apps) {
            // The copy of the old entries carries each app's cleared count into its new entry.
            Map<String, NotificationAppInfo> old = new LinkedHashMap<>(apps);
            apps.clear();
            for (PackageInfo info : packages) {
                ApplicationInfo ai = info.applicationInfo;
                if (ai == null || (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        || context.getPackageName().equals(info.packageName)) {
                    continue;
                }
                NotificationAppInfo previous = old.get(info.packageName);
                // The hidden flag comes from the stored blocked set, not from the old entry, so
                // the preferences win over the in-memory state.
                apps.put(info.packageName, new NotificationAppInfo(info.packageName,
                        String.valueOf(pm.getApplicationLabel(ai)), blocked.contains(info.packageName),
                        previous == null ? 0 : previous.getNotificationCount()));
            }
            // Apps that only show up through cleared notifications stay listed.
            for (NotificationAppInfo previous : old.values()) {
                // Example: a system app with 2 cleared notifications is dropped by the filter
                // above and put back here with its count of 2; an app with count 0 is not put
                // back.
                if (!apps.containsKey(previous.getPackageName()) && previous.getNotificationCount() > 0) {
                    apps.put(previous.getPackageName(), previous);
                }
            }
        }
        scanned = true;
        sendToHandlers(MSG_SCAN_FINISHED);
        // Every scan also asks the service to clear the blocked apps' notifications now.
        sendToService(MSG_CLEAN_REQUEST);
    }

    public ArrayList<NotificationAppInfo> getAppList() {
        synchronized (apps) {
            // Returns a new list, but its entries are the same objects that setBlocked and
            // addCleanedNotification change.
            return new ArrayList<>(apps.values());
        }
    }

    /** Blocks (hides) or unblocks an app's notifications. */
    public void setBlocked(String packageName, boolean blocked) {
        // Works on a copy, as the set SharedPreferences returns must not be changed in place.
        Set<String> set = new HashSet<>(getBlockedPackages());
        if (blocked) {
            set.add(packageName);
        } else {
            set.remove(packageName);
        }
        // apply updates the in-memory preferences at once, so isBlocked sees the change
        // immediately; the disk write follows later.
        PreferenceHelper.getPreferences(context).edit().putStringSet(KEY_BLOCKED, set).apply();
        synchronized (apps) {
            NotificationAppInfo info = apps.get(packageName);
            // A package not yet in the map is still saved, and a later scan picks up its state.
            if (info != null) {
                info.setHidden(blocked);
            }
        }
        sendToHandlers(MSG_APP_LIST_CHANGED);
        // Only blocking asks the service to clear anything.
        if (blocked) {
            sendToService(MSG_APP_BLOCKED);
        }
    }

    public boolean isBlocked(String packageName) {
        return getBlockedPackages().contains(packageName);
    }

    private Set<String> getBlockedPackages() {
        SharedPreferences prefs = PreferenceHelper.getPreferences(context);
        return prefs.getStringSet(KEY_BLOCKED, new HashSet<String>());
    }

    public boolean isCleanEnabled() {
        // Cleaning is on until the user switches it off.
        return PreferenceHelper.getBoolean(context, KEY_CLEAN_ENABLED, true);
    }

    public void setCleanEnabled(boolean enabled) {
        PreferenceHelper.putBoolean(context, KEY_CLEAN_ENABLED, enabled);
        // Only switching on wakes the service; switching off just changes what isNeedCancel
        // answers.
        if (enabled) {
            sendToService(MSG_CLEAN_ENABLED);
        }
    }

    /** True when notifications of this package are to be cleared now. */
    public boolean isNeedCancel(String packageName) {
        // This app's own package is excluded, so the summary notification this class posts is
        // never one to clear.
        return packageName != null && !context.getPackageName().equals(packageName)
                && isCleanEnabled() && isBlocked(packageName);
    }

    /** Records a notification the listener service clears and updates the summary notification. */
    public void addCleanedNotification(String packageName, StatusBarNotification notification) {
        Bundle record = new Bundle();
        record.putString("packageName", packageName);
        record.putLong("postTime", notification.getPostTime());
        Bundle extras = notification.getNotification().extras;
        // With no extras the record has no title or text keys, and getString returns null for
        // them.
        if (extras != null) {
            CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
            record.putString("title", title == null ? null : title.toString());
            record.putString("text", text == null ? null : text.toString());
        }
        int total;
        synchronized (apps) {
            cleanedNotifications.add(record);
            // The total is taken inside the lock, so the summary counts this record. Example: the
            // third record gives a summary showing 3.
            total = cleanedNotifications.size();
            NotificationAppInfo info = apps.get(packageName);
            // A package the scan skipped or has not seen yet, such as a system app or any app
            // before the first scan, gets an entry marked hidden with count 0, which is then
            // counted up to 1.
            if (info == null) {
                info = new NotificationAppInfo(packageName, labelOf(packageName), true, 0);
                apps.put(packageName, info);
            }
            info.setNotificationCount(info.getNotificationCount() + 1);
        }
        showSummary(total);
        sendToHandlers(MSG_APP_LIST_CHANGED);
    }

    /** The cleared notifications, oldest first: Bundles with packageName, title, text, postTime. */
    public List<Bundle> getCleanedNotifications() {
        synchronized (apps) {
            return new ArrayList<>(cleanedNotifications);
        }
    }

    /** Forgets the cleared notifications and removes the summary notification. */
    public void clearCleanedNotifications() {
        // Counts go to 0. Entries that exist only because of cleared notifications stay until the
        // next scan, which drops them because their count is now 0.
        synchronized (apps) {
            cleanedNotifications.clear();
            for (NotificationAppInfo info : apps.values()) {
                info.setNotificationCount(0);
            }
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same tag and id 0 as showSummary, so this removes that one notification.
        nm.cancel(SUMMARY_TAG, 0);
        sendToHandlers(MSG_APP_LIST_CHANGED);
    }

    /** The listener service's handler (NotificationFilter.setHandler). */
    void setServiceHandler(Handler handler) {
        serviceHandler = handler;
    }

    private void sendToService(int what) {
        // Reads the volatile field once, so the null check and the send use the same handler.
        Handler handler = serviceHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    private void sendToHandlers(int what) {
        Message message = new Message();
        message.what = what;
        notifyHandlers(message);
    }

    /**
     * Falls back to the package name when the package is not installed.
     */
    private String labelOf(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    private void showSummary(int total) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26 on; creating one with an existing id does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通知栏管理",
                    NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(context, NotificationManagerActivity.class);
        // Starting an activity from a non-activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification summary = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle("已为你拦截" + total + "条通知")
                .setContentText("点击查看被拦截的通知")
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .build();
        // The same tag and id are used for every update, so the summary is replaced in place and,
        // with setOnlyAlertOnce, alerts only the first time.
        nm.notify(SUMMARY_TAG, 0, summary);
    }
}
