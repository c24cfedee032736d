/*
 * Schedules one delayed Runnable on the main looper: start arms or re-arms it, and stop cancels it
 * and drops the callback.
 */
package com.cmcm.cmgame.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A timer started with the game page: after TIMEOUT_MS the callback runs once, unless stopped first.
 */
public class StartupHelper {
    public static final long TIMEOUT_MS = 10000;

    public interface Callback {
        void onTimeout();
    }

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Skipped when stop already cleared the callback or the activity is finishing, so no
            // timeout reaches a closing page.
            if (callback != null && !activity.isFinishing()) {
                callback.onTimeout();
            }
        }
    };

    public StartupHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        // Removing first means a repeated start restarts the full 10 s window instead of stacking
        // two timeouts.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    public void stop() {
        handler.removeCallbacks(timeout);
        callback = null;
    }
}
