/*
 * Adds RemoteViews for the permanent notification to the SDK parameters;
 * config.SceneSdkManager.applyConfig reads them.
 */
package com.obraren.sceneadsdk.config;

import android.widget.RemoteViews;

import com.obraren.sceneadsdk.core.SdkParams;

/**
 * The SDK parameters (core.SdkParams) plus the permanent notification's views.
 */
public class SceneSdkConfig extends SdkParams {

    private RemoteViews notificationViews;

    public RemoteViews getNotificationViews() {
        return notificationViews;
    }

    /**
     * This setter returns SceneSdkConfig, but the inherited setters return SdkParams, so call this
     * one first when chaining.
     */
    public SceneSdkConfig setNotificationViews(RemoteViews notificationViews) {
        this.notificationViews = notificationViews;
        return this;
    }
}
