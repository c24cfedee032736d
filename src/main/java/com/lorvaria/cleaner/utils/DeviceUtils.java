package com.lorvaria.cleaner.utils;

import android.content.Context;

/** Another name of DeviceUtils2. */
public class DeviceUtils {
    public static String getImei(Context context) {
        return DeviceUtils2.getImei(context);
    }
}
