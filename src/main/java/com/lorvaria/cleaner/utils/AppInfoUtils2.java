package com.lorvaria.cleaner.utils;

import android.content.Context;

/** Another name of AppInfoUtils. */
public class AppInfoUtils2 {
    public static int getVersionCode(Context context) {
        return AppInfoUtils.getVersionCode(context, context.getPackageName());
    }

    public static int getAppCount(Context context) {
        return AppInfoUtils.getUserAppCount(context);
    }
}
