/*
 * A mutable record per app for the notification manager. The package and name are fixed. The
 * hidden flag and cleared count are updated in place as the user blocks apps or as notifications
 * are cleared.
 */
package com.lorvaria.cleaner.appmanager.data;

/**
 * One app in the notification manager: whether its notifications are hidden (blocked, so the
 * listener service clears them) and how many of them have been cleared.
 */
public class NotificationAppInfo {
    private final String packageName;
    private final String appName;
    private boolean hidden;
    private int notificationCount;

    public NotificationAppInfo(String packageName, String appName, boolean hidden, int notificationCount) {
        this.packageName = packageName;
        this.appName = appName;
        this.hidden = hidden;
        this.notificationCount = notificationCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    /** True when the user blocked this app's notifications. */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Changes only this object; nothing here stores the choice.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Notifications of this app cleared since the records were last emptied. */
    public int getNotificationCount() {
        return notificationCount;
    }

    /**
     * No range is enforced here; the count is whatever the caller sets.
     */
    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }
}
