/*
 * Runs a two-stage cleaning screen: a scan page first, then a result page built from what the scan
 * found. The shared WechatCacheCleaner reports scan and delete progress as messages to a
 * main-looper Handler, and the handler routes each message to a method that swaps views. When the
 * scan finishes, showCleanPage reads per-category sizes and builds checkable recommend rows and
 * deep-clean rows, storing them in checkItems and showItems. Later clean, refresh and click code
 * looks rows up in those maps by the same category keys. The clean-all button sends the files of
 * checked categories to deleteFilesAsync tagged "recommend_file", and the finish message with that
 * tag shows the result panel.
 */
package com.lorvaria.cleaner.wechat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.ad.AdManager;
import com.lorvaria.cleaner.utils.SettingsUtils;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.lorvaria.cleaner.utils.SizeFormatter;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.lorvaria.cleaner.utils.Logger;
import com.lorvaria.cleaner.view.CommonActionBar;
import com.lorvaria.cleaner.wechat.WechatCacheCleaner;
import com.lorvaria.cleaner.wechat.WechatCleanConstants;
import com.lorvaria.cleaner.wechat.view.WechatCleaningView;
import com.lorvaria.cleaner.wechat.view.WechatItemCheckView;
import com.lorvaria.cleaner.wechat.view.WechatItemShowView;
import com.lorvaria.cleaner.wechat.view.WechatScanView;
import com.lorvaria.cleaner.utils.statusbar.StatusBarUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.sceneadsdk.core.AdLoader;
import com.obraren.sceneadsdk.core.AdConfig;
import com.obraren.sceneadsdk.core.AdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller that also acts as the click listener for the scan view, the clean-all button,
 * the action bar back button and every row it creates, so every click is dispatched by view id in
 * onClick.
 */
public class WechatCleanActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Log tag used by the ad callbacks in loadAd.
     */
    private static final String TAG = WechatCleanActivity.class.getSimpleName();

    /**
     * 操作栏
     */
    private CommonActionBar actionBar;
    /**
     * 扫描结果视图
     */
    private NestedScrollView scanResultView;
    /**
     * 扫描视图容器
     */
    private LinearLayout scanLayout;
    /**
     * 推荐清理
     */
    private LinearLayout recommendContainer;
    /**
     * 推荐清理无文件
     */
    private LinearLayout recommendNoFileView;
    /**
     * 深度清理
     */
    private LinearLayout deepCleanContainer;
    /**
     * 深度清理无文件
     */
    private LinearLayout deepCleanNoFileView;
    /**
     * 推荐清理有文件容器
     */
    private LinearLayout recommendFileView;
    /**
     * 清理结果视图
     */
    private RelativeLayout cleanResultView;
    /**
     * 正在清理中视图
     */
    private RelativeLayout cleaningLayout;
    /**
     * 清理动画视图
     */
    private WechatCleaningView cleaningAnimView;
    /**
     * 扫描视图
     */
    private WechatScanView wechatScanView;
    /**
     * 广告容器
     */
    private FrameLayout adContainer;

    /**
     * 广告加载器
     */
    private AdLoader adLoader;

    /**
     * 微信扫描结果
     */
    private TextView stateText;
    /**
     * The icon, progress text and current-path text are shown together by onScanStart and hidden
     * together by onScanFailed.
     */
    private ImageView wechatIcon;
    private TextView scanningText;
    private TextView filePathText;

    /**
     * 可清理数量
     */
    private TextView recommendSizeText;

    /**
     * 一键安全清理
     */
    private TextView cleanAllButton;

    /**
     * 清理结果
     */
    private TextView cleanSizeText;
    /**
     * Result and in-progress sizes are shown as two views, number and unit, filled from the
     * two-element array returned by SizeFormatter.formatSizeParts.
     */
    private TextView cleanUnitText;
    private TextView lastCleanText;
    private TextView cleaningSizeText;
    private TextView cleaningUnitText;

    /**
     * Shared cleaner instance obtained in onCreate; it supplies category sizes and file maps and
     * posts progress to messageHandler.
     */
    private WechatCacheCleaner cleanManager;

    /**
     * Set only by showCleanPage; reportExit checks it to decide whether the scan ended without
     * results and an aborted scan event must be sent.
     */
    private boolean cleanPageShown = false;

    /**
     * Set in onCleanStart and subtracted in onCleanFinished to report how long the recommend clean
     * took.
     */
    private long cleanStartTime;

    /**
     * Set in onScanStart and subtracted in showCleanPage to report scan duration.
     */
    private long scanStartTime;

    /**
     * Starts at 0, so the first progress message after launch passes the 300 ms throttle.
     */
    private long lastPathUpdateTime;

    /**
     * Package-private flag checked by the handler and showCleanPage, so messages that arrive after
     * onDestroy do not touch views.
     */
    boolean activityDestroyed = false;

    /**
     * Running sum of the "size" value from every delete-finished message, recommend and deep
     * alike; reportExit reports it on leaving.
     */
    private long totalCleanedSize;

    /**
     * Recommend rows keyed by cleaner category key; a key is present only if that category had a
     * positive size when the result page was built.
     */
    private Map<String, WechatItemCheckView> checkItems = new HashMap<>();

    /**
     * Deep-clean rows keyed by category key; refreshChatItem removes an entry once its category
     * size drops to zero.
     */
    private Map<String, WechatItemShowView> showItems = new HashMap<>();


    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread the
     * cleaner posts from, and view updates here need no extra hop.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Drops late messages once the activity is destroyed.
            if (activityDestroyed) {
                return;
            }

            switch (msg.what) {
                case WechatCleanConstants.MSG_SCAN_START: {
                    onScanStart(msg);
                } break;
                // Path updates are throttled to at most one per 300 ms. For example, updates at
                // t=0, 200 and 350 ms show the first and the third. lastPathUpdateTime holds the time
                // of the last accepted update.
                case WechatCleanConstants.MSG_SCAN_PROGRESS: {
                    long currentTimeStamp = System.currentTimeMillis();
                    if (currentTimeStamp - lastPathUpdateTime > 300) {
                        lastPathUpdateTime = currentTimeStamp;
                        onScanPathUpdate(msg);
                    }
                } break;
                case WechatCleanConstants.MSG_SCAN_FINISHED: {
                    onScanComplete(msg);
                } break;
                // A missing directory is treated as a failed scan.
                case WechatCleanConstants.MSG_DIR_MISSING: {
                    onScanFailed(msg);
                } break;
                case WechatCleanConstants.MSG_DELETE_START: {
                    onCleanStart(msg);
                } break;
                case WechatCleanConstants.MSG_DELETE_FINISHED: {
                    onCleanFinished(msg);
                } break;
            }
        }
    };

    /**
     * Registers the handler before the views are bound; posted messages are not handled until
     * onCreate returns on the main thread, so the views exist by then.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activityDestroyed = false;
        // A window feature must be requested before setContentView, or the platform rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wechat_clean);

        cleanManager = WechatCacheCleaner.getInstance();
        cleanManager.addHandler(messageHandler);

        initViews();
    }

    /**
     * Clears the destroyed flag when the running instance is reused for a new intent.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        activityDestroyed = false;
    }

    /**
     * Sets the flag first so the handler ignores anything still in flight, then clears every
     * queued message and callback for this handler and releases both ads.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        activityDestroyed = true;
        cleanManager.bindHandler(messageHandler);
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        releaseAd();
    }

    /**
     * Binds all views once. Only the scan view and clean-all button get listeners here; result
     * rows get theirs when showCleanPage creates them. Ends on the scan page.
     */
    private void initViews()
    {
        initActionBar();

        scanResultView = findViewById(R.id.nest_scan_result_view);
        scanLayout = findViewById(R.id.lny_scan_view);
        recommendContainer = findViewById(R.id.lny_recommend_item);
        recommendNoFileView = findViewById(R.id.lny_recommend_no_file);
        deepCleanContainer = findViewById(R.id.lny_deep_clean_item);
        deepCleanNoFileView = findViewById(R.id.lny_deep_clean_no_file);
        recommendFileView = findViewById(R.id.lny_recommend_file);

        cleanResultView = findViewById(R.id.rly_clean_result);

        cleaningLayout = findViewById(R.id.rly_cleaning);
        cleaningAnimView = findViewById(R.id.cleaning_view);

        wechatScanView = findViewById(R.id.scan_view);

        adContainer = findViewById(R.id.fly_ad_container);

        stateText = findViewById(R.id.tv_state);
        wechatIcon = findViewById(R.id.iv_wechat_icon);
        scanningText = findViewById(R.id.tv_scaning);
        filePathText = findViewById(R.id.tv_file_path);

        recommendSizeText = findViewById(R.id.tv_recommend_size);

        cleanAllButton = findViewById(R.id.btn_clean_all);

        cleanSizeText = findViewById(R.id.tv_clean_size);
        cleanUnitText = findViewById(R.id.tv_unit);
        lastCleanText = findViewById(R.id.tv_last_clean);
        cleaningSizeText = findViewById(R.id.tv_cleanning_size);
        cleaningUnitText = findViewById(R.id.tv_cleanning_unit);

        // 监听
        wechatScanView.setOnClickListener(this);
        cleanAllButton.setOnClickListener(this);

        // 展示扫描页
        showScanPage();
    }

    /**
     * Sets up the header for the scan page; showCleanPage later recolors it and switches the back
     * icon to the dark variant.
     */
    private void initActionBar()
    {
        actionBar = findViewById(R.id.wechat_actionbar);
        actionBar.setBackgroundColor(Color.parseColor("#2cc666"));
        actionBar.setTextColor(Color.WHITE);
        actionBar.setTitle("微信专清");
        actionBar.setBackButtonImg(R.drawable.wechat_clean_back_white);
        actionBar.setBackButtonOnClickListener(this);
    }

    /**
     * The lifecycle overrides here only forward to the superclass.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }



    /**
     * 加载广告
     */
    private void loadAd()
    {
        // Builds the ad loader at most once; while adLoader is non-null, repeat calls do nothing.
        // The container becomes visible only when the ad reports loaded, and a load failure hides
        // it.
        if (adLoader == null) {
            AdConfig adConfig = new AdConfig();
            adConfig.setAdContainer(adContainer);
            adLoader = new AdLoader(this, "159", adConfig, new AdListener() {
                @Override
                public void onAdLoaded() {
                    Logger.log(TAG, "onAdLoaded");

                    // releaseAd sets adLoader to null, so a load that completes after release does
                    // not show the ad.
                    if (adLoader != null) {
                        adContainer.setVisibility(View.VISIBLE);
                        adLoader.show();
                    }

                }

                @Override
                public void onAdFailed(String msg) {
                    Logger.log(TAG, "onAdFailed: " + msg);
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdShowed() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdClicked() {
                    // Reports the click with the same placement string the loader was created
                    // with.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ad_placement", "159");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatisticsUtils.trackEvent("ad_click", jsonObject);
                }

                @Override
                public void onAdShowFailed() {

                }

                @Override
                public void onRewardFinish() {

                }

                @Override
                public void onVideoFinish() {

                }
            });

            if (adLoader != null) {
                adLoader.load();
            }
        }
    }

    /**
     * 释放广告
     */
    private void releaseAd()
    {
        // Destroys the page ad and nulls the field so a later loadAd would build a fresh one, then
        // releases the scene ad loaded in onCleanFinished.
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
        AdManager.destroySceneAd();
    }


    /**
     * 展示扫描页
     */
    private void showScanPage()
    {
        // Shows the scan container, hides the results and applies the scan-page colors to the
        // header and status bar.
        StatisticsUtils.trackPageView("微信扫描页");
        scanLayout.setVisibility(View.VISIBLE);
        scanResultView.setVisibility(View.GONE);

        actionBar.setBackgroundColor(Color.parseColor("#2cc666"));
        actionBar.setBackButtonImg(R.drawable.wechat_clean_back_white);
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#2cc666"));
    }

    /**
     * 展示清理页
     */
    private void showCleanPage()
    {
        // Builds the whole result page from the cleaner's data. It is reached from onScanComplete,
        // and it returns early if the activity was destroyed meanwhile.
        if (activityDestroyed) {
            return;
        }
        StatisticsUtils.trackPageView("微信清理页");
        cleanPageShown = true;
        scanResultView.setVisibility(View.VISIBLE);
        scanLayout.setVisibility(View.GONE);

        actionBar.setBackgroundColor(Color.parseColor("#f8f8f8"));
        actionBar.setTextColor(Color.parseColor("#030303"));
        actionBar.setBackButtonImg(R.drawable.wechat_clean_back_black);
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#f8f8f8"));

        loadAd();

        // Nine categories are read: the first five feed the deep-clean list and the last four feed
        // the recommend list.
        long chatPhotoRam = cleanManager.getCategorySize("key_chat_photo");
        long chatVideoRam = cleanManager.getCategorySize("key_chat_video");
        long chatVoiceRam = cleanManager.getCategorySize("key_chat_voice");
        long chatFileRam = cleanManager.getCategorySize("key_chat_file");
        long chatEmojiRam = cleanManager.getCategorySize("key_chat_emoji");

        long junkFileRam = cleanManager.getCategorySize("key_junk_file");
        long friendCacheRam = cleanManager.getCategorySize("key_friend_cache");
        long backImageRam = cleanManager.getCategorySize("key_backimage_cache");
        long publicCacheRam = cleanManager.getCategorySize("key_public_cache");

        // The header total adds up all four recommend categories regardless of check state, for
        // example 2 MB junk plus 1 MB public cache with the other two at 0 gives 3 MB.
        recommendSizeText.setText(SizeFormatter.formatSize(junkFileRam + friendCacheRam + backImageRam + publicCacheRam)); // 推荐可清理数字

        // 推荐清理
        // 垃圾文件
        if (junkFileRam > 0) {
            WechatItemCheckView junkFile = new WechatItemCheckView(this);
            junkFile.setId(R.id.item_junk_file_view);
            junkFile.setLeftText("垃圾文件");
            junkFile.setRightText(SizeFormatter.formatSize(junkFileRam));
            junkFile.setCheck(true);
            junkFile.setOnClickListener(this);
            recommendContainer.addView(junkFile);
            checkItems.put("key_junk_file", junkFile);
        }
        // 朋友圈缓存
        if (friendCacheRam > 0) {
            WechatItemCheckView friendCircleCache = new WechatItemCheckView(this);
            friendCircleCache.setId(R.id.item_friend_cache_view);
            friendCircleCache.setLeftText("朋友圈缓存");
            friendCircleCache.setRightText(SizeFormatter.formatSize(friendCacheRam));
            friendCircleCache.setCheck(true);
            friendCircleCache.setOnClickListener(this);
            recommendContainer.addView(friendCircleCache);
            checkItems.put("key_friend_cache", friendCircleCache);
        }
        // 背景图片缓存
        if (backImageRam > 0) {
            WechatItemCheckView backImageCache = new WechatItemCheckView(this);
            backImageCache.setId(R.id.item_back_image_view);
            backImageCache.setLeftText("背景图片缓存");
            backImageCache.setRightText(SizeFormatter.formatSize(backImageRam));
            backImageCache.setCheck(true);
            backImageCache.setOnClickListener(this);
            recommendContainer.addView(backImageCache);
            checkItems.put("key_backimage_cache", backImageCache);
        }
        // 公众号缓存
        if (publicCacheRam > 0) {
            WechatItemCheckView publicCache = new WechatItemCheckView(this);
            publicCache.setId(R.id.item_public_cache_view);
            publicCache.setLeftText("公众号缓存");
            publicCache.setRightText(SizeFormatter.formatSize(publicCacheRam));
            publicCache.setCheck(true);
            publicCache.setOnClickListener(this);
            recommendContainer.addView(publicCache);
            checkItems.put("key_public_cache", publicCache);
        }

        // Every row is added with setCheck(true), so the button is enabled when at least one
        // recommend row exists and disabled when the list is empty.
        boolean hasCheckViewItemSelected = false;
        for (String key : checkItems.keySet()) {
            WechatItemCheckView checkView = checkItems.get(key);
            if (checkView.isChecked()) {
                hasCheckViewItemSelected = true;
                break;
            }
        }

        if (hasCheckViewItemSelected) {
            cleanAllButton.setEnabled(true);
        } else {
            cleanAllButton.setEnabled(false);
        }

        // 深度清理
        // 微信图片
        if (chatPhotoRam > 0) {
            WechatItemShowView chatPhotoView = new WechatItemShowView(this);
            chatPhotoView.setId(R.id.item_chat_photo);
            chatPhotoView.setIcon(R.drawable.wechat_item_photo_icon);
            chatPhotoView.setTitle("微信图片");
            chatPhotoView.setSize(SizeFormatter.formatSize(chatPhotoRam));
            chatPhotoView.setOnClickListener(this);
            deepCleanContainer.addView(chatPhotoView);
            showItems.put("key_chat_photo", chatPhotoView);

            // Previews use up to four keys of the category's result map, taken by takeFirstKeys; a
            // null map leaves the row without previews.
            Map<String, Long> chatPhotoList = cleanManager.getCategoryResult("key_chat_photo");
            if (chatPhotoList != null) {
                chatPhotoView.setPreviewFiles(takeFirstKeys(chatPhotoList), WechatItemShowView.PREVIEW_PHOTO);
            }
        }
        // 微信视频
        if (chatVideoRam > 0) {
            WechatItemShowView chatVideoView = new WechatItemShowView(this);
            chatVideoView.setId(R.id.item_chat_video);
            chatVideoView.setIcon(R.drawable.wechat_item_video_icon);
            chatVideoView.setTitle("微信视频");
            chatVideoView.setSize(SizeFormatter.formatSize(chatVideoRam));
            chatVideoView.setOnClickListener(this);
            deepCleanContainer.addView(chatVideoView);
            showItems.put("key_chat_video", chatVideoView);

            Map<String, Long> chatVideoList = cleanManager.getCategoryResult("key_chat_video");
            if (chatVideoList != null) {
                chatVideoView.setPreviewFiles(takeFirstKeys(chatVideoList), WechatItemShowView.PREVIEW_VIDEO);
            }
        }
        // 微信语音
        if (chatVoiceRam > 0) {
            WechatItemShowView chatVoiceView = new WechatItemShowView(this);
            chatVoiceView.setId(R.id.item_chat_voice);
            chatVoiceView.setIcon(R.drawable.wechat_item_voice_icon);
            chatVoiceView.setTitle("微信语音");
            chatVoiceView.setSize(SizeFormatter.formatSize(chatVoiceRam));
            chatVoiceView.setOnClickListener(this);
            deepCleanContainer.addView(chatVoiceView);
            showItems.put("key_chat_voice", chatVoiceView);
        }
        // 微信文件
        if (chatFileRam > 0) {
            WechatItemShowView chatFileView = new WechatItemShowView(this);
            chatFileView.setId(R.id.item_chat_file);
            chatFileView.setIcon(R.drawable.wechat_item_file_icon);
            chatFileView.setTitle("微信文件");
            chatFileView.setSize(SizeFormatter.formatSize(chatFileRam));
            chatFileView.setOnClickListener(this);
            deepCleanContainer.addView(chatFileView);
            showItems.put("key_chat_file", chatFileView);
        }
        // 微信表情
        if (chatEmojiRam > 0) {
            WechatItemShowView chatEmojiView = new WechatItemShowView(this);
            chatEmojiView.setId(R.id.item_chat_emoji);
            chatEmojiView.setIcon(R.drawable.wechat_item_emoji_icon);
            chatEmojiView.setTitle("微信表情包");
            chatEmojiView.setSize(SizeFormatter.formatSize(chatEmojiRam));
            chatEmojiView.setOnClickListener(this);
            deepCleanContainer.addView(chatEmojiView);
            showItems.put("key_chat_emoji", chatEmojiView);
        }

        // With any recommend row the file list is shown. Otherwise the empty view appears,
        // together with the last saved recommend clean if its size is positive.
        if (checkItems.size() > 0) { // 无文件 start
            recommendFileView.setVisibility(View.VISIBLE);
            recommendNoFileView.setVisibility(View.GONE);
        } else {
            recommendNoFileView.setVisibility(View.VISIBLE);
            recommendFileView.setVisibility(View.GONE);

            long lastCleanTimestamp = SettingsUtils.getWechatLastCleanTime(this);
            long lastCleanSize = SettingsUtils.getWechatLastCleanSize(this);
            if (lastCleanSize > 0) {
                lastCleanText.setVisibility(View.VISIBLE);
                // Elapsed time is converted to whole seconds and the largest nonzero unit is
                // picked: 3700 s gives hourDiff 1 and "1 hour ago", and 90061 s gives dayDiff 1.
                // Under one second no branch matches and the text is left unset.
                long clearDiff = System.currentTimeMillis() - lastCleanTimestamp;
                clearDiff = clearDiff / 1000;
                long hourDiff = clearDiff / 3600;
                long dayDiff = hourDiff / 24;
                long minuteDiff = clearDiff / 60;

                if (dayDiff > 0) {
                    lastCleanText.setText(dayDiff + "天前为你清理了" + SizeFormatter.formatSize(lastCleanSize));
                } else if (hourDiff > 0) {
                    lastCleanText.setText(hourDiff + "小时前为你清理了" + SizeFormatter.formatSize(lastCleanSize));
                } else if (minuteDiff > 0) {
                    lastCleanText.setText(minuteDiff + "分钟前为你清理了" + SizeFormatter.formatSize(lastCleanSize));
                } else if (clearDiff > 0) {
                    lastCleanText.setText(clearDiff + "秒前为你清理了" + SizeFormatter.formatSize(lastCleanSize));
                }
            }
        } // 无文件 end

        if (showItems.size() > 0) {
            deepCleanContainer.setVisibility(View.VISIBLE);
            deepCleanNoFileView.setVisibility(View.GONE);
        } else {
            deepCleanNoFileView.setVisibility(View.VISIBLE);
            deepCleanContainer.setVisibility(View.GONE);
        }

        // Scan analytics: duration since onScanStart and total size divided by 1024 twice. The
        // result label depends only on whether that total is positive.
        long scanCostTime = System.currentTimeMillis() - scanStartTime;
        double totalRam = cleanManager.getTotalSize();
        totalRam = totalRam / 1024 / 1024;
        String cleanResult = totalRam > 0 ? "可清理" : "无文件";
        String openEntrance = StatisticsUtils.getOpenEntrance();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("clean_time", scanCostTime); // 扫描用时
            jsonObject.put("clean_resule", cleanResult); // 清理结果
            jsonObject.put("clean_ram", totalRam); // 清理ram，单位为MB
            jsonObject.put("open_entrance", openEntrance); // 入口来源
            jsonObject.put("doing_state", "已完成"); // [已完成，中止] 清理状态
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticsUtils.trackEvent("wechat_scan", jsonObject);
    }

    /**
     * 刷新深度清理
     */
    private void refreshDeepClean()
    {
        // Called after a deep clean finishes. It re-reads each deep category, updates or removes
        // its row, then picks the container or the empty view from what remains.
        refreshChatItem("key_chat_photo");
        refreshChatItem("key_chat_video");
        refreshChatItem("key_chat_voice");
        refreshChatItem("key_chat_file");
        refreshChatItem("key_chat_emoji");

        if (showItems.size() > 0) {
            deepCleanContainer.setVisibility(View.VISIBLE);
            deepCleanNoFileView.setVisibility(View.GONE);
        } else {
            deepCleanNoFileView.setVisibility(View.VISIBLE);
            deepCleanContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新聊天项
     */
    private void refreshChatItem(String key)
    {
        // A positive size updates the row's label and, for photo and video, its previews. A zero
        // size removes the row from both the map and the container; the containsKey check makes
        // this a no-op for categories that never had a row.
        long ram = cleanManager.getCategorySize(key);
        WechatItemShowView chatItem = showItems.get(key);

        if (ram > 0) {
            chatItem.setSize(SizeFormatter.formatSize(ram));
            switch (key) {
                case "key_chat_photo":{
                    Map<String, Long> chatPhotoList = cleanManager.getCategoryResult("key_chat_photo");
                    if (chatPhotoList != null) {
                        chatItem.setPreviewFiles(takeFirstKeys(chatPhotoList), 1);
                    }
                } break;
                case "key_chat_video": {
                    Map<String, Long> chatVideoList = cleanManager.getCategoryResult("key_chat_video");
                    if (chatVideoList != null) {
                        chatItem.setPreviewFiles(takeFirstKeys(chatVideoList), 2);
                    }
                } break;
            }
        } else {
            if (showItems.containsKey(key)) {
                showItems.remove(key);
                deepCleanContainer.removeView(chatItem);
            }
        }
    }

    /**
     * 获取前几个key
     */
    private List<String> takeFirstKeys(Map<String, Long> map)
    {
        // Returns up to four keys in the map's own iteration order, for example the first four of
        // six. A null map yields an empty list.
        List<String> list = new ArrayList<>();
        if (map != null) {
            for (String key : map.keySet()) {
                if (list.size() >= 4) { // 只展示前4个key
                    return list;
                }
                list.add(key);
            }
        }

        return list;
    }

    private void onScanStart(Message msg)
    {
        // Records the scan start time and swaps the idle state text for the icon, progress text
        // and path line.
        scanStartTime = System.currentTimeMillis();
        wechatScanView.setState(WechatScanView.STATE_SCANNING); // 开始扫描

        stateText.setVisibility(View.GONE);
        wechatIcon.setVisibility(View.VISIBLE);
        scanningText.setVisibility(View.VISIBLE);
        filePathText.setVisibility(View.VISIBLE);
    }

    private void onScanComplete(Message msg)
    {
        // Returns the scan view to idle before switching to the result page.
        wechatScanView.setState(WechatScanView.STATE_IDLE); // 完成扫描
        showCleanPage();
    }

    private void onScanFailed(Message msg)
    {
        // Shows the failure text and re-enables the scan view that onClick disabled, so another
        // tap can restart the scan.
        stateText.setVisibility(View.VISIBLE);
        stateText.setText("扫描失败");
        wechatScanView.setEnabled(true);
        wechatIcon.setVisibility(View.GONE);
        scanningText.setVisibility(View.GONE);
        filePathText.setVisibility(View.GONE);
    }

    private void onScanPathUpdate(Message msg)
    {
        // The message object is the path being scanned; empty paths are ignored, so the last shown
        // path stays on screen.
        if (msg == null) {
            return;
        }
        String currentScanFilePath = (String) msg.obj;
        if (!TextUtils.isEmpty(currentScanFilePath)) {
            filePathText.setText(currentScanFilePath);
        }
    }

    private void onCleanStart(Message msg)
    {
        // Only the recommend tag is handled. It sums the sizes of checked categories, for example
        // 3 MB junk plus 1 MB public cache gives 4 MB, and shows that amount beside the cleaning
        // animation while the file list is hidden.
        if (msg == null) {
            return;
        }
        cleanStartTime = System.currentTimeMillis();
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String from = bundle.getString("from");
            if ("recommend_file".equals(from)) {  // 推荐清理
                long totalSize = 0l;
                Iterator<String> iterator = checkItems.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    WechatItemCheckView itemCheckView = checkItems.get(key);
                    if (itemCheckView.isChecked()) {
                        totalSize += cleanManager.getCategorySize(key);
                    }
                }
                cleaningLayout.setVisibility(View.VISIBLE);
                cleaningAnimView.startCleaningAnim();
                recommendFileView.setVisibility(View.GONE);

                String[] array = SizeFormatter.formatSizeParts(totalSize);
                cleaningSizeText.setText(array[0]);
                cleaningUnitText.setText(array[1]);
            }
        }
    }

    /**
     * 清理完成
     */
    private void onCleanFinished(Message msg)
    {
        // The reported size is added to the running total for both tags. A recommend finish saves
        // size and time, which the empty branch of showCleanPage reads on a later visit, then
        // shows the result panel. A deep finish only refreshes the deep rows.
        if (msg == null) {
            return;
        }
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String from = bundle.getString("from");
            long cleanResult = bundle.getLong("size");
            totalCleanedSize += cleanResult;
            if ("recommend_file".equals(from)) {
                SettingsUtils.setWechatLastCleanSize(this, cleanResult); // 保存清理值
                SettingsUtils.setWechatLastCleanTime(this, System.currentTimeMillis()); // 保存清理时间
                cleanResultView.setVisibility(View.VISIBLE);
                recommendFileView.setVisibility(View.GONE);
                cleaningLayout.setVisibility(View.GONE);
                cleaningAnimView.stopCleaningAnim();

                String[] array = SizeFormatter.formatSizeParts(cleanResult);
                cleanSizeText.setText(array[0]);
                cleanUnitText.setText(array[1]);

                // 加载广告
                AdManager.loadSceneAd(this, "160");

                // Any exception while building or sending this event is swallowed, so analytics
                // cannot affect the result screen.
                try {
                    JSONObject jsonObject = new JSONObject();
                    double doubleTotalClean = cleanResult;
                    doubleTotalClean = doubleTotalClean / 1024 / 1024;
                    jsonObject.put("clean_ram", doubleTotalClean);
                    jsonObject.put("clean_selected", 1); // 清理是否有选择
                    jsonObject.put("clean_time", System.currentTimeMillis() - cleanStartTime);
                    jsonObject.put("clean_type", "推荐清理");
                    jsonObject.put("doing_state", "已完成");
                    jsonObject.put("open_entrance", StatisticsUtils.getOpenEntrance());
                    StatisticsUtils.trackEvent("wechat_details", jsonObject);
                } catch (Exception e) {

                }

            } else if ("deep_clean_file".equals(from)) {
                refreshDeepClean();
            }
        }
    }

    /**
     * 清理选择文件
     */
    private void cleanSelectedFiles()
    {
        // Gathers the file keys of every checked category into one list. The "recommend_file" tag
        // given here is what onCleanStart and onCleanFinished match on when the cleaner reports
        // back through the handler.
        List<String> list = new ArrayList<>();
        Iterator<String> iterator = checkItems.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            WechatItemCheckView itemCheckView = checkItems.get(key);
            if (itemCheckView.isChecked()) {
                Map<String, Long> files = cleanManager.getCategoryResult(key);
                for (String file : files.keySet()) {
                    list.add(file);
                }
            }
        }
        // 开始清理
        cleanManager.deleteFilesAsync(list, "recommend_file");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first event of a held back key reports the exit and finishes, so key repeats
        // send no extra events; super is still called afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  // 点击返回键
            if (event.getRepeatCount() == 0) {
                reportExit();
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Sends the exit click. If the result page was never reached, it sends the scan event with an
     * aborted state, which otherwise showCleanPage sends as completed. It then reports the total
     * cleaned, which sets the clean state.
     */
    private void reportExit() {
        StatisticsUtils.trackClick("微信清理页", "退出微信专清");
        String openEntrance = StatisticsUtils.getOpenEntrance();
        // 微信扫描打点
        if (!cleanPageShown) { // 退出时上报
            JSONObject jsonObjectScanExit = new JSONObject();
            try {
                jsonObjectScanExit.put("clean_resule", "无结果");
                jsonObjectScanExit.put("open_entrance", openEntrance);
                jsonObjectScanExit.put("doing_state", "中止");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatisticsUtils.trackEvent("wechat_scan", jsonObjectScanExit);
        }

        // 微信专清退出打点
        double doubleTotalClean = totalCleanedSize;
        doubleTotalClean = doubleTotalClean / 1024 / 1024;
        JSONObject jsonObjectExit = new JSONObject();
        try {
            jsonObjectExit.put("doing_state", totalCleanedSize > 0 ? "完成清理" : "未清理");
            jsonObjectExit.put("clean_ram", doubleTotalClean);
            jsonObjectExit.put("open_entrance", openEntrance);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticsUtils.trackEvent("wechat_finish", jsonObjectExit);
    }

    /**
     * Dispatches by view id. The final auto-track call runs after every case, including those that
     * finish the activity.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clean_all:  // 一键安全清理
                StatisticsUtils.trackClick("微信清理页", "一键安全清理");
                cleanSelectedFiles();
                break;
            case R.id.scan_view: // 扫描
                StatisticsUtils.trackClick("微信扫描页", "点击扫描");
                if (cleanManager != null) {
                    // The scan view is disabled after starting so further taps cannot start
                    // another scan. A failed scan enables it again.
                    cleanManager.startClean();
                    // Disabled after starting so further taps cannot start another scan;
                    // onScanFailed enables it again.
                    wechatScanView.setEnabled(false);
                }
                break;
            case R.id.back_button: // 顶部退出按钮
                reportExit();
                finish();
                break;
            // After a recommend row is tapped, re-evaluates whether any row is checked and enables
            // or disables the clean-all button to match; with no rows it stays disabled.
            case R.id.item_junk_file_view:
            case R.id.item_public_cache_view:
            case R.id.item_friend_cache_view:
                // 判断是否有选中
                if (checkItems.size() > 0) {
                    boolean hasChecked = false;
                    Iterator<String> iterator = checkItems.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        WechatItemCheckView itemCheckView = checkItems.get(key);
                        if (itemCheckView.isChecked()) {
                            hasChecked = true;
                            break;
                        }
                    }

                    if (hasChecked) {
                        cleanAllButton.setEnabled(true);
                    } else {
                        cleanAllButton.setEnabled(false);
                    }
                } else {
                    cleanAllButton.setEnabled(false);
                }
                break;
            // Same check-state evaluation as the other recommend rows, for the background image
            // row.
            case R.id.item_back_image_view:
                Iterator<String> iterator = checkItems.keySet().iterator();
                boolean hasChecked = false;
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    WechatItemCheckView itemCheckView = checkItems.get(key);
                    if (itemCheckView.isChecked()) {
                        hasChecked = true;
                        break;
                    }
                }

                if (hasChecked) {
                    cleanAllButton.setEnabled(true);
                } else {
                    cleanAllButton.setEnabled(false);
                }
                break;
            // Each deep-clean row opens the file list page with its own fixed category number.
            case R.id.item_chat_photo:
                StatisticsUtils.trackClick("微信清理页", "打开微信图片");
                PageNavigator.openWechatFileList(WechatCleanActivity.this, 1);
                break;
            case R.id.item_chat_video:
                StatisticsUtils.trackClick("微信清理页", "打开微信视频");
                PageNavigator.openWechatFileList(WechatCleanActivity.this, 2);
                break;
            case R.id.item_chat_file:
                StatisticsUtils.trackClick("微信清理页", "打开微信文件");
                PageNavigator.openWechatFileList(WechatCleanActivity.this, 3);
                break;
            case R.id.item_chat_emoji:
                StatisticsUtils.trackClick("微信清理页", "打开微信表情包");
                PageNavigator.openWechatFileList(WechatCleanActivity.this, 4);
                break;
            case R.id.item_chat_voice:
                StatisticsUtils.trackClick("微信清理页", "打开微信语音");
                PageNavigator.openWechatFileList(WechatCleanActivity.this, 5);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
