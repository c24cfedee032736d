/*
 * Queues reports as table and data pairs and posts each one as a form on a single background
 * thread, so they go out one at a time in the order queued. init creates the executor and start
 * opens the gate; until both have run, send only adds to the queue and flush returns early.
 * report(appId, channel) bypasses the queue, stores the uid and token the back end returns in
 * UserManager and tells the host's UserListener. All network work goes through post, which returns
 * null on any failure instead of throwing.
 */
package com.cmcm.cmgame.report;

import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.account.UserManager;
import com.cmcm.cmgame.gamedata.GameDataSource;
import com.cmcm.cmgame.net.BaseResponse;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.PrefsUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends every report of the SDK to the game back end ({baseUrl}/gamesdk/v1/report, table + data), one at a
 * time in the background; reports made before start wait in the queue. At init it also registers the device
 * (report) and sends the install track.
 */
public class ReportManager {
    private static final String TAG = "gamesdk_report";
    /**
     * Guarded by the class lock; it holds reports made before start and is emptied by flush.
     */
    private static final List<String[]> queue = new ArrayList<>();
    private static ExecutorService executor;
    /**
     * Set by start and never cleared, so once started every send is forwarded at once.
     */
    private static boolean started;

    public static synchronized void init() {
        // Repeated init calls keep the first executor, so all tasks share one thread and one
        // order.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public static void start() {
        synchronized (ReportManager.class) {
            started = true;
        }
        // Sends everything queued before start, provided init has already created the executor;
        // otherwise the reports wait for a later flush.
        flush();
    }

    /** Registers the device with the back end, which hands out the SDK account. */
    public static void report(final String appId, final String channel) {
        // Not queued: if init hasn't run, submit drops this task and the device is not registered.
        submit(new Runnable() {
            @Override
            public void run() {
                String json = post("/gamesdk/v1/active", "app_id=" + enc(appId) + "&channel=" + enc(channel)
                        + "&device=" + enc(deviceId()));
                // Null means no base URL or a failed request; the stored account stays as it was.
                if (json == null) {
                    return;
                }
                BaseResponse<Account> response = new Gson().fromJson(json, new TypeToken<BaseResponse<Account>>() {
                }.getType());
                if (response != null && response.isSuccess() && response.getData() != null) {
                    UserManager.INSTANCE.setAccount(response.getData().uid, response.getData().token);
                    if (AppContext.userListener != null) {
                        AppContext.userListener.onAccountChanged(response.getData().uid);
                    }
                }
            }
        });
    }

    public static void track(String appId, String channel) {
        send("track", "app_id=" + appId + "&channel=" + channel);
    }

    /** Queues one report for a table. */
    public static void send(String table, String data) {
        synchronized (ReportManager.class) {
            queue.add(new String[]{table, data});
        }
        flush();
    }

    /** Sends what waits, once started. */
    public static void flush() {
        final List<String[]> batch;
        synchronized (ReportManager.class) {
            if (!started || executor == null) {
                return;
            }
            // Copied and cleared under the lock, so each report is taken by exactly one flush even
            // when several threads flush at once; the posting happens outside the lock.
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        for (final String[] r : batch) {
            submit(new Runnable() {
                @Override
                public void run() {
                    // A failed post is only logged, and the report is not put back in the queue.
                    post("/gamesdk/v1/report", "table=" + enc(r[0]) + "&data=" + enc(r[1]));
                }
            });
        }
    }

    private static synchronized void submit(Runnable task) {
        if (executor != null) {
            executor.execute(task);
        }
    }

    private static String deviceId() {
        // Generated on first use and stored in preferences, so later runs send the same id.
        String id = PrefsUtil.getString("cmgame_device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            PrefsUtil.putString("cmgame_device_id", id);
        }
        return id;
    }

    private static String enc(String s) {
        try {
            // Null becomes an empty value; the catch covers the checked exception the encode call
            // declares, which UTF-8 doesn't raise.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String post(String path, String form) {
        // Without a base URL nothing is sent and the caller gets null, the same as on a failure.
        if (TextUtils.isEmpty(AppContext.baseUrl)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AppContext.baseUrl + path).openConnection();
            // Ten-second limits on connect and read keep one slow request from holding the single
            // worker thread for long, at most about twenty seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream()) {
                // The whole response body becomes the result; an HTTP error status makes
                // getInputStream throw, which lands in the catch.
                return GameDataSource.readAll(in);
            }
        } catch (Exception e) {
            Log.w(TAG, "report to " + path + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and failure alike.
                connection.disconnect();
            }
        }
    }

    /** The account the back end hands out. */
    static class Account {
        /**
         * Gson fills these from the response's data object by field name.
         */
        long uid;
        String token;
    }
}
