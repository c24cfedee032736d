/*
 * Static helpers for the notification manager's list: an in-place sort, and an icon lookup that
 * returns null for a missing package.
 */
package com.lorvaria.cleaner.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.lorvaria.cleaner.appmanager.data.NotificationAppInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/** App icons and the notification manager's app order. */
public class AppUtils {

    /** Apps whose notifications are blocked (hidden) first, then by notification count, then by name. */
    public static void sortAppList(ArrayList<NotificationAppInfo> list) {
        if (list == null) {
            return;
        }
        // Names are compared with a Chinese-locale Collator, so Chinese labels sort by that
        // locale's rules; a null name compares as the text "null".
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(list, new Comparator<NotificationAppInfo>() {
            @Override
            public int compare(NotificationAppInfo a, NotificationAppInfo b) {
                if (a.isHidden() != b.isHidden()) {
                    return a.isHidden() ? -1 : 1;
                }
                if (a.getNotificationCount() != b.getNotificationCount()) {
                    // Larger counts come first: counts 5 and 2 give 2 minus 5, which is negative,
                    // so the app with 5 comes first.
                    return b.getNotificationCount() - a.getNotificationCount();
                }
                return collator.compare(String.valueOf(a.getAppName()), String.valueOf(b.getAppName()));
            }
        });
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
