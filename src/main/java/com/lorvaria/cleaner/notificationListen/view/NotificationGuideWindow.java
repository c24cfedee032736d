/*
 * Shows an inflated guide layout as a full-screen overlay window, with its Switch drawn checked in
 * the settings colours, and removes it on the first tap. The constructor only prepares the view;
 * show() builds the window parameters and adds the view through the WindowManager.
 */
package com.lorvaria.cleaner.notificationListen.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.setting.Switch;
import com.lorvaria.cleaner.utils.DeviceUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NotificationGuideWindow {
    private WindowManager windowManager;
    private View guideView;

    public NotificationGuideWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        guideView = LayoutInflater.from(context).inflate(R.layout.notification_authorize_guide, null);
        Switch mSwitch = guideView.findViewById(R.id.static_switch);
        // Checked and coloured here so the guide always shows the switch in its on state.
        mSwitch.setChecked(true);
        mSwitch.setColors(context.getResources().getColor(R.color.switch_trackColor),
                context.getResources().getColor(R.color.setting_switch_checked_color),
                context.getResources().getColor(R.color.switch_thumbColor),
                context.getResources().getColor(R.color.setting_switch_thumb_checked_color));
    }

    public void show() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Overlays need TYPE_APPLICATION_OVERLAY from Android O; earlier releases fall back to
        // TYPE_TOAST.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
        params.format = PixelFormat.RGBA_8888;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Not focusable, so key input such as Back keeps going to the window underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        if (DeviceUtils.hardwareAccelerated) {
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }

        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A tap anywhere on the full-screen view removes it at once.
                windowManager.removeViewImmediate(guideView);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // If adding the window fails, the exception is dropped and nothing is shown.
        try {
            windowManager.addView(guideView, params);
        } catch (Exception e) {}
    }
}
