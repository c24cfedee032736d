/*
 * Orders apps by size, largest first, and breaks ties by name in ascending order.
 */
package com.lorvaria.cleaner.appmanager.comparator;

import com.lorvaria.cleaner.appmanager.data.AppInfo;

import java.util.Comparator;

/**
 * Largest app first; equal sizes by name.
 */
public class AppComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        int bySize = Long.compare(b.getSize(), a.getSize());
        if (bySize != 0) {
            return bySize;
        }
        // String.valueOf turns a null name into the text "null", so the comparison does not fail.
        return String.valueOf(a.getAppName()).compareTo(String.valueOf(b.getAppName()));
    }
}
