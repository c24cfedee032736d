/*
 * The single entry point the SDK uses to start activities from any kind of context.
 */
package com.obraren.sceneadsdk.util.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityUtils {

    /** Starts the activity; from a context that is no Activity it needs a new task. */
    public static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A failed start, for example when no activity matches, is printed and swallowed, so the
        // caller gets no signal.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
