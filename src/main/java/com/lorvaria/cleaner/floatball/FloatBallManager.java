/*
 * A singleton, created when the class loads, that opens the app named by a package name through
 * that app's launch intent. Nothing happens when the app context is missing, the name is empty, or
 * the package has no launch intent.
 */
package com.lorvaria.cleaner.floatball;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvaria.cleaner.main.CleanerApplication;

/**
 * The float ball's action, sent through the notification receiver with the package it names: opens that app.
 */
public class FloatBallManager {

    private static final FloatBallManager INSTANCE = new FloatBallManager();

    public static FloatBallManager getInstance() {
        return INSTANCE;
    }

    public void handleAction(String packageName) {
        Context context = CleanerApplication.getAppContext();
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // This flag is needed because the start comes from the application context, not from
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
