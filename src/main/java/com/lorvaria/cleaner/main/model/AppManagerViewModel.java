/*
 * Drives the app-manager card: it asks the shared AppManager for a scan of installed apps and
 * receives the results as messages on a main-looper Handler. A finished scan fills the icon strip
 * and a count derived from randomPercent, and removal messages add to cleanedCount. onShow shows
 * the result view when that count is positive and otherwise rescans. The result view schedules a
 * rescan ten minutes later, and onHide cancels pending work and unregisters the handler. Any tap
 * on the card opens the app manager page.
 */
package com.lorvaria.cleaner.main.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.appmanager.comparator.AppComparator;
import com.lorvaria.cleaner.appmanager.AppManager;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.lorvaria.cleaner.utils.AppInfoUtils;
import com.lorvaria.cleaner.analytics.EventTracker;
import com.lorvaria.cleaner.view.ImageLayoutView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class AppManagerViewModel extends BaseViewModel implements View.OnClickListener{

    private View rootView;
    private View normalLayout;
    private View resultLayout;
    private ImageLayoutView imageLayout;
    private TextView appNumText;
    private Button cleanButton;

    private ImageView resultIcon;
    private TextView resultTitle;
    private TextView resultContent;

    private AppManager appManager;
    /**
     * Counts apps reported removed since the last startScan. startScan resets it to 0, and onShow
     * reads it to choose between showing the result and scanning.
     */
    private int cleanedCount;

    private Context context;

    /**
     * Chosen once per instance in initViews. nextInt(5) is 0-4, so the value is 15-19.
     */
    private int randomPercent;//15%~19%

    public AppManagerViewModel(LayoutInflater inflater, ViewGroup parent, Context context) {
        super(inflater, parent, context);

        this.context = context;

        rootView = inflater.inflate(R.layout.home_app_manager, parent, false);
        if (rootView != null) {
            initViews();
        }
    }

    private void initViews(){
        if(rootView != null){
            normalLayout = rootView.findViewById(R.id.rly_normal);
            resultLayout = rootView.findViewById(R.id.rly_result);
            imageLayout = rootView.findViewById(R.id.imageLayout);
            appNumText = rootView.findViewById(R.id.tv_app_num);
            cleanButton = rootView.findViewById(R.id.btn_app_manager);
            resultIcon = rootView.findViewById(R.id.iv_result_icon);
            resultIcon.setImageResource(R.drawable.app_manager_result_icon);
            resultTitle = rootView.findViewById(R.id.tv_result_title);
            resultTitle.setText("应用管理");
            resultContent = rootView.findViewById(R.id.tv_result_content);

            cleanButton.setOnClickListener(this);
            resultLayout.setOnClickListener(this);
            normalLayout.setOnClickListener(this);
        }

        randomPercent = new Random().nextInt(5) + 15;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        if(cleanedCount > 0){
            showResult();
        }else{
            startScan();
        }
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public void onHide() {
        super.onHide();

        // Clearing every callback and message drops both queued AppManager messages and any
        // pending ten-minute rescan Runnable.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            if(appManager != null){
                appManager.unregisterHandler(handler);
                appManager = null;
            }
        }
    }

    /**
     * 开始扫描app
     */
    private void startScan(){
        // Resetting first means cleanedCount reflects only removals reported after this scan
        // starts.
        cleanedCount = 0;
        normalLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);

        // The shared AppManager is fetched and given this handler once, and again after onHide dropped it.
        if (appManager == null) {
            appManager = AppManager.getInstance(context.getApplicationContext());
            appManager.registerHandler(handler);
        }

        appManager.scanApps(false);
    }

    /**
     * 显示结果
     */
    private void showResult(){
        resultLayout.setVisibility(View.VISIBLE);
        normalLayout.setVisibility(View.GONE);

        resultContent.setText("已清理" + cleanedCount + "个应用");

        // 10 * 60 * 1000 = 600000 ms. The rescan switches back to the normal layout and zeroes the
        // count. Each showResult call posts another Runnable, and all of them stay pending until
        // onHide clears them.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        },10 * 60 * 1000);
    }

    /**
     * Bound to the main looper so view updates happen on the UI thread. This is the object
     * registered with, and unregistered from, AppManager.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case AppManager.MSG_SCAN_FINISHED:
                    handleScanResult(msg);
                    break;

                case AppManager.MSG_APPS_REMOVED:
                    accumulateCleanCount(msg);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 统计扫描结果数量
     */
    private void handleScanResult(Message msg){
        if(msg == null){
            return;
        }
        // obj must be an ArrayList for this cast; a null obj is skipped.
        ArrayList appList = msg.obj == null ? null : (ArrayList)msg.obj;

        if (appList != null) {
            // The list is passed to the filter and then sorted in place, and its size is read only
            // after both calls.
            AppInfoUtils.filterAppList(appList);
            Collections.sort(appList,new AppComparator());
            // Multiplying before dividing keeps the integer result meaningful: 42 apps at 17 give
            // 42 * 17 / 100 = 714 / 100 = 7, whereas computing 17 / 100 first would give 0.
            int cleanNum = appList.size() * randomPercent / 100;
            if(appNumText != null) {
                appNumText.setText(String.valueOf(cleanNum));
            }
            // The strip is as wide as the screen less 50dp. Its icons come from the sorted list,
            // together with cleanNum.
            imageLayout
                    .configure(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(50), SizeUtils.dp2px(41),
                            SizeUtils.dp2px(-8), SizeUtils.dp2px(80))
                    .setBorder(Color.WHITE, 4)
                    .setImageList(appList, cleanNum);
        }
    }

    /**
     * 累计清理的应用数
     */
    private void accumulateCleanCount(Message msg){
        ArrayList cleanedAppList = msg.obj == null ? null : (ArrayList)msg.obj;
        if(cleanedAppList != null){
            // Counts add up across messages: removals of 2 and then 3 apps give 5, which the next
            // onShow shows as the result text.
            cleanedCount = cleanedCount + cleanedAppList.size();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_app_manager:
            case R.id.rly_normal:
            case R.id.rly_result:
                StatisticsUtils.trackClick("清理", "应用管理");
                StatisticsUtils.trackEntrance("首页图案");
                // All three targets share one path, and the page is opened with the application
                // context.
                PageNavigator.openAppManager(context.getApplicationContext());
                EventTracker.logEvent("Home", "App manager", "App manager page");
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
