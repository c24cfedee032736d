/*
 * Drives the memory-boost card. onShow calls refreshState, which either shows the normal layout
 * and starts a BoostEngine scan, or shows the finished layout with the last boostPercent. Scan
 * output arrives on a main-looper BoostHandler. App lists fill the icon strip, and memory figures
 * become a used-memory headline after what CacheReleaser reports as released is subtracted. onHide
 * makes the handler drop messages, while it stays registered with the engine. A tap logs an event
 * and plays the animation when already boosted, and otherwise opens the boost page.
 */
package com.lorvaria.cleaner.main.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.anim.AnimationLauncher;
import com.lorvaria.cleaner.boost.BoostEngine;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.lorvaria.cleaner.utils.CacheReleaser;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.lorvaria.cleaner.view.ImageLayoutView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BoostViewModel extends BaseViewModel implements View.OnClickListener{

    private Context context;
    private View rootView;
    private ImageLayoutView imageLayout;
    private TextView titleText;
    private View normalLayout;
    private View finishLayout;
    private TextView finishHint;

    private BoostEngine boostManager;
    /**
     * Starts at 15, outside the 7-14 range that refreshState draws from, so the finished layout
     * shows 15% if it is reached before any scan on this instance.
     */
    private int boostPercent = 15;//7%~14%
    private boolean isDestroyed;

    private BoostHandler messageHandler = new BoostHandler(Looper.getMainLooper());

    private class BoostHandler extends Handler{
        public BoostHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // isDestroyed is set in onHide and cleared by the next onShow.
            if (isDestroyed) {
                return;
            }
            switch (msg.what) {
                case BoostEngine.MSG_SCAN_FINISHED:
                    handleAppList(msg);
                    break;

                case BoostEngine.MSG_MEMORY_INFO:
                    handleMemoryInfo(msg);
                    break;

                default:
                    break;
            }
        }
    }

    public BoostViewModel(LayoutInflater inflater, ViewGroup parent, Context context) {
        super(inflater, parent, context);
        this.context = context;

        rootView = inflater.inflate(R.layout.view_model_boost_layout, parent, false);

        imageLayout = rootView.findViewById(R.id.imageLayout);
        titleText = rootView.findViewById(R.id.title);
        normalLayout = rootView.findViewById(R.id.normal_layout);
        finishLayout = rootView.findViewById(R.id.finish_layout);
        finishHint = rootView.findViewById(R.id.finish_hint);

        rootView.setOnClickListener(this);
    }

    private void refreshState() {
        // A scan starts only when CacheReleaser allows a boost and the engine is not yet boosted.
        // In the other branch no scan is started and the text uses the stored percent.
        if (CacheReleaser.canBoost() && !BoostEngine.getInstance(context.getApplicationContext()).isBoosted()) {
            normalLayout.setVisibility(View.VISIBLE);
            finishLayout.setVisibility(View.GONE);
            // nextInt(8) is 0-7, so the percent is 7-14, drawn fresh on every refresh that scans.
            boostPercent = new Random().nextInt(8)+7;
            // The handler is registered once per instance, while reset() and then startScan() run
            // on every refresh in this branch.
            if (boostManager == null) {
                boostManager = BoostEngine.getInstance(context);
                boostManager.registerHandler(messageHandler);
            }
            boostManager.reset();
            boostManager.startScan();
        } else {
            normalLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.VISIBLE);
            finishHint.setText("已加速" + boostPercent + "%");
        }
    }

    /**
     * 处理app列表
     */
    private void handleAppList(Message msg){
        if (msg == null || imageLayout == null) {
            return;
        }
        // obj must be an ArrayList; a null obj is skipped.
        ArrayList appList = msg.obj == null ? null : (ArrayList)msg.obj;

        if (appList != null) {
            imageLayout
                    .configure(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(50), SizeUtils.dp2px(41),
                            SizeUtils.dp2px(10), SizeUtils.dp2px(80))
                    .setBorder(Color.WHITE, 4)
                    .setImageListFromBoostAppInfo(appList);
        }
    }

    /**
     * 处理内存信息
     */
    private void handleMemoryInfo(Message msg){
        if(msg == null || titleText == null){
            return;
        }
        // The cast is unchecked, so obj must be a HashMap of Long values. Both keys must be
        // present, because a missing entry throws NullPointerException when unboxed to long.
        HashMap<String, Long> memoryInfo = (HashMap<String, Long>) msg.obj;
        long totalMemory = memoryInfo.get("key_total_memory");
        long availMemory = memoryInfo.get("key_avail_memory");
        long usedMemory = totalMemory - availMemory;
        // The used figure is handed to CacheReleaser and update() runs before getReleasedMemory is
        // read below.
        CacheReleaser.setUsedMemory(usedMemory);
        CacheReleaser.update();

        // Worked example: total 4000 and available 1000 give used 3000. If CacheReleaser then
        // reports 200 released, adjusted is 2800 and the percent is 2800 / 4000 * 100 = 70.
        // Because adjustedUsedMemory is a double the division keeps its fraction, and only the int
        // cast for display drops it, so 69.9 shows as 69%.
        double adjustedUsedMemory = usedMemory - CacheReleaser.getReleasedMemory();
        double usedPercent = adjustedUsedMemory / totalMemory * 100;

        String showPercentText = (int)usedPercent + "%";
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(showPercentText + "内存已使用");
        // Bold and double size cover only the percent text; the trailing label keeps the view's
        // normal style.
        stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, showPercentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new RelativeSizeSpan(2),0, showPercentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.setText(stringBuilder);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        isDestroyed = false;
        refreshState();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        StatisticsUtils.trackClick("清理","手机加速");
        // When already boosted, the event fields are fixed values and the animation is launched
        // directly instead of the boost page.
        if (BoostEngine.getInstance(context.getApplicationContext()).isBoosted()) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("clean_ram", 0);
                obj.put("clean_resule", "状态良好");
                obj.put("clean_time", 0);
                obj.put("clean_type", "手机加速");//清理类型（手机加速）
                obj.put("doing_state", "已完成");
                obj.put("open_entrance", StatisticsUtils.getOpenEntrance());
                StatisticsUtils.trackEvent("scanning", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnimationLauncher.launch(context, null, -1, false);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        } else {
            PageNavigator.openBoost(context.getApplicationContext());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    @Override
    public void onHide() {
        // Set before super.onHide, so any message delivered from now on is dropped by
        // BoostHandler.
        isDestroyed = true;
        super.onHide();
    }
}
