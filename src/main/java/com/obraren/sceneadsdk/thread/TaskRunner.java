// The scene SDK's thread helper (ThreadUtils is another name of it).
package com.obraren.sceneadsdk.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {
    /**
     * A cached pool reuses idle threads and makes new ones on demand, so background tasks do not
     * queue behind each other.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void runInBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once and synchronously; from any other thread it
        // is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * This form always posts, even from the main thread, and runs after the delay in milliseconds.
     */
    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
