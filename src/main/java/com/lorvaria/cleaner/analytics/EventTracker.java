/*
 * Packs category, action and an optional label into one JSON object and records it under a single
 * event name through StatisticsUtils. logEvent is the same call.
 */
package com.lorvaria.cleaner.analytics;

import com.lorvaria.cleaner.utils.StatisticsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The (category, action, label) event tracker; stat, statistics and tracking EventTracker delegate
 * here, and it records through StatisticsUtils.
 */
public class EventTracker {

    public static void trackEvent(String category, String action, String label) {
        JSONObject json = new JSONObject();
        try {
            json.put("category", category);
            json.put("action", action);
            // A null label is left out of the object. A failed put is swallowed, and the partly
            // filled object is still recorded.
            if (label != null) {
                json.put("label", label);
            }
        } catch (JSONException ignored) {
        }
        StatisticsUtils.trackEvent("track_event", json);
    }

    public static void logEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }
}
