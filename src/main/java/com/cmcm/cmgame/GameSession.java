/*
 * Tracks one game-page session in static state shared by every caller. Starting stamps the clock
 * and marks the game as played; touches count finger-downs; stopping adds the elapsed time and
 * sends one report. Every method locks the class, so calls from different threads see consistent
 * values.
 */
package com.cmcm.cmgame;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.cmcm.cmgame.report.ReportManager;
import com.cmcm.cmgame.utils.PrefsUtil;

/**
 * Play-time of the game page: a session runs from startSession to stopSession; the game counts as played.
 */
public class GameSession {
    private static String gameId;
    private static String url;
    private static long startTime;
    /**
     * Summed milliseconds; each start resets it, so it covers one session.
     */
    private static long playTime;
    private static int touchCount;

    public static synchronized void startSession(String gameUrl, String id) {
        url = gameUrl;
        gameId = id;
        // uptimeMillis is positive after boot, so a startTime of 0 below means no session is
        // running.
        startTime = SystemClock.uptimeMillis();
        playTime = 0;
        touchCount = 0;
        // With a null id no played flag is stored.
        if (id != null) {
            PrefsUtil.putBoolean("game_played_flag_" + id, true);
        }
    }

    public static synchronized void recordTouch(MotionEvent event) {
        // Only ACTION_DOWN counts, so a swipe with many move events is one touch.
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            touchCount++;
        }
    }

    public static synchronized void stopSession() {
        // A second stop without a new start sends nothing.
        if (startTime > 0) {
            // Example: started at 10000 and stopped at 75500 gives play_time 65, in whole seconds.
            playTime += SystemClock.uptimeMillis() - startTime;
            startTime = 0;
            ReportManager.send("game_session", "game_id=" + gameId + "&url=" + url
                    + "&play_time=" + playTime / 1000 + "&touches=" + touchCount);
        }
    }

    public static synchronized int getPlayTimeSeconds() {
        // Adds the running part, so the value can be read mid-session.
        long running = startTime > 0 ? SystemClock.uptimeMillis() - startTime : 0;
        return (int) ((playTime + running) / 1000);
    }
}
