/*
 * Reports whether at least one notification-related permission from a given list is enabled. It is
 * a lazily created singleton: callers set the names with setPermissionNames, then
 * hasEnabledPermission asks NotificationListenerUtils about each name and skips
 * "first_user_notification_manage" on KitKat and older.
 */
package com.lorvaria.cleaner.main;

import android.content.Context;
import android.os.Build;

import com.lorvaria.cleaner.notificationListen.utils.NotificationListenerUtils;

/**
 * 通知栏权限检测类
 */

public class NotificationPermissionChecker
{
    private Context context;
    private String[] permissionNames;
    /**
     * The first getInstance call fixes the stored context; later calls ignore their argument.
     */
    private static NotificationPermissionChecker instance;

    private NotificationPermissionChecker(Context context)
    {
        this.context = context;
    }

    public void setPermissionNames(String[] names)
    {
        permissionNames = names;
    }

    public static NotificationPermissionChecker getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new NotificationPermissionChecker(context);
        }
        return instance;
    }

    private boolean isSkippedPermission(String permissionName)
    {
        // On API 19 and below this one name never counts as enabled.
        if ("first_user_notification_manage".equals(permissionName) &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
        {
            return true;
        }
        return false;
    }

    public boolean hasEnabledPermission()
    {
        // Before setPermissionNames is called, or with an empty list, the answer is false.
        if (permissionNames == null)
        {
            return false;
        }
        int enabledCount = 0;
        for (String permissionName : permissionNames)
        {
            if (isSkippedPermission(permissionName))
            {
                continue;
            }
            if (NotificationListenerUtils.isEnabled(context, permissionName, true))
            {
                enabledCount++;
            }
        }
        // One enabled name is enough; e.g. three names with one of them enabled returns true.
        if (enabledCount > 0)
        {
            return true;
        }
        return false;
    }
}
