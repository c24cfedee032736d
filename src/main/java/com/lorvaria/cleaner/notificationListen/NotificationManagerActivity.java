/*
 * The list mirrors NotificationListenManager. The screen registers a main-thread handler with the
 * manager, asks for a scan, and rebuilds its copy of the app list whenever the manager reports a
 * scan or a change, and again on each resume. User actions call straight into the manager
 * (setBlocked, setCleanEnabled, clearCleanedNotifications), and the manager's change messages then
 * refresh the list, so the screen never edits its rows itself. The handler must be removed in
 * onDestroy, because the manager outlives the activity.
 */
package com.lorvaria.cleaner.notificationListen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.appmanager.data.NotificationAppInfo;
import com.lorvaria.cleaner.main.NotificationPermissionChecker;
import com.lorvaria.cleaner.notificationListen.view.NotificationGuideWindow;
import com.lorvaria.cleaner.setting.Switch;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.lorvaria.cleaner.view.CommonActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification manager: asks for notification access when it is missing (with the guide over
 * the settings page), lists the apps with their cleared-notification counts, blocks or unblocks an
 * app on a tap, switches cleaning on or off and empties the cleared records.
 */
public class NotificationManagerActivity extends AppCompatActivity implements View.OnClickListener {

    private NotificationListenManager manager;
    private View permissionLayout;
    private View contentLayout;
    private Switch cleanSwitch;
    private TextView cleanedText;
    private ListView appListView;
    /**
     * A copy of the manager's list that the adapter reads; a tapped position indexes into it.
     */
    private final List<NotificationAppInfo> apps = new ArrayList<>();
    private final AppAdapter adapter = new AppAdapter();

    /**
     * Bound to the main looper, so messages the manager sends from its executor thread update the
     * views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NotificationListenManager.MSG_SCAN_FINISHED
                    || msg.what == NotificationListenManager.MSG_APP_LIST_CHANGED) {
                refreshList();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_manager);
        CommonActionBar actionBar = findViewById(R.id.notification_manager_actionbar);
        actionBar.setTitle("通知栏管理");
        actionBar.setBackButtonOnClickListener(this);

        permissionLayout = findViewById(R.id.lny_notification_permission);
        contentLayout = findViewById(R.id.lny_notification_content);
        cleanSwitch = findViewById(R.id.switch_notification_clean);
        cleanedText = findViewById(R.id.tv_cleaned_notifications);
        appListView = findViewById(R.id.lv_notification_apps);
        findViewById(R.id.btn_open_permission).setOnClickListener(this);
        findViewById(R.id.btn_clear_cleaned).setOnClickListener(this);

        manager = NotificationListenManager.getInstance(this);
        // Registered before startScan, so the scan's finish message reaches this screen.
        manager.addHandler(handler);
        cleanSwitch.setColors(getResources().getColor(R.color.switch_trackColor),
                getResources().getColor(R.color.setting_switch_checked_color),
                getResources().getColor(R.color.switch_thumbColor),
                getResources().getColor(R.color.setting_switch_thumb_checked_color));
        // Set before the listener is attached, so showing the stored state never calls
        // setCleanEnabled.
        cleanSwitch.setChecked(manager.isCleanEnabled());
        cleanSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                manager.setCleanEnabled(checked);
            }
        });
        appListView.setAdapter(adapter);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NotificationAppInfo info = apps.get(position);
                StatisticsUtils.trackClick("通知栏管理", info.isHidden() ? "取消屏蔽" : "屏蔽");
                // Flips the app's block. The manager updates the shared entry and sends
                // MSG_APP_LIST_CHANGED, which redraws the row.
                manager.setBlocked(info.getPackageName(), !info.isHidden());
            }
        });
        StatisticsUtils.trackPageView("通知栏管理");
        // Scans only if no scan has run yet; otherwise the manager just resends the current list.
        manager.startScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every return, so coming back from the settings page shows the new state.
        boolean granted = hasNotificationAccess();
        permissionLayout.setVisibility(granted ? View.GONE : View.VISIBLE);
        contentLayout.setVisibility(granted ? View.VISIBLE : View.GONE);
        // Also picks up counts that changed while the screen was in the background.
        refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the handler from the manager singleton, which would otherwise keep this activity
        // reachable, and drops any messages already queued.
        manager.removeHandler(handler);
        handler.removeCallbacksAndMessages(null);
    }

    private boolean hasNotificationAccess() {
        NotificationPermissionChecker checker = NotificationPermissionChecker.getInstance(getApplicationContext());
        // Asks about this app's own package only.
        checker.setPermissionNames(new String[]{getPackageName()});
        return checker.hasEnabledPermission();
    }

    private void refreshList() {
        apps.clear();
        apps.addAll(manager.getAppList());
        adapter.notifyDataSetChanged();
        // The count comes from the cleared records, which clearCleanedNotifications empties.
        cleanedText.setText("已拦截" + manager.getCleanedNotifications().size() + "条通知");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_open_permission) {
            StatisticsUtils.trackClick("通知栏管理", "去开启");
            try {
                // On a device without this settings page the call throws, and the catch absorbs
                // it; the guide is shown only when the page opened.
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                new NotificationGuideWindow(getApplicationContext()).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.btn_clear_cleaned) {
            StatisticsUtils.trackClick("通知栏管理", "清除记录");
            manager.clearCleanedNotifications();
        } else if (id == R.id.back_button) {
            finish();
        }
    }

    private class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and inflates only when there is none.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_app, parent, false);
            }
            // A row shows its count only when it is above 0, and its switch only displays
            // isHidden; blocking changes through the list's item click.
            NotificationAppInfo info = apps.get(position);
            ImageView icon = convertView.findViewById(R.id.iv_notification_app_icon);
            try {
                // Entries kept from cleared notifications may belong to uninstalled packages;
                // their icon lookup throws, and the app icon is shown instead.
                icon.setImageDrawable(getPackageManager().getApplicationIcon(info.getPackageName()));
            } catch (Exception e) {
                icon.setImageResource(R.drawable.app_icon);
            }
            ((TextView) convertView.findViewById(R.id.tv_notification_app_name)).setText(info.getAppName());
            ((TextView) convertView.findViewById(R.id.tv_notification_app_count))
                    .setText(info.getNotificationCount() > 0 ? "已拦截" + info.getNotificationCount() + "条" : "");
            ((Switch) convertView.findViewById(R.id.switch_notification_app)).setChecked(info.isHidden());
            return convertView;
        }
    }
}
