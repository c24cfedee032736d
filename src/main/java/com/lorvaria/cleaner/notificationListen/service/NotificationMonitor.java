/*
 * Listens to the system notification stream and removes clearable notifications whose package the
 * shared NotificationFilter marks for cancelling. onCreate fetches the filter as a singleton and
 * hands it a MonitorHandler on the main looper. Clean requests from the filter therefore arrive as
 * messages that run the same sweep as a newly posted clearable notification. Each sweep records a
 * notification with the filter before cancelling it. onDestroy sets a flag the handler checks,
 * drops queued messages and detaches the handler from the filter.
 */
package com.lorvaria.cleaner.notificationListen.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.annotation.RequiresApi;

import com.lorvaria.cleaner.notificationListen.NotificationFilter;
import com.lorvaria.cleaner.notificationListen.NotificationListenManager;
import com.lorvaria.cleaner.utils.Logger;

@TargetApi(18)
public class NotificationMonitor extends NotificationListenerService {

	private NotificationFilter filter;
	private MonitorHandler handler;
	private boolean destroyed = false;

	private static final String POST_ACTION = "post";
	private static final String REMOVE_ACTION = "remove";

	@Override
	public void onCreate() {
        super.onCreate();

        Logger.log("NLS onCreate()");

		this.filter = NotificationFilter.getInstance(getApplicationContext());
		// Bound to the main looper, so sweeps requested through the filter run on the main thread
		// rather than on the sender's thread.
		this.handler = new MonitorHandler(Looper.getMainLooper());
		if (filter != null) {
			filter.setHandler(handler);
		}

		this.destroyed = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
        Logger.log("NLS onBind()");
		return super.onBind(intent);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

        Logger.log("NLS onDestroy()");

		this.destroyed = true;
		if (handler != null) {
			// A null token removes every pending callback and message, so requests queued before
			// teardown are dropped.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		// The shared filter no longer sends clean requests to this service.
		if (filter != null) {
			filter.setHandler(null);
		}
		NotificationManager notificationManager =
				(NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// NotificationManager.cancel only affects this app's own notifications; this removes the
		// one posted with that tag and id 0.
		notificationManager.cancel("notification_listen_manager_tag", 0);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification notification) {
		// Logging is limited to API 24 and up because logNotification is annotated as requiring
		// that level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            logNotification(notification, POST_ACTION);
		}

		// The newly posted notification is only a trigger: when it is clearable and cleaning is
		// on, every active notification is re-checked, not just this one.
		if (notification.isClearable() && filter.isCleanEnabled()) {
            clearMatchingNotifications();
        }
	}
	
	@Override
	public void onNotificationRemoved(StatusBarNotification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            logNotification(notification, REMOVE_ACTION);
        }
	}

    /**
     * 清理匹配得上的通知栏消息
     */
	private void clearMatchingNotifications() {

		StatusBarNotification[] notifications = getActiveNotifications();
		if (notifications == null) {
			return;
		}

		for(StatusBarNotification notification : notifications){
		    // Both the package check and isClearable must pass, so non-clearable notifications are
		    // left in place even for packages marked for cancelling.
		    if (filter.isNeedCancel(notification.getPackageName())) {
				if (notification.isClearable()) {

				    filter.addCleanedNotification(notification.getPackageName(), notification);

                    // From Lollipop a single key identifies the notification; older releases need
                    // package, tag and id together.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						cancelNotification(notification.getKey());
					} else {
						cancelNotification(notification.getPackageName(),
								notification.getTag(),
								notification.getId());
					}
                }
            }
        }
	}



    /**
     * Builds one multi-line log entry with package, title, text, keys, id, tag, flags and whether
     * the filter would cancel that package; title and text come from the notification extras and
     * may be null.
     */
    @RequiresApi(api = 24)
    private void logNotification(StatusBarNotification notification, String action) {
        StringBuilder sb = new StringBuilder();
        sb.append(action).append("\n")
                .append("pkgName:").append(notification.getPackageName()).append("\n")
                .append("title:").append(notification.getNotification().extras.getString(Notification.EXTRA_TITLE)).append("\n")
                .append("content:").append(notification.getNotification().extras.getString(Notification.EXTRA_TEXT)).append("\n")
                .append("groupKey:").append(notification.getGroupKey()).append("\n")
                .append("key:").append(notification.getKey()).append("\n")
                .append("id:").append(notification.getId()).append("\n")
                .append("tag:").append(notification.getTag()).append("\n")
                .append("isOngoing:").append(notification.isOngoing()).append("\n")
                .append("isGroup:").append(notification.isGroup()).append("\n")
                .append("isClearable:").append(notification.isClearable()).append("\n")
                .append("isNeedCancel:").append(filter.isNeedCancel(notification.getPackageName()));
        Logger.log(sb.toString());
    }








	/**
	 * 处理清理通知栏消息的请求
	 */
	private class MonitorHandler extends Handler{

		MonitorHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Guards against a message delivered after onDestroy has set the flag.
			if (destroyed) {
			    return;
            }

			// All three message kinds lead to the same full sweep; any other code is ignored.
			switch (msg.what) {
			case NotificationListenManager.MSG_APP_BLOCKED:
			case NotificationListenManager.MSG_CLEAN_ENABLED:
			case NotificationListenManager.MSG_CLEAN_REQUEST:
				clearMatchingNotifications();
				break;
			}
		}
	}

}
