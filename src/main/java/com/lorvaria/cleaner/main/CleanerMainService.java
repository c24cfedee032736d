/*
 * A long-running service that hears screen on and off through AutoBoostReceiver for as long as it
 * lives. On ACTION_BEGIN_LISTEN_FORCE it polls the running processes every half second for the
 * given pids. Once none of them is running, it starts BoostActivity with ACTION_DELETE_ONE and the
 * row index; if they are still alive after the last check, it stops polling without notice. All
 * polling runs on a main-looper Handler, and onDestroy removes its pending checks along with the
 * receiver.
 */
package com.lorvaria.cleaner.main;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lorvaria.cleaner.boost.BoostActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's background service, started by the launcher (ACTION_USERBROADCAST) and kept running:
 * it holds the screen on/off receiver of the auto boost, and watches the processes of an app the
 * user force-stops from the boost page (ACTION_BEGIN_LISTEN_FORCE), telling the page
 * (ACTION_DELETE_ONE) to drop that app's row once they are gone.
 */
public class CleanerMainService extends Service {
    public static final String ACTION_USERBROADCAST = "com.lorvaria.cleaner.main.CleanerMainService.ACTION_USERBROADCAST";
    public static final String ACTION_BEGIN_LISTEN_FORCE = "com.lorvaria.cleaner.main.CleanerMainService.ACTION_BEGIN_LISTEN_FORCE";
    /** How often, and how many times, the force-stopped processes are looked for. */
    static final long FORCE_CHECK_INTERVAL = 500;
    /**
     * At 500 ms apart, the 60 checks span about 30 s.
     */
    static final int FORCE_CHECK_MAX = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AutoBoostReceiver autoBoostReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        autoBoostReceiver = new AutoBoostReceiver(getApplicationContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered in code because screen on and off broadcasts reach only receivers registered
        // at runtime.
        registerReceiver(autoBoostReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent, hence the check; any other action only
        // keeps the service running.
        if (intent != null && ACTION_BEGIN_LISTEN_FORCE.equals(intent.getAction())) {
            ArrayList<Integer> pids = intent.getIntegerArrayListExtra("key_pids");
            // -1 marks a missing index; without both pids and an index nothing is polled.
            int index = intent.getIntExtra("key_index", -1);
            if (pids != null && index != -1) {
                // Each call starts its own chain of checks, so several apps can be watched at
                // once.
                listenForceStop(pids, index, 0);
            }
        }
        return START_STICKY;
    }

    private void listenForceStop(final ArrayList<Integer> pids, final int index, final int checks) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!anyAlive(pids)) {
                    Intent deleteOne = new Intent(getApplicationContext(), BoostActivity.class);
                    deleteOne.setAction(BoostActivity.ACTION_DELETE_ONE);
                    deleteOne.putExtra("key_index", index);
                    // NEW_TASK is required to start an activity from a service; SINGLE_TOP lets a
                    // BoostActivity already on top receive the intent instead of a new copy being
                    // created.
                    deleteOne.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(deleteOne);
                } else if (checks + 1 < FORCE_CHECK_MAX) {
                    // checks counts from 0, so the runs are numbered 0 to 59: 60 in all, the last
                    // about 30 s after the start.
                    listenForceStop(pids, index, checks + 1);
                }
            }
        }, FORCE_CHECK_INTERVAL);
    }

    private boolean anyAlive(List<Integer> pids) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        // A null list from getRunningAppProcesses counts as no process alive.
        if (running != null) {
            for (ActivityManager.RunningAppProcessInfo process : running) {
                // process.pid is boxed to Integer, so contains compares by value.
                if (pids.contains(process.pid)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (autoBoostReceiver != null) {
            unregisterReceiver(autoBoostReceiver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
