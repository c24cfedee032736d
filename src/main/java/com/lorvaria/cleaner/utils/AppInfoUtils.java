/*
 * Static helpers over PackageManager for this app and others: manifest meta-data, version name and
 * code, counting and filtering user apps, and starting activities and the APK installer through
 * PageNavigator. Lookups that fail return empty values ("", 0, null or false) rather than throwing
 * NameNotFoundException.
 */
package com.lorvaria.cleaner.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.lorvaria.cleaner.appmanager.data.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * App and package information.
 */
public class AppInfoUtils {
    /** Application meta-data naming the install channel and the source (download) URL. */
    public static final String META_CHANNEL = "CHANNEL";
    public static final String META_SOURCE_URL = "SOURCE_URL";

    /**
     * Returns null when the meta-data entry is missing.
     */
    public static String getChannel(Context context) {
        return getMetaData(context, META_CHANNEL);
    }

    /**
     * Maps a missing entry to "" so callers can build strings from it.
     */
    public static String getSourceUrl(Context context) {
        String url = getMetaData(context, META_SOURCE_URL);
        return url == null ? "" : url;
    }

    /**
     * Reads this app's own manifest meta-data and turns any value type into text, so an integer
     * entry 12 comes back as "12". Returns null when the key is absent, the bundle is missing or
     * the package lookup fails.
     */
    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(key) != null) {
                return String.valueOf(meta.get(key));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    public static String getVersionName(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // A package that is missing or has no version name gives "".
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // Uses the int versionCode field; a missing package gives 0, which UpdateChecker would
            // then send as the version.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /** Apps the user installed (not system apps). */
    public static int getAppCount(Context context) {
        int count = 0;
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            // Counts only apps without FLAG_SYSTEM; updated system apps keep that flag and so are
            // not counted.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                count++;
            }
        }
        return count;
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        return PageNavigator.start(context, intent);
    }

    /** Keeps the apps a user may remove: drops this app and system apps (in place). */
    public static void filterAppList(ArrayList<AppInfo> appList) {
        if (appList == null) {
            return;
        }
        Context context = com.lorvaria.cleaner.main.CleanerApplication.getAppContext();
        String self = context == null ? null : context.getPackageName();
        // Removes through the iterator, because removing from the list while looping over it would
        // throw ConcurrentModificationException. Null entries are dropped too, and when no app
        // context exists, self is null and this app is kept.
        for (Iterator<AppInfo> it = appList.iterator(); it.hasNext(); ) {
            AppInfo info = it.next();
            if (info == null || info.isSystem() || info.getPackageName().equals(self)) {
                it.remove();
            }
        }
    }

    /** Opens the system installer for the APK at path (through the app's FileProvider). */
    public static boolean installApk(Context context, String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        try {
            // The authority is the package name plus ".fileprovider". getUriForFile throws
            // IllegalArgumentException when the file is not under a path that provider shares, and
            // then a plain file URI is used without the read grant.
            uri = androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            // The result is whatever PageNavigator returns; an installer activity that cannot be
            // found gives false.
            return PageNavigator.start(context, intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
