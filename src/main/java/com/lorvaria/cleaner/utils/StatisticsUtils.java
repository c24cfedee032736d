/*
 * Records analytics events locally: each call merges the shared common properties with the event's
 * own, logs the line and appends it to a bounded history. The track and onEvent aliases all end in
 * trackEvent, while trackEntrance and refreshCommonProperties set the static state that later
 * events carry.
 */
package com.lorvaria.cleaner.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's statistics (the EventTracker classes delegate here). Each event is logged and kept in a
 * short in-memory history with the common properties and the current entrance.
 */
public class StatisticsUtils {
    /**
     * History limit: once a new line pushes the list past it, the oldest line is dropped.
     */
    private static final int MAX_EVENTS = 200;
    private static final List<String> events = new ArrayList<>();
    private static final JSONObject commonProperties = new JSONObject();
    /**
     * Never null, since trackEntrance stores the empty string for null.
     */
    private static String openEntrance = "";

    public static void trackEvent(String event, JSONObject properties) {
        JSONObject props = new JSONObject();
        try {
            for (java.util.Iterator<String> it = commonProperties.keys(); it.hasNext(); ) {
                String key = it.next();
                props.put(key, commonProperties.get(key));
            }
            // Event properties are copied after the common ones, so an event key with the same
            // name overrides the common value.
            if (properties != null) {
                for (java.util.Iterator<String> it = properties.keys(); it.hasNext(); ) {
                    String key = it.next();
                    props.put(key, properties.get(key));
                }
            }
        } catch (JSONException ignored) {
        }
        String line = event + " " + props;
        // events is the lock for every access to the history, here and in getRecentEvents.
        synchronized (events) {
            events.add(line);
            if (events.size() > MAX_EVENTS) {
                events.remove(0);
            }
        }
        Logger.log("Statistics", line);
    }

    public static void track(String event, JSONObject properties) {
        trackEvent(event, properties);
    }

    public static void onEvent(String event, JSONObject properties) {
        trackEvent(event, properties);
    }

    public static void onEvent(String event) {
        trackEvent(event, null);
    }

    public static void track(String event) {
        trackEvent(event, null);
    }

    /** (page, element): a click or action on a page. */
    public static void trackClick(String page, String element) {
        trackEvent("click", props("page_title", page, "ck_module", element));
    }

    public static void trackAction(String page, String element) {
        trackClick(page, element);
    }

    public static void track(String page, String element) {
        trackClick(page, element);
    }

    public static void trackPageView(String page) {
        // A null second key skips the second property, so page views carry only page_title.
        trackEvent("page_view", props("page_title", page, null, null));
    }

    public static void trackScanStart(String feature) {
        trackEvent("scan_start", props("clean_type", feature, "open_entrance", openEntrance));
    }

    /** Where the next feature page was opened from (sent with its scan events). */
    public static void trackEntrance(String entrance) {
        openEntrance = entrance == null ? "" : entrance;
    }

    public static String getOpenEntrance() {
        return openEntrance;
    }

    public static String getEntrance() {
        return getOpenEntrance();
    }

    /** Re-reads the properties sent with every event (the AB test and channel). */
    public static void refreshCommonProperties() {
        try {
            android.content.Context ctx = com.lorvaria.cleaner.main.CleanerApplication.getAppContext();
            if (ctx != null) {
                // Runs only when the application context exists; otherwise the earlier values,
                // none at first, stay.
                commonProperties.put("ab_test", SettingsUtils.getAbTest(ctx));
                commonProperties.put("ab_tags", SettingsUtils.getAbTags(ctx));
                commonProperties.put("channel", String.valueOf(AppInfoUtils.getChannel(ctx)));
            }
        } catch (JSONException ignored) {
        }
    }

    /** The recent events, oldest first ("name {properties}"). */
    public static List<String> getRecentEvents() {
        synchronized (events) {
            // Returns a copy taken under the lock, so callers can iterate it while new events
            // arrive.
            return new ArrayList<>(events);
        }
    }

    private static JSONObject props(String k1, String v1, String k2, String v2) {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null page or element leaves that
            // property out.
            json.put(k1, v1);
            if (k2 != null) {
                json.put(k2, v2);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }
}
