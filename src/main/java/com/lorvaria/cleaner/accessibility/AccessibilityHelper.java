/*
 * A per-application singleton polls usage access on the main looper. start resets a counter and
 * schedules the check. Each check then either opens the boost page or reschedules itself until the
 * limit is reached.
 */
package com.lorvaria.cleaner.accessibility;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lorvaria.cleaner.boost.BoostActivity;
import com.lorvaria.cleaner.utils.PermissionUtils;

/**
 * Brings the user back from the system's usage-access settings: once started it checks every
 * second (for at most a minute) and reopens the boost page when access is granted.
 */
public class AccessibilityHelper {
    static final long CHECK_INTERVAL = 1000;
    /**
     * With the one-second interval, this allows about sixty seconds of polling after start.
     */
    static final int MAX_CHECKS = 60;

    private static AccessibilityHelper instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int checks;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (PermissionUtils.isUsageAccessGranted(context)) {
                Intent intent = new Intent(context, BoostActivity.class);
                // NEW_TASK lets the application context start the activity. REORDER_TO_FRONT
                // brings an existing boost page forward instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            } else if (++checks < MAX_CHECKS) {
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    private AccessibilityHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AccessibilityHelper getInstance(Context context) {
        // A call with a different application context replaces the instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AccessibilityHelper(context);
        }
        return instance;
    }

    public void start() {
        // Removing any queued check first keeps a second start from running two polling chains at
        // once. The counter then restarts at zero.
        handler.removeCallbacks(check);
        checks = 0;
        handler.postDelayed(check, CHECK_INTERVAL);
    }
}
