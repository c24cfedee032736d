// Stand-in for the app-lock module com.fafa.* (an outside module that no registry serves): a small
// working replacement. Remembers whether the first-use guide was shown.
package com.fafa.setting.data;

import android.content.Context;

public class AppLockSettings {
    private static final String PREFS = "app_lock";
    private static final String KEY_GUIDE_SHOWN = "guide_shown";

    private static AppLockSettings instance;

    private final Context context;

    private AppLockSettings(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLockSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockSettings(context);
        }
        return instance;
    }

    public boolean isGuideNeeded() {
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_GUIDE_SHOWN, false);
    }

    public void setGuideShown() {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_GUIDE_SHOWN, true).apply();
    }
}
