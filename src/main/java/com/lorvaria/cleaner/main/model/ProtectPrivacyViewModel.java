/*
 * Drives the app-lock card, which shows either how many apps are locked or a grid of up to five
 * suggested apps to protect, and opens the lock screens on click. onShow calls startLoading once
 * per visible period. startLoading gets the shared data manager, refreshes at once when the
 * manager's state is 0, and registers a handler that refreshes on app-list changes.
 * refreshProtectedApps counts and selects apps on a background thread and posts the view updates
 * to the UI thread. onHide unregisters the handler and sets destroyed so later messages are
 * ignored. onHide and onReset let the next show load again.
 */
package com.lorvaria.cleaner.main.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fafa.applocker.AppLockMainActivity;
import com.fafa.global.AppLockCallBackManager;
import com.fafa.guide.GuideLockAppActivity;
import com.fafa.home.manager.AppLockDataManager;
import com.fafa.home.model.entity.AppLockInfo;
import com.fafa.setting.data.AppLockSettings;
import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.main.adapters.HomeProtectPrivacyAppListAdapter;
import com.lorvaria.cleaner.stat.EventTracker;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.sceneadsdk.thread.TaskRunner;

import java.util.ArrayList;
import java.util.List;

public class ProtectPrivacyViewModel extends BaseViewModel implements View.OnClickListener {

    private Context context;

    private View rootView;

    private TextView appNumText;

    private RecyclerView appListView;

    /**
     * Preferred suggestions in priority order; refreshProtectedApps picks those present in the
     * manager's list before any others.
     */
    private final String[] protectedPackages = {"com.android.mms",
            "com.tencent.mm",
            "com.android.gallery3d",
            "com.sina.weibo",
            "com.tencent.mobileqq",
            "com.ss.android.ugc.aweme",
            "com.ss.android.article.news",
            "com.jifen.qukan",
    };

    private HomeProtectPrivacyAppListAdapter adapter;
    private View normalLayout;
    private View finishLayout;
    private TextView finishHint;
    /**
     * Set on hide and cleared when loading starts again; while set, handler messages are ignored.
     */
    private boolean destroyed = false;
    /**
     * Set by onShow so that loading starts once. It is cleared by onReset, and by onHide when a
     * handler is registered.
     */
    private boolean loaded = false;

    public ProtectPrivacyViewModel(LayoutInflater inflater, ViewGroup parent, Context context) {
        super(inflater, parent, context);
        this.context = context;
        // Inflates through the context rather than the passed inflater; attachToRoot is false, so
        // the caller adds the view.
        rootView = LayoutInflater.from(context).inflate(R.layout.home_protect_privacy_layout, parent, false);
        initViews();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Collapses the card entirely when it is not visible; the base class's visible flag is not
        // changed here.
        if (visible) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        appNumText = rootView.findViewById(R.id.app_num_tv);
        appListView = rootView.findViewById(R.id.app_list_rv);
        appListView.setNestedScrollingEnabled(false);
        appListView.setFocusable(false);
        normalLayout = rootView.findViewById(R.id.normal_layout);
        finishLayout = rootView.findViewById(R.id.finish_layout);
        finishHint = rootView.findViewById(R.id.finish_hint);
        rootView.findViewById(R.id.protect_btn).setOnClickListener(this);
        finishHint.setOnClickListener(this);
        rootView.setOnClickListener(this);
        setupAppList();
    }

    private AppLockDataManager appLockManager;

    private void setupAppList() {
        // Five columns, so the up to five suggestions fit in one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
        appListView.setLayoutManager(gridLayoutManager);
        appListView.setHasFixedSize(true);
        appListView.setNestedScrollingEnabled(false);
        adapter = new HomeProtectPrivacyAppListAdapter();
        appListView.setAdapter(adapter);
        // A press on the grid whose down and up events are under 1500 ms apart is forwarded as a
        // click on the card. Returning false still lets the grid handle the event.
        appListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastTouchTime = System.currentTimeMillis();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (System.currentTimeMillis() - lastTouchTime < 1500) {
                        rootView.performClick();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Time of the last ACTION_DOWN on the grid, read when the matching ACTION_UP arrives.
     */
    private long lastTouchTime = 0l;

    public void startLoading() {
        // Cleared first so the handler created below does not drop its messages.
        destroyed = false;
        if (appLockManager == null) {
            appLockManager = AppLockDataManager.getInstance(context);
        } else {
            // An existing manager is reloaded instead of being fetched again.
            appLockManager.reload();
        }
        // The list is read right away only when getState() is 0; otherwise the refresh waits for
        // an app-list-changed message.
        if (appLockManager.getState() == 0) {
            refreshProtectedApps();
        }
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (destroyed) {
                    return;
                }
                switch (msg.what) {
                    case AppLockCallBackManager.MSG_APP_LIST_CHANGED:
                        refreshProtectedApps();
                        break;
                }
            }
        };
        // Registered under key 10000, the same key onHide uses to unregister it.
        AppLockCallBackManager.getInstance().registerHandler(10000, handler);
    }

    private void refreshProtectedApps() {
        // The list is read on the calling thread and then processed in the background.
        final List<AppLockInfo> appLockInfos = AppLockDataManager.getInstance(context).getAppList();
        TaskRunner.runInBackground(new Runnable() {
            private List<String> names = new ArrayList<>();
            // Computed when the runnable is built; a null list counts as 0 apps.
            int total = appLockInfos == null ? 0 : appLockInfos.size();
            int protectedCount = 0;

            @Override
            public void run() {
                try {
                    // names grows in step with appLockInfos, so a package's index in names is its
                    // index in the list. An exception keeps whatever was counted before it.
                    if (appLockInfos != null) {
                        for (AppLockInfo info : appLockInfos) {
                            if (info.isLocked()) {
                                protectedCount++;
                            }
                            names.add(info.getPackageName());
                        }
                    }
                } catch (Exception e) {
                }
                // Any locked app switches the card to the finish view with the locked count.
                if (protectedCount > 0) {
                    TaskRunner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            normalLayout.setVisibility(View.GONE);
                            finishLayout.setVisibility(View.VISIBLE);
                            finishHint.setText("正在保护" + protectedCount + "个应用隐私");
                        }
                    });
                } else {
                    final List<AppLockInfo> selected = new ArrayList<>();
                    try {
                        if (appLockInfos != null) {
                            // First pass: take the preferred packages found in the list, in
                            // protectedPackages order, stopping at five.
                            for (String name : protectedPackages) {
                                if (names.contains(name)) {
                                    int index = names.indexOf(name);
                                    if (index != -1) {
                                        selected.add(appLockInfos.get(index));
                                    }
                                }
                                if (selected.size() == 5) {
                                    break;
                                }
                            }
                        }
                        // Second pass: fill up from the list in its own order, skipping apps
                        // already picked, until there are five. With 2 preferred matches and 10
                        // apps, 3 more are added.
                        if (selected.size() < 5 && appLockInfos != null) {
                            for (AppLockInfo info : appLockInfos) {
                                if (!selected.contains(info)) {
                                    selected.add(info);
                                }
                                if (selected.size() == 5) {
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                    TaskRunner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            normalLayout.setVisibility(View.VISIBLE);
                            finishLayout.setVisibility(View.GONE);
                            // Shows 20% of the unlocked apps, truncated. In this branch
                            // protectedCount is 0, so 23 apps give (int) 4.6 = 4.
                            appNumText.setText((int) ((total - protectedCount) * 0.2) + "");
                            adapter.setData(selected);
                        }
                    });
                }
            }
        });
    }

    private Handler handler;

    @Override
    public void onHide() {
        super.onHide();
        destroyed = true;
        // loaded is cleared only when a handler was registered, so an onHide before any load
        // leaves it unchanged.
        if (handler != null) {
            AppLockCallBackManager.getInstance().unregisterHandler(10000, handler);
            handler = null;
            loaded = false;
        }
    }

    @Override
    public void onShow() {
        if (!loaded) {
            loaded = true;
            startLoading();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        StatisticsUtils.trackClick("清理", "应用锁");
        // While a guide is needed, the click opens the guide and marks it shown; otherwise it
        // opens the main lock page.
        if (AppLockSettings.getInstance(context).isGuideNeeded()) {
            Intent intent = new Intent(context, GuideLockAppActivity.class);
            context.startActivity(intent);
            AppLockSettings.getInstance(context).setGuideShown();
        } else {
            Intent intent = new Intent(context, AppLockMainActivity.class);
            context.startActivity(intent);
        }
        EventTracker.trackEvent("Home", "AppLock", "AppLock Page");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onReset() {
        super.onReset();
        loaded = false;
    }
}
