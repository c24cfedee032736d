/*
 * Initialises the SDK from a SceneSdkConfig and, when that config carries notification views,
 * posts them as an ongoing notification. getConfig reads the params back from core.SdkManager and
 * returns them only when they are a SceneSdkConfig.
 */
package com.obraren.sceneadsdk.config;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.obraren.sceneadsdk.core.SdkManager;
import com.obraren.sceneadsdk.core.SdkParams;

/**
 * Another name of the SDK manager (core.SdkManager holds the state): the config is the SDK's params.
 */
public class SceneSdkManager {

    public static final int PERMANENT_NOTIFICATION_ID = 0x5CE1;
    private static final String PERMANENT_CHANNEL_ID = "scenesdk_permanent";

    public static SceneSdkConfig getConfig() {
        SdkParams params = SdkManager.getParams();
        // Null before init. Also null when init got a plain SdkParams or a null config, since
        // SdkManager then stores a new SdkParams.
        return params instanceof SceneSdkConfig ? (SceneSdkConfig) params : null;
    }

    public static void applyConfig(Application application, SceneSdkConfig config) {
        SdkManager.init(application, config);
        if (config != null && config.getNotificationViews() != null) {
            showPermanentNotification(application, config.getNotificationViews());
        }
    }

    /** The config's notification views as the ongoing (permanent) notification; posted again on each apply. */
    private static void showPermanentNotification(Context context, RemoteViews views) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel. Creating one again with the same id does
        // not make a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(PERMANENT_CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(context, PERMANENT_CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setCustomContentView(views)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
        // The fixed id makes each apply replace the earlier notification instead of adding a
        // second one.
        manager.notify(PERMANENT_NOTIFICATION_ID, notification);
    }
}
