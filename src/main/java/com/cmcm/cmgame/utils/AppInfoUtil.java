/*
 * Reads the versionCode of the package the given context belongs to; a missing package reaches the
 * caller as NameNotFoundException.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtil {
    /** The host app's version code. */
    public static int getVersion(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
