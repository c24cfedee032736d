// Stand-in for the app-lock module com.fafa.* (an outside module that no registry serves): a small
// working replacement. Lists the launchable apps with their lock state, saved in preferences.
package com.fafa.home.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.fafa.global.AppLockCallBackManager;
import com.fafa.home.model.entity.AppLockInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppLockDataManager {
    /** The list is loaded. */
    public static final int STATE_READY = 0;

    private static final String PREFS = "app_lock";
    private static final String KEY_LOCKED = "locked_packages";

    private static AppLockDataManager instance;

    private final Context context;
    private final List<AppLockInfo> apps = new ArrayList<>();

    private AppLockDataManager(Context context) {
        this.context = context.getApplicationContext();
        load();
    }

    public static synchronized AppLockDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockDataManager(context);
        }
        return instance;
    }

    public int getState() {
        return STATE_READY;
    }

    public synchronized List<AppLockInfo> getAppList() {
        return new ArrayList<>(apps);
    }

    /** Reads the installed apps again and tells the listeners. */
    public void reload() {
        load();
        AppLockCallBackManager.getInstance().post(AppLockCallBackManager.MSG_APP_LIST_CHANGED);
    }

    public void setLocked(String packageName, boolean locked) {
        Set<String> saved = lockedPackages();
        if (locked) {
            saved.add(packageName);
        } else {
            saved.remove(packageName);
        }
        prefs().edit().putStringSet(KEY_LOCKED, saved).apply();
        synchronized (this) {
            for (AppLockInfo info : apps) {
                if (info.getPackageName().equals(packageName)) {
                    info.setLocked(locked);
                }
            }
        }
        AppLockCallBackManager.getInstance().post(AppLockCallBackManager.MSG_APP_LIST_CHANGED);
    }

    private synchronized void load() {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> locked = lockedPackages();
        Map<String, AppLockInfo> byPackage = new LinkedHashMap<>();
        for (ResolveInfo ri : pm.queryIntentActivities(launcher, 0)) {
            String pkg = ri.activityInfo.packageName;
            if (pkg.equals(context.getPackageName()) || byPackage.containsKey(pkg)) {
                continue;
            }
            byPackage.put(pkg, new AppLockInfo(pkg, String.valueOf(ri.loadLabel(pm)), locked.contains(pkg)));
        }
        apps.clear();
        apps.addAll(byPackage.values());
    }

    private Set<String> lockedPackages() {
        return new HashSet<>(prefs().getStringSet(KEY_LOCKED, new HashSet<>()));
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
