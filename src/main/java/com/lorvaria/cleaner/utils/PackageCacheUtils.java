/*
 * Fetches one package's code, data and cache byte counts for the current user on the primary
 * volume. It gives them either as a return value or through a listener, and queryCache is a
 * synchronous wrapper that turns getStats' null into onError.
 */
package com.lorvaria.cleaner.utils;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;

import com.lorvaria.cleaner.bean.CleanerPackageStats;

/**
 * Reads a package's code, data and cache sizes from the platform's storage stats.
 */
public class PackageCacheUtils {

    public interface CacheListener {
        void onResult(CleanerPackageStats stats, boolean succeeded);

        void onError();
    }

    /** Queries the package now and reports to the listener on the calling thread. */
    public static void queryCache(Context context, String packageName, CacheListener listener) {
        CleanerPackageStats stats = getStats(context, packageName);
        // Null covers both a platform below Android O and a failed query, so the listener cannot
        // tell them apart. onResult is only ever called with true.
        if (stats == null) {
            listener.onError();
        } else {
            listener.onResult(stats, true);
        }
    }

    /** The package's sizes, or null when they cannot be read. */
    public static CleanerPackageStats getStats(Context context, String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        try {
            StorageStatsManager manager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            // Throws when the package is unknown or the app lacks the usage-access permission this
            // query needs for other packages. The catch below turns any such failure into null.
            StorageStats storageStats = manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle());
            CleanerPackageStats stats = new CleanerPackageStats(packageName);
            stats.codeSize = storageStats.getAppBytes();
            stats.dataSize = storageStats.getDataBytes();
            stats.cacheSize = storageStats.getCacheBytes();
            return stats;
        } catch (Exception e) {
            return null;
        }
    }
}
