/*
 * An immutable record of one scanned app, filled once by the constructor: package name, label,
 * icon, size in bytes, and whether it is a system app.
 */
package com.lorvaria.cleaner.appmanager.data;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the app manager scans it.
 */
public class AppInfo {
    private final String packageName;
    private final String appName;
    private final Drawable icon;
    private final long size;
    private final boolean system;

    public AppInfo(String packageName, String appName, Drawable icon, long size, boolean system) {
        this.packageName = packageName;
        this.appName = appName;
        this.icon = icon;
        this.size = size;
        this.system = system;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    /** Bytes: code, data and cache where the system reports them, else the APK file. */
    public long getSize() {
        return size;
    }

    /**
     * True for system apps and for updated system apps alike.
     */
    public boolean isSystem() {
        return system;
    }
}
