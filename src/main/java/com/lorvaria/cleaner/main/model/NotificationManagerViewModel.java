/*
 * Drives the notification-manager card, switching between a scan state that lists notifying apps
 * and a result state that reports newly blocked apps. onShow picks a state from blockedCount. The
 * scan state registers the shared handler with the listen manager and starts a scan. Scan-finished
 * and list-changed messages then reach that handler and call updateNotifications, which recounts
 * the apps, derives blockedCount from growth since the last count, refreshes the views and may
 * switch to the result state. The result state schedules a return to scanning, and onHide clears
 * pending handler work and detaches from the manager.
 */
package com.lorvaria.cleaner.main.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.appmanager.data.NotificationAppInfo;
import com.lorvaria.cleaner.notificationListen.NotificationListenManager;
import com.lorvaria.cleaner.notificationListen.util.PreferenceHelper;
import com.lorvaria.cleaner.utils.AppUtils;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.lorvaria.cleaner.view.roundedimageview.RoundedImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class NotificationManagerViewModel extends BaseViewModel implements View.OnClickListener {

    private View rootView;

    private View normalLayout;

    private View resultLayout;

    private TextView notificationNumText;

    private TextView manageButton;

    private ImageView resultIcon;

    private TextView resultTitle;

    private TextView resultContent;

    private RoundedImageView appIcon;

    private TextView appName;

    private TextView messageNumText;

    private Context context;

    private NotificationListenManager listener;
    private View notificationNumLayout;
    private TextView noNotificationText;
    private TextView hideText;
    private TextView notificationText;
    private int lastCount = -1;
    private int blockedCount;

    public NotificationManagerViewModel(LayoutInflater inflater, ViewGroup parent, Context context) {

        super(inflater, parent, context);
        this.context = context;
        rootView = inflater.inflate(R.layout.home_notification_manager, parent, false);
        initViews();
    }

    private void initViews() {

        normalLayout = rootView.findViewById(R.id.rly_normal);
        resultLayout = rootView.findViewById(R.id.rly_result);
        notificationNumText = rootView.findViewById(R.id.tv_notification_num);
        manageButton = rootView.findViewById(R.id.btn_notification_manager);
        resultIcon = rootView.findViewById(R.id.iv_result_icon);
        resultIcon.setImageResource(R.drawable.notification_manager_result_icon);
        resultTitle = rootView.findViewById(R.id.tv_result_title);
        resultTitle.setText("通知管理");
        resultContent = rootView.findViewById(R.id.tv_result_content);
        appIcon = rootView.findViewById(R.id.iv_app_icon);
        appName = rootView.findViewById(R.id.tv_app_name);
        messageNumText = rootView.findViewById(R.id.tv_message_num);
        notificationNumLayout = rootView.findViewById(R.id.rly_notification_num);
        noNotificationText = rootView.findViewById(R.id.tv_no_notification);
        hideText = rootView.findViewById(R.id.tv_hide_text);
        notificationText = rootView.findViewById(R.id.tv_notification_text);

        manageButton.setOnClickListener(this);
        resultLayout.setOnClickListener(this);
        normalLayout.setOnClickListener(this);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onShow() {

        super.onShow();
        // blockedCount survives a hide, so a card that last showed a result shows it again on the
        // next show.
        if (blockedCount > 0) {
            showResultState();
        } else {
            showScanState();
        }
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public void onHide() {

        super.onHide();
        if (handler != null) {
            // Removing all callbacks also cancels the delayed return to the scan state posted by
            // showResultState.
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.removeHandler(handler);
                listener = null;
            }
        }
    }

    private void showScanState() {

        // After this reset, only growth seen by a later updateNotifications can set a new result.
        blockedCount = 0;
        normalLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        // The listener is fetched and given the handler once, and again after onHide dropped it.
        if (listener == null) {
            listener = NotificationListenManager.getInstance(context);
            listener.addHandler(handler);
        }
        // The first-scan path is used until a click on the card stores false under this key; the
        // default is true.
        if (PreferenceHelper.getBoolean(context.getApplicationContext(), "first_user_notification_manage",
                true)) {
            listener.startFirstScan();
        } else {
            listener.startScan();
        }
    }

    private void showResultState() {

        resultLayout.setVisibility(View.VISIBLE);
        normalLayout.setVisibility(View.GONE);
        resultContent.setText("已屏蔽 " + blockedCount + "个应用通知");

        // The delay is 2 * 60 * 5 * 1000 = 600000 ms, ten minutes, after which the card goes back
        // to scanning.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showScanState();
            }
        }, 2 * 60 * 5 * 1000);
    }

    /**
     * A Handler built without a looper binds to the looper of the thread that creates this view
     * model, so messages are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case NotificationListenManager.MSG_SCAN_FINISHED:
                case NotificationListenManager.MSG_APP_LIST_CHANGED:
                    updateNotifications();
                    break;
                default:
                    break;
            }
        }
    };

    private void updateNotifications() {

        ArrayList<NotificationAppInfo> notificationLists = listener.getAppList();
        // A null list means there is no data yet, so the counts and views are left unchanged.
        if (notificationLists == null) {
            return;
        }
        // Sorting first decides which app lands at index 0 and supplies the name and icon below.
        AppUtils.sortAppList(notificationLists);
        int count = 0;
        for (NotificationAppInfo notification : notificationLists) {
            if (!notification.isHidden()) {
                count++;
            }
        }
        // The first count only seeds the baseline, so nothing is reported as blocked on the first
        // update. Later, with lastCount 5 and a new count of 8, blockedCount becomes 3; a drop
        // from 8 to 6 leaves blockedCount as it was and moves the baseline to 6.
        if (lastCount < 0) {
            lastCount = count;
        }
        if (count - lastCount > 0) {
            blockedCount = count - lastCount;
        }
        lastCount = count;
        notificationNumText.setText(String.valueOf(count));
        if (count > 0) {

            noNotificationText.setVisibility(View.GONE);
            messageNumText.setVisibility(View.VISIBLE);
            hideText.setVisibility(View.VISIBLE);
            notificationNumText.setVisibility(View.VISIBLE);
            notificationText.setVisibility(View.VISIBLE);

            // Always true when count is positive, because count only counts entries of this list.
            if (notificationLists.size() > 0) {

                NotificationAppInfo notification = notificationLists.get(0);

                String title = notification.getAppName();

                // An empty name or a null icon keeps whatever the views already show.
                if (!TextUtils.isEmpty(title)) {
                    appName.setText(title);
                }

                Drawable drawable = AppUtils.getAppIcon(context, notification.getPackageName());
                if (drawable != null) {
                    appIcon.setImageDrawable(drawable);
                }

            }
        } else {

            noNotificationText.setVisibility(View.VISIBLE);
            messageNumText.setVisibility(View.GONE);
            hideText.setVisibility(View.GONE);
            notificationNumText.setVisibility(View.GONE);
            notificationText.setVisibility(View.GONE);
        }

        // Any positive blockedCount, whether set by this update or kept from an earlier one,
        // switches to the result view and schedules another delayed scan.
        if (blockedCount > 0) {
            showResultState();
        }
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int i = v.getId();
        // All three targets open the same page. The first such click also ends first-scan mode by
        // storing false.
        if (i == R.id.btn_notification_manager || i == R.id.rly_normal || i == R.id.rly_result) {
            StatisticsUtils.trackClick("清理", "通知栏管理");
            PageNavigator.openNotificationManager(context.getApplicationContext());
            if (PreferenceHelper.getBoolean(context.getApplicationContext(), "first_user_notification_manage", true)) {
                PreferenceHelper.putBoolean(context.getApplicationContext(), "first_user_notification_manage", false);
            }
        }
        // Every click is reported to the analytics helper, including ids not matched above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
