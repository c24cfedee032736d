/*
 * A process-wide singleton runs each scan on one background thread, so scans never overlap and
 * lastScan is only touched there. A scan lists the installed packages and looks up each package
 * from the previous scan to find removed ones. It then replaces lastScan and posts the removed
 * list, if any, followed by the full list to every registered handler. The ignore list is a string
 * set in private shared preferences, rewritten whole on each change.
 */
package com.lorvaria.cleaner.appmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.lorvaria.cleaner.appmanager.data.AppInfo;
import com.lorvaria.cleaner.bean.CleanerPackageStats;
import com.lorvaria.cleaner.utils.PackageCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans the installed apps on a background thread and tells the registered handlers:
 * {@link #MSG_SCAN_FINISHED} with an ArrayList of {@link AppInfo} (each handler gets its own copy),
 * and, before it, {@link #MSG_APPS_REMOVED} with the apps of the previous scan that are no longer
 * installed. Also keeps the ignore list (apps that boost and junk clean leave alone).
 */
public class AppManager {
    public static final int MSG_SCAN_FINISHED = 20101;
    public static final int MSG_APPS_REMOVED = 20601;

    private static final String PREFS = "app_manager";
    private static final String KEY_IGNORE_LIST = "ignore_list";

    private static AppManager instance;

    private final Context context;
    /**
     * Copy-on-write, so a scan can iterate the handlers while the UI thread registers or removes
     * them.
     */
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    /**
     * A single thread, so queued scans run one after another in call order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Apps of the last scan, by package name; touched only on the scan thread. */
    private final Map<String, AppInfo> lastScan = new LinkedHashMap<>();

    private AppManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppManager getInstance(Context context) {
        // The first caller's application context is kept for the life of the process.
        if (instance == null) {
            instance = new AppManager(context);
        }
        return instance;
    }

    public void registerHandler(Handler handler) {
        // Null handlers and handlers already registered are ignored, so each handler receives a
        // message once.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void unregisterHandler(Handler handler) {
        handlers.remove(handler);
    }

    /** includeSystem: also list the system apps. */
    public void scanApps(final boolean includeSystem) {
        executor.execute(() -> {
            ArrayList<AppInfo> apps = queryApps(includeSystem);
            PackageManager pm = context.getPackageManager();
            ArrayList<AppInfo> removed = new ArrayList<>();
            // Every package of the previous scan is looked up again, and NameNotFoundException
            // marks it as removed. On the first scan lastScan is empty, so nothing is reported
            // removed.
            for (AppInfo old : lastScan.values()) {
                try {
                    pm.getApplicationInfo(old.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    removed.add(old);
                }
            }
            // lastScan is replaced only after the removed list has been built from it.
            lastScan.clear();
            for (AppInfo app : apps) {
                lastScan.put(app.getPackageName(), app);
            }
            // Removed is posted before finished from the same thread, so a handler receives the
            // two in that order.
            if (!removed.isEmpty()) {
                send(MSG_APPS_REMOVED, removed);
            }
            send(MSG_SCAN_FINISHED, apps);
        });
    }

    private void send(int what, ArrayList<AppInfo> list) {
        for (Handler handler : handlers) {
            // Each handler gets a fresh ArrayList, so one receiver changing its list does not
            // affect another; the AppInfo objects inside are shared.
            Message.obtain(handler, what, new ArrayList<>(list)).sendToTarget();
        }
    }

    private ArrayList<AppInfo> queryApps(boolean includeSystem) {
        PackageManager pm = context.getPackageManager();
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo ai = info.applicationInfo;
            // Skips entries without application info, and this app itself.
            if (ai == null || info.packageName.equals(context.getPackageName())) {
                continue;
            }
            // Updated system apps count as system too, so they are hidden unless includeSystem is
            // set.
            boolean system = (ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
            if (system && !includeSystem) {
                continue;
            }
            apps.add(new AppInfo(info.packageName, String.valueOf(ai.loadLabel(pm)), ai.loadIcon(pm),
                    sizeOf(ai), system));
        }
        return apps;
    }

    private long sizeOf(ApplicationInfo ai) {
        CleanerPackageStats stats = PackageCacheUtils.getStats(context, ai.packageName);
        if (stats != null) {
            // The sum of the reported sizes; for example, 10 MB code, 4 MB data and 1 MB cache
            // give 15 MB.
            return stats.codeSize + stats.dataSize + stats.cacheSize;
        }
        // no usage access or unknown package: fall back to the APK
        return ai.sourceDir == null ? 0 : new File(ai.sourceDir).length();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void addToIgnoreList(String packageName) {
        // The read copy is edited and a whole new set is stored. Being synchronized, two
        // concurrent edits cannot both start from the same old set and drop one change.
        Set<String> ignored = new HashSet<>(getIgnoreList());
        ignored.add(packageName);
        prefs().edit().putStringSet(KEY_IGNORE_LIST, ignored).apply();
    }

    public synchronized void removeFromIgnoreList(String packageName) {
        Set<String> ignored = new HashSet<>(getIgnoreList());
        ignored.remove(packageName);
        prefs().edit().putStringSet(KEY_IGNORE_LIST, ignored).apply();
    }

    /** The junk clean's memory white list is the ignore list. */
    public void addToWhiteList(String packageName) {
        addToIgnoreList(packageName);
    }

    public synchronized Set<String> getIgnoreList() {
        // Returns a copy that callers may change. With nothing stored, it is empty.
        return new HashSet<>(prefs().getStringSet(KEY_IGNORE_LIST, new HashSet<>()));
    }

    public boolean isIgnored(String packageName) {
        // Reads preferences on every call.
        return getIgnoreList().contains(packageName);
    }
}
