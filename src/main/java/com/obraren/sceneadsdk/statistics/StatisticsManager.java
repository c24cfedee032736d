/*
 * Event tracking that writes each event name and its properties, serialised as JSON, to the SDK
 * log, through one lazily created instance shared by all callers.
 */
package com.obraren.sceneadsdk.statistics;

import android.content.Context;

import com.obraren.sceneadsdk.log.LogUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * The SDK's event tracking: events are logged (the analytics back end is not part of this build).
 */
public class StatisticsManager {

    private static volatile StatisticsManager sInstance;

    private StatisticsManager() {
    }

    /**
     * Double-checked locking on the volatile field creates exactly one instance; the context
     * argument is not used.
     */
    public static StatisticsManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StatisticsManager.class) {
                if (sInstance == null) {
                    sInstance = new StatisticsManager();
                }
            }
        }
        return sInstance;
    }

    public void track(String event, Map<String, Object> properties) {
        LogUtils.log("StatisticsManager", event + " " + new JSONObject(properties));
    }
}
