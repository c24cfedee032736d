/*
 * A thin facade for the listener service. Every call goes straight to the
 * NotificationListenManager singleton, so what the service reads and records is the same state the
 * manager screen shows.
 */
package com.lorvaria.cleaner.notificationListen;

import android.content.Context;
import android.os.Handler;
import android.service.notification.StatusBarNotification;

/**
 * What the listener service asks: is cleaning on, is a package blocked, record a cleared
 * notification. It reads and writes NotificationListenManager's store.
 */
public class NotificationFilter {

    private static NotificationFilter instance;

    private final NotificationListenManager manager;

    private NotificationFilter(Context context) {
        manager = NotificationListenManager.getInstance(context);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized NotificationFilter getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationFilter(context);
        }
        return instance;
    }

    /** The service's handler, which gets 60104, 60105 and 60200 to clear notifications now. */
    public void setHandler(Handler handler) {
        manager.setServiceHandler(handler);
    }

    public boolean isCleanEnabled() {
        return manager.isCleanEnabled();
    }

    /**
     * True only when cleaning is on, the package is blocked, and the package is not this app.
     */
    public boolean isNeedCancel(String packageName) {
        return manager.isNeedCancel(packageName);
    }

    public void addCleanedNotification(String packageName, StatusBarNotification notification) {
        manager.addCleanedNotification(packageName, notification);
    }
}
