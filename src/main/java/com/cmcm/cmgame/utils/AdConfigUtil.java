/*
 * Keeps per-game ad settings and per-day interaction-ad counters in PrefsUtil, and queues ad
 * events with ReportManager under "ad_event". Every method is static and reads or writes
 * preferences directly, so the counters persist across runs.
 */
package com.cmcm.cmgame.utils;

import com.cmcm.cmgame.report.ReportManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Per-game ad settings, the interaction-ad pacing and the ad event report.
 */
public class AdConfigUtil {
    /** A per-game ad setting stored as "ad_config_{gameId}_{key}", else the default. */
    public static int getInt(String gameId, String key, int def) {
        return PrefsUtil.getInt("ad_config_" + gameId + "_" + key, def);
    }

    /**
     * Pacing of the interaction ad per game and day: the first {@code firstDelay} requests of a day show nothing,
     * then one request shows and the next {@code dailyDelay} don't. Each call counts as one request.
     */
    public static boolean canShowInteractionAd(String gameId, int firstDelay, int dailyDelay) {
        // The key uses the device's local date, so a new count starts at local midnight; Locale.US
        // keeps the digits plain ASCII.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String key = "interaction_count_" + gameId + "_" + day;
        int count = PrefsUtil.getInt(key, 0);
        // Counted before deciding, so even a refused call uses up a request.
        PrefsUtil.putInt(key, count + 1);
        if (count < firstDelay) {
            return false;
        }
        // With firstDelay 2 and dailyDelay 1, counts 0 and 1 refuse, 2 gives (0 % 2) = 0 and
        // shows, 3 refuses, 4 shows; a negative dailyDelay acts as 0, so every request after the
        // first ones shows.
        return (count - firstDelay) % (Math.max(dailyDelay, 0) + 1) == 0;
    }

    /** type 1 reward video, 2 banner, 3 native banner; action 1 show, 2 click, 3 close. */
    public static void reportAdEvent(String gameId, int type, int action) {
        ReportManager.send("ad_event", "game_id=" + gameId + "&type=" + type + "&action=" + action);
    }
}
