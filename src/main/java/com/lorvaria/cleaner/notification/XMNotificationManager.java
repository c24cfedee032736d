/*
 * Builds and updates the app's status-bar notifications and handles taps on them. showNotification
 * posts a one-off notice for a push message that opens HomeActivity.
 * createPermanentNotificationViews builds the permanent notification's layout and wires each slot
 * to a broadcast to NotificationReceiver, tagged with a NotificationType value under KEY_CLICK.
 * The update methods edit the RemoteViews held in SceneSdkManager's config, then apply that config
 * again so the change appears. NotificationReceiver maps the tag back to a page and records
 * analytics, and handleNotificationClick opens that page and then collapses the status bar.
 */
package com.lorvaria.cleaner.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.analytics.EventTracker;
import com.lorvaria.cleaner.floatball.FloatBallManager;
import com.lorvaria.cleaner.main.CleanerApplication;
import com.lorvaria.cleaner.main.CleanerStartActivity;
import com.lorvaria.cleaner.main.HomeActivity;
import com.lorvaria.cleaner.notification.NotificationItem.NotificationType;
import com.lorvaria.cleaner.push.PushMessage;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.lorvaria.cleaner.utils.Logger;
import com.obraren.sceneadsdk.config.SceneSdkConfig;
import com.obraren.sceneadsdk.config.SceneSdkManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class XMNotificationManager {

    /**
     * Log tag, also used by the nested receiver.
     */
    private static final String TAG = XMNotificationManager.class.getSimpleName();
    /**
     * Intent extra that holds the tapped slot's NotificationType value, or 0 for the notification
     * body.
     */
    private static final String KEY_CLICK = "key_click";

    /**
     * Posts a standalone notification whose title and text come from the push message; it does
     * nothing when either argument is null.
     */
    public static void showNotification(Context context, PushMessage pushMessage) {
        if (pushMessage == null || context == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "com.example.cleaner.notice";
        if (TextUtils.isEmpty(channelId)) {
            channelId = context.getPackageName();
        }
        // From Android 8.0 on, a notification posted to a channel that does not exist is dropped,
        // so the channel is created first; creating an existing id again is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Opens HomeActivity in a new task, or brings the existing task forward and resets it if
        // needed.
        Intent homeIntent = new Intent(context, HomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all push notifications share one
        // PendingIntent, which works because the intent never varies; Android 12 requires a
        // mutability flag such as FLAG_IMMUTABLE.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, homeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // PRIORITY_MAX and DEFAULT_ALL (sound, vibration, lights) apply before Android 8.0; from
        // then on, the channel's IMPORTANCE_DEFAULT governs. Auto-cancel removes the notification
        // once it is tapped.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.app_icon)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setTicker("您有一条新消息")
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(pushMessage.getTitle())
                .setContentText(pushMessage.getContent())
                .setContentIntent(contentIntent).build();
        // The id is the timestamp cut to its low 32 bits, so separate messages usually get
        // separate notifications, and a repeated id replaces the earlier one; for example,
        // 4,294,967,297 becomes 1.
        notificationManager.notify((int) pushMessage.getTimestamp(), notification);
    }

    /**
     * Each clickable area sends an explicit broadcast to NotificationReceiver carrying its
     * NotificationType value; the root area sends 0, which the receiver treats as a request to
     * open the start screen.
     */
    public static RemoteViews createPermanentNotificationViews(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.permanent_notification);

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra(KEY_CLICK, 0);
        // Request codes 0, 2, 4 and 8 keep the four PendingIntents distinct. Intents that differ
        // only in their extras count as equal, so with one shared code FLAG_UPDATE_CURRENT would
        // make every area send the last extra.
        PendingIntent pendingIntentRoot = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.lny_root, pendingIntentRoot);

        intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra(KEY_CLICK, NotificationType.TYPE_CLEAN);
        PendingIntent pendingIntentClean = PendingIntent.getBroadcast(context,
                2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.lny_clean, pendingIntentClean);



        intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra(KEY_CLICK, NotificationType.TYPE_BOOST);
        PendingIntent pendingIntentBoost = PendingIntent.getBroadcast(context,
                4, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.lny_boost, pendingIntentBoost);

        intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra(KEY_CLICK, NotificationType.TYPE_SIGN);
        PendingIntent pendingIntentSign = PendingIntent.getBroadcast(context,
                8, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.lny_sign, pendingIntentSign);

        return remoteViews;
    }

    /**
     * Applies each item's visibility, title and content to the shared views, then applies the
     * config once. The list must be non-null, items of unknown type are skipped, and nothing
     * happens if the SDK has no config or views yet.
     */
    public static void updatePermanentNotification(List<NotificationItem> list) {
        Logger.log(TAG, "updatePermanentNotification");
        SceneSdkConfig config = SceneSdkManager.getConfig();
        if (config != null) {
            RemoteViews remoteViews = config.getNotificationViews();
            if (remoteViews != null) {
                for (NotificationItem item : list) {
                    bindSlot(remoteViews, item);
                }
                // The views are edited in place, so nothing changes on screen until the config is
                // applied again.
                SceneSdkManager.applyConfig(CleanerApplication.getInstance(), config);
            }
        }
    }

    /**
     * Sets one slot's title and content and forces the slot visible; an unknown type returns
     * before anything is edited or applied.
     */
    public static void updateSlotTitleAndContent(int type, String title, String content) {
        SceneSdkConfig config = SceneSdkManager.getConfig();
        if (config != null) {
            RemoteViews remoteViews = config.getNotificationViews();
            if (remoteViews != null) {
                switch (type) {
                    case NotificationType.TYPE_CLEAN:
                        remoteViews.setViewVisibility(R.id.lny_clean, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.tv_title_clean, title);
                        remoteViews.setTextViewText(R.id.tv_content_clean, content);
                        break;
                    case NotificationType.TYPE_BOOST:
                        remoteViews.setViewVisibility(R.id.lny_boost, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.tv_title_boost, title);
                        remoteViews.setTextViewText(R.id.tv_content_boost, content);
                        break;
                    case NotificationType.TYPE_SIGN:
                        remoteViews.setViewVisibility(R.id.lny_sign, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.tv_title_sign, title);
                        remoteViews.setTextViewText(R.id.tv_content_sign, content);
                        break;
                    default:
                        return;
                }
                SceneSdkManager.applyConfig(CleanerApplication.getInstance(), config);
            }
        }
    }

    /**
     * Sets a slot's visibility to a raw View constant such as View.GONE, without touching its
     * text; unknown types are ignored.
     */
    public static void setSlotVisibility(int type, int visibility) {
        SceneSdkConfig config = SceneSdkManager.getConfig();
        if (config != null) {
            RemoteViews remoteViews = config.getNotificationViews();
            if (remoteViews != null) {
                switch (type) {
                    case NotificationType.TYPE_CLEAN:
                        remoteViews.setViewVisibility(R.id.lny_clean, visibility);
                        break;
                    case NotificationType.TYPE_BOOST:
                        remoteViews.setViewVisibility(R.id.lny_boost, visibility);
                        break;
                    case NotificationType.TYPE_SIGN:
                        remoteViews.setViewVisibility(R.id.lny_sign, visibility);
                        break;
                    default:
                        return;
                }
                SceneSdkManager.applyConfig(CleanerApplication.getInstance(), config);
            }
        }
    }

    /**
     * Works like updateSlotTitleAndContent but keeps the slot's current title.
     */
    public static void setSlotContent(int type, String content) {
        SceneSdkConfig config = SceneSdkManager.getConfig();
        if (config != null) {
            RemoteViews remoteViews = config.getNotificationViews();
            if (remoteViews != null) {
                switch (type) {
                    case NotificationType.TYPE_CLEAN:
                        remoteViews.setViewVisibility(R.id.lny_clean, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.tv_content_clean, content);
                        break;
                    case NotificationType.TYPE_BOOST:
                        remoteViews.setViewVisibility(R.id.lny_boost, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.tv_content_boost, content);
                        break;
                    case NotificationType.TYPE_SIGN:
                        remoteViews.setViewVisibility(R.id.lny_sign, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.tv_content_sign, content);
                        break;
                    default:
                        return;
                }
                SceneSdkManager.applyConfig(CleanerApplication.getInstance(), config);
            }
        }
    }

    /**
     * Unlike the single-slot setters, this takes visibility from the item instead of forcing
     * VISIBLE. It does not apply the config; updatePermanentNotification does that after its loop.
     */
    private static void bindSlot(RemoteViews remoteViews, NotificationItem item) {
        switch (item.getType()) {
            case NotificationType.TYPE_CLEAN:
                remoteViews.setViewVisibility(R.id.lny_clean, item.getVisibility());
                remoteViews.setTextViewText(R.id.tv_title_clean, item.getTitle());
                remoteViews.setTextViewText(R.id.tv_content_clean, item.getContent());
                break;
            case NotificationType.TYPE_BOOST:
                remoteViews.setViewVisibility(R.id.lny_boost, item.getVisibility());
                remoteViews.setTextViewText(R.id.tv_title_boost, item.getTitle());
                remoteViews.setTextViewText(R.id.tv_content_boost, item.getContent());
                break;
            case NotificationType.TYPE_SIGN:
                remoteViews.setViewVisibility(R.id.lny_sign, item.getVisibility());
                remoteViews.setTextViewText(R.id.tv_title_sign, item.getTitle());
                remoteViews.setTextViewText(R.id.tv_content_sign, item.getContent());
                break;
            default:
                break;
        }

    }

    /**
     * Receives slot taps from the permanent notification as well as float-ball actions; a
     * float-ball broadcast is passed to FloatBallManager and skips analytics.
     */
    public static class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(TAG, "onReceive");
            if (intent != null) {
                String action = intent.getStringExtra("action");
                // Tap broadcasts from createPermanentNotificationViews carry no action extra, so
                // they fall through to the slot handling below.
                if (!TextUtils.isEmpty(action) && "action_float_ball".equals(action)) {
                    String pkName = intent.getStringExtra("packageName");
                    FloatBallManager.getInstance().handleAction(pkName);
                    return;
                }
                // Counted once for every tap, before the slot-specific event below.
                StatisticsUtils.track("常驻通知栏");
                // A missing extra yields 0, which is handled like a tap on the notification body.
                int key = intent.getIntExtra(KEY_CLICK, 0);
                Logger.log(TAG, "key = " + key);
                switch (key) {
                    case NotificationType.TYPE_CLEAN:
                        handleNotificationClick(NotificationType.TYPE_CLEAN, context);
                        StatisticsUtils.track("常驻通知栏", "垃圾清理");
                        EventTracker.trackEvent("notification page", "Junk clean", "Junk clean page");
                        break;
                    case NotificationType.TYPE_BOOST:
                        handleNotificationClick(NotificationType.TYPE_BOOST, context);
                        StatisticsUtils.track("常驻通知栏", "手机加速");
                        EventTracker.trackEvent("notification page", "Phone boost", "Phone boost page");
                        break;
                    case NotificationType.TYPE_SIGN:
                        handleNotificationClick(NotificationType.TYPE_SIGN, context);
                        StatisticsUtils.track("常驻通知栏", "签到");
                        EventTracker.trackEvent("notification page", "sign", "sign page");
                        break;
                    // Covers the root area's 0 and any unknown value, opening the start screen.
                    default:
                        handleNotificationClick(0, context);
                        StatisticsUtils.track("常驻通知栏", "打开首页");
                        EventTracker.trackEvent("notification page", "notification", "Home");
                        break;
                }
            }
        }
    }

    /**
     * Opens the page for a slot type, then collapses the status bar so the page can be seen. Any
     * exception from navigation or collapsing is caught and only printed, and a failed navigation
     * also skips the collapse.
     */
    private static void handleNotificationClick(int type, Context context) {
        try {
            switch (type) {
                case NotificationType.TYPE_CLEAN:
                    PageNavigator.openJunkClean(context, "常驻通知栏");
                    break;
                case NotificationType.TYPE_BOOST:
                    PageNavigator.openPhoneBoost(context);
                    break;
                case NotificationType.TYPE_SIGN:
                    PageNavigator.openSign(context, 1);
                    break;
                default:
                    // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed
                    // to start an activity from it.
                    Intent intent = new Intent(context, CleanerStartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                    break;
            }
            collapseStatusBar(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // collapses the status bar panel through the hidden StatusBarManager API
    private static void collapseStatusBar(Context context) {
        // Looks up the service by its raw name string; a null result skips the collapse.
        Object statusBarService = context.getSystemService("statusbar");
        if (statusBarService != null) {
            try {
                // getDeclaredMethod searches only the runtime class itself, not its superclasses;
                // if the method is absent, the exception is printed and the status bar stays open.
                Method collapse = statusBarService.getClass().getDeclaredMethod("collapsePanels");
                collapse.setAccessible(true);
                collapse.invoke(statusBarService);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // Exceptions thrown inside collapsePanels arrive wrapped here and are only
                // printed; other runtime exceptions reach the catch in handleNotificationClick.
                e.printStackTrace();
            }
        }
    }
}
