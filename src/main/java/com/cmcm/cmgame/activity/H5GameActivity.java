/*
 * Runs a web-based game inside a full-screen activity and manages the ads shown around it. The
 * static launch methods copy game metadata and ad settings into an Intent, which loadIntentData
 * reads back before initViews builds either an X5 or a system web view behind one WrapperView
 * interface and starts the first load. getLayoutId must run before initViews, because it sets
 * x5Enabled, which picks the web view type. The loading cover hides only when a timed progress
 * animation reaches 100 and the page has reported itself loaded, so both checkLoadComplete inputs
 * must be true. Reward video, banner, interaction and feed ads are loaded through the ad SDK
 * objects and helper classes, and their outcomes reach the page through JavaScript calls such as
 * onAdShowSuccess and onAdShowFailed.
 */
package com.cmcm.cmgame.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.GameStateListener;
import com.cmcm.cmgame.ad.AdManager;
import com.cmcm.cmgame.ad.info.AdInfoCache;
import com.cmcm.cmgame.ad.tt.TtAdHelper;
import com.cmcm.cmgame.ad.tt.TtAdLauncher;
import com.cmcm.cmgame.ad.tt.TtInteractionHelper;
import com.cmcm.cmgame.dialog.ExitDialog;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.report.EventReporter;
import com.cmcm.cmgame.report.GameReporter;
import com.cmcm.cmgame.report.StatReporter;
import com.cmcm.cmgame.report.bean.GameReportBean;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.AdConfigUtil;
import com.cmcm.cmgame.utils.DensityUtil;
import com.cmcm.cmgame.utils.GameLog;
import com.cmcm.cmgame.utils.PermissionRequester;
import com.cmcm.cmgame.utils.PermissionUtil;
import com.cmcm.cmgame.utils.PrefsUtil;
import com.cmcm.cmgame.utils.RandomUtil;
import com.cmcm.cmgame.utils.StartupHelper;
import com.cmcm.cmgame.utils.SystemWebViewWrapper;
import com.cmcm.cmgame.utils.WebViewWrapper;
import com.cmcm.cmgame.utils.X5WebViewWrapper;
import com.cmcm.cmgame.gamedata.AdGroupConfig;
import com.cmcm.cmgame.gamedata.GameAdConfig;
import com.cmcm.cmgame.gamedata.GameInfo;
import com.cmcm.cmgame.misc.view.RefreshNotifyView;
import com.cmcm.cmgame.view.CmGameTopView;
import com.cmcm.cmgame.view.GameMoveView;
import com.cmcm.cmgame.view.touch.MoveTouchHandler;
import com.cmcm.cmgame.GameSession;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * H5游戏页面
 */
public class H5GameActivity extends BaseActivity {

    /**
     * Log tag for most log lines here; checkRewardVideoPlay logs under its own tag instead.
     */
    private static final String TAG = "gamesdk_h5gamepage";

    /**
     * Static, so it is shared by every instance in the process; initViews sets it to true and
     * nothing here sets it back.
     */
    static boolean webViewCreated;

    private String gameUrl;
    /**
     * Holds this activity as a Context for image loading and for the permission lookups in
     * showPreloadedAds.
     */
    protected Context activityContext = this;
    private String gameIcon;
    private String gameName;
    private String loadingImageUrl;
    private String slogan;
    private String gameId;
    private int gameIdServer;
    /**
     * Set from outside through setNativeAdShown; checkLoadComplete reads it to choose page state 4
     * or 0 and to decide whether the move view appears.
     */
    private boolean nativeAdShown = false;
    /**
     * Result of showing a native ad in the loading container; setLoadingVisible uses it to choose
     * the loading layout's top padding.
     */
    private boolean loadingNativeAdShown = false;
    /**
     * Makes the banner impression report fire at most once per showBannerView call; showBannerView
     * resets it before attaching the listener.
     */
    private boolean bannerShown = false;
    private boolean haveSetState = false;
    private String gameType;
    /**
     * True from the moment a reward video is shown until notifyAdShowSuccess runs; while it is
     * true, a startup helper timeout asks the launcher to show a reward video again.
     */
    private boolean rewardPending = false;
    /**
     * Set when a reward video starts playing and cleared on every onResume, so it only lasts until
     * the activity comes back to the front.
     */
    private boolean pendingRewardReport = false;
    private String lastUrl = "";
    /**
     * Set from outside through setPageLoaded and reset before every reload; it is one of the two
     * conditions checkLoadComplete needs.
     */
    private boolean pageLoaded = false;
    /**
     * True only between onResume and onPause; showBannerAd and finishIfHidden both depend on it.
     */
    private boolean activityVisible = false;
    /**
     * Counts banner load retries; loadBannerAd allows three retries and resets it after the last
     * failure.
     */
    private int bannerRetryCount = 0;
    /**
     * Counts reward video load retries; reset on a successful load and after the final failure.
     */
    private int rewardRetryCount = 0;
    private String h5GameVersion;
    private boolean x5Enabled = false;
    /**
     * Set when an old-Android pause called the wrapper's onPause, so the next resume knows it must
     * call restore first.
     */
    private boolean reloadPending = false;
    private String nativeBannerAdId;
    private String bannerAdId;
    private String rewardVideoAdId;

    /**
     * Uptime in milliseconds of the last finishAndRecordPlay call that had a listener; zero means
     * no call yet.
     */
    private long lastPlayTime = 0;
    /**
     * Current loading percentage from 0 to 100; the next progress animation starts from this
     * value.
     */
    private int loadProgress = 0;
    /**
     * Percentage that chooses between interaction and feed ads; 100 or more and 0 or less act as
     * fixed preferences instead of odds.
     */
    private int interactionAdProbability;
    /**
     * This value and dailyDelay are passed unchanged to AdConfigUtil.canShowInteractionAd; missing
     * extras default to 2 and 1.
     */
    private int firstInteractionDelay;
    private int dailyDelay;

    /**
     * At most eight game ids offered in the exit dialog, filled once by collectUnplayedGameIds
     * during loadIntentData.
     */
    private List<String> unplayedGameIds = new ArrayList<>();

    private ArrayList<String> typeTags;
    private GameReportBean reportBean;

    /**
     * Validates the context and the game's H5 URL and then hands off to TtAdLauncher; on a null
     * context or a missing URL it only logs and returns, so the caller gets no error.
     */
    public static void show(final Context context, final GameInfo gameInfo, GameReportBean reportBean) {
        if (context == null) {
            Log.e(TAG, "show context is null");
            return;
        }

        if (gameInfo == null || gameInfo.getH5Info() == null || TextUtils.isEmpty(gameInfo.getH5Info().getUrl())) {
            Log.e(TAG, "show gameInfo is null");
            return;
        }

        TtAdLauncher.show(context, gameInfo, reportBean);
    }

    public static void showWithGameInfo(final Context context, GameInfo gameInfo, @Nullable GameReportBean reportBean) {
        // Picks the alternate H5 version string when the game info asks for it; otherwise it uses
        // the regular version.
        String version = gameInfo.usesAlternateVersion() ? gameInfo.getH5Info().getAlternateVersion() : gameInfo.getH5Info().getVersion();
        // Reads per-game ad settings with defaults 0, 2 and 1, the same defaults loadIntentData
        // uses when the extras are missing.
        final int interactionAdProbability = AdConfigUtil.getInt(gameInfo.getGameId(), "interaction_ad_probability", 0);
        final int firstInteractionDelay = AdConfigUtil.getInt(gameInfo.getGameId(), "firstinteractiondelay", 2);
        final int dailyDelay = AdConfigUtil.getInt(gameInfo.getGameId(), "dailydelay", 1);
        Log.i(TAG, "showGameWithGameInfo gameId: " + gameInfo.getGameId()
                + " interactionAdProbability: " + interactionAdProbability
                + " firstInteractionDelay: " + firstInteractionDelay
                + " dailyDelay: " + dailyDelay);
        // getHaveSetState returns a boxed Boolean, so a null value is mapped to false before it
        // goes into the Intent.
        launch(context, gameInfo.getH5Info().getUrl(), gameInfo.getName(),
                gameInfo.getSlogan(), gameInfo.getIconUrl(), gameInfo.getH5Info().getLoadingImageUrl(), gameInfo.getGameId(), gameInfo.getGameIdServer(),
                version, interactionAdProbability, firstInteractionDelay, dailyDelay,
                gameInfo.getH5Info().getRewardVideoId(), gameInfo.getGameType(),
                gameInfo.getHaveSetState() == null ? false : gameInfo.getHaveSetState(), gameInfo.getTypeTags(), reportBean);
    }

    /**
     * Notifies the host's event listener and then starts this activity. The extra keys written
     * here must match the ones read in loadIntentData and onNewIntent.
     */
    private static void launch(final Context context, final String url, final String gameName, final String slogan, final String iconUrl,
                               final String loadingImageUrl, final String gameId, final int
                                       gameIdServer, final String h5GameVersion, final int interactionAdProbability, final int firstInteractionDelay, final int dailyDelay, final String rewardAdId, final String gameType, final boolean haveSetState,
                               final ArrayList<String> typeTags,
                               @Nullable GameReportBean reportBean) {
        if (AppContext.getEventListener() != null) {
            AppContext.getEventListener().onGameOpen(gameName, gameId);
        }
        try {
            Intent intent = new Intent(context, H5GameActivity.class);
            intent.putExtra("ext_url", url);
            // A non-activity context has no task to start into, so Android requires
            // FLAG_ACTIVITY_NEW_TASK in that case.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("ext_icon", iconUrl);
            intent.putExtra("ext_slogan", slogan);
            intent.putExtra("ext_game_loading_img", loadingImageUrl);
            intent.putExtra("ext_name", gameName);
            intent.putExtra("ext_game_id", gameId);
            intent.putExtra("ext_game_id_server", gameIdServer);
            intent.putExtra("ext_h5_game_version", h5GameVersion);
            intent.putExtra("interaction_ad_probability", interactionAdProbability);
            intent.putExtra("firstinteractiondelay", firstInteractionDelay);
            intent.putExtra("dailydelay", dailyDelay);
            intent.putExtra("rewardvideoid", rewardAdId);
            intent.putExtra("gametype", gameType);
            intent.putExtra("haveSetState", haveSetState);
            intent.putStringArrayListExtra("ext_type_tags", typeTags);
            // Only written when present; loadIntentData checks hasExtra, so reportBean stays null
            // and the play report in showRewardVideo is skipped.
            if (reportBean != null) {
                intent.putExtra("ext_game_report_bean", reportBean);
            }

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getLayoutId() {
        // X5 is used only on API 22 and below, and only when the SDK reports X5 ready; every other
        // device gets the system WebView.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && CmGameSdk.INSTANCE.isX5Ready()) {
            x5Enabled = true;
        }
        return R.layout.cmgame_sdk_activity_h5_game_layout;
    }

    @Override
    public void loadIntentData() {
        super.loadIntentData();
        final Intent intent = getIntent();
        if (intent != null) {
            gameUrl = intent.getStringExtra("ext_url");
            gameName = intent.getStringExtra("ext_name");
            gameIcon = intent.getStringExtra("ext_icon");
            loadingImageUrl = intent.getStringExtra("ext_game_loading_img");
            slogan = intent.getStringExtra("ext_slogan");
            gameId = intent.getStringExtra("ext_game_id");
            gameIdServer = intent.getIntExtra("ext_game_id_server", 0);
            h5GameVersion = intent.getStringExtra("ext_h5_game_version");
            interactionAdProbability = intent.getIntExtra("interaction_ad_probability", 0);
            firstInteractionDelay = intent.getIntExtra("firstinteractiondelay", 2);
            dailyDelay = intent.getIntExtra("dailydelay", 1);
            haveSetState = intent.getBooleanExtra("haveSetState", false);
            typeTags = intent.getStringArrayListExtra("ext_type_tags");
            if (intent.hasExtra("ext_game_report_bean")) {
                reportBean = intent.getParcelableExtra("ext_game_report_bean");
            }
            // The banner id comes from global ad config, not from the Intent, so it is the same
            // for every game.
            bannerAdId = GameAdConfig.getBannerAdId();

            nativeBannerAdId = GameAdConfig.getNativeBannerAdId();
            // A non-empty native banner id switches banner handling to NativeBannerAd;
            // loadBannerAd, showBannerAd, hideBannerAd and onDestroy all branch on whether
            // bannerHelper exists.
            if (!TextUtils.isEmpty(nativeBannerAdId)) {
                bannerHelper = new NativeBannerAd();
            }
            // Must run after gameId is read above, because it looks up the ad group whose id
            // equals gameId.
            collectUnplayedGameIds();
            // Stored as an empty string instead of null, so getH5GameVersion never returns null.
            if (h5GameVersion == null) {
                h5GameVersion = "";
            }

            // A reward ad id from the game's own H5 info takes priority; a null or empty one falls
            // back to the configured default.
            String adId = intent.getStringExtra("rewardvideoid");
            if (adId != null && !adId.isEmpty()) {
                rewardVideoAdId = adId;
            } else {
                rewardVideoAdId = GameAdConfig.getDefaultRewardVideoId();
            }
            gameType = intent.getStringExtra("gametype");
            // The order matters from here on: the startup time needs gameId, and mainHandler must
            // exist before showBannerAd or hideBannerAd post to it.
            reportStartupTime();
            GameSession.startSession(gameUrl, gameId);
            new StatReporter().reportLaunch(gameName, gameType, 3, (short) 0, (short) 0, 0);
            pageLoaded = false;
            mainHandler = new Handler(Looper.getMainLooper());
            handleTaskFrom(intent);
            createAdNative();
            startStartupHelper();

            // The move-touch handler taken here is fed every touch on the web view by the listener
            // set up in initViews.
            cmGameTopView = CmGameSdk.INSTANCE.getViewListener();
            if (cmGameTopView != null) {
                moveTouchHandler = cmGameTopView.getMoveTouchHandler();
            }
        } else {
            // Without an Intent there is nothing to load, so the activity closes.
            finish();
        }
    }

    private StartupHelper startupHelper;

    /**
     * The helper's only effect here is its timeout callback, which calls checkRewardVideoPlay;
     * onDestroy stops it.
     */
    private void startStartupHelper() {
        startupHelper = new StartupHelper(this);
        startupHelper.setCallback(new StartupHelper.Callback() {
            @Override
            public void onTimeout() {
                checkRewardVideoPlay();
            }
        });
        startupHelper.start();
    }

    private void stopStartupHelper() {
        if (startupHelper != null) {
            startupHelper.stop();
            startupHelper = null;
        }
    }

    /**
     * Stores the current wall-clock time under a per-game key; nothing is written when gameId is
     * empty.
     */
    private void reportStartupTime() {
        if (!TextUtils.isEmpty(getGameId())) {
            PrefsUtil.putLong("startup_time_game_" + getGameId(), System.currentTimeMillis());
        }
    }

    private void handleTaskFrom(Intent intent) {
        String from = intent.getStringExtra("task_from");
        if (TextUtils.isEmpty(from)) {
            return;
        }
    }

    @Override
    public void initViews() {
        webViewContainer = findViewById(R.id.web_view_container);

        FrameLayout.LayoutParams layoutParams = new FrameLayout
                .LayoutParams(
                ViewGroup.LayoutParams
                        .MATCH_PARENT,
                ViewGroup.LayoutParams
                        .MATCH_PARENT);
        // Both branches put a full-size web view into the container and wrap it, so the rest of
        // the class only talks to WebViewWrapper.
        if (x5Enabled) {
            Log.d(TAG, "using x5");
            WebView x5WebView = new WebView(this);
            x5WebView.setLayoutParams(layoutParams);
            webViewWrapper = new X5WebViewWrapper(x5WebView);
            webViewContainer.addView(x5WebView);
        } else {
            Log.d(TAG, "using normal webview");
            android.webkit.WebView normalWebView = new android
                    .webkit.WebView(this);
            normalWebView.setLayoutParams(layoutParams);
            webViewWrapper = new SystemWebViewWrapper(normalWebView);
            webViewContainer.addView(normalWebView);
        }
        if (!webViewCreated) {
            webViewCreated = true;
        }

        bindButtons();

        bannerContainer = findViewById(R.id.banner_container);
        // Kept hidden until a loaded banner is attached or the native banner helper shows one.
        bannerContainer.setVisibility(View.GONE);
        if (bannerHelper != null) {
            bannerHelper.setContainer(bannerContainer);
        }
        loadingLayout = findViewById(R.id.idLoadding);
        gameLoadingImage = findViewById(R.id.ivGameLoading);
        coverView = findViewById(R.id.coverLayer);
        loadingProgressBar = findViewById(R.id.loading_progressbar);
        progressText = findViewById(R.id.txProcess);
        FrameLayout container = findViewById(R.id.loading_native_container);
        container.setVisibility(View.GONE);
        // Tries to show a native ad under the loading screen; the boolean it returns later changes
        // the loading padding.
        loadingNativeAdShown = ActivityHelper.getInstance().showNativeAd(container, gameName, gameId);

        refreshNotifyLayout = findViewById(R.id.refresh_notify_layout);
        refreshNotifyView = findViewById(R.id.refresh_notify_view);
        refreshNotifyView.setRefreshText(R.string.cmgame_sdk_net_error_text);
        refreshNotifyView.setRefreshImage(R.drawable.cmgame_sdk_net_error_icon);
        refreshNotifyView.setRefreshButtonShown(true);
        // Retrying after a network error goes through reloadGameIfNeeded, which cancels the
        // running progress animation and clears pageLoaded before loading again.
        refreshNotifyView.setOnRefreshClick(new RefreshNotifyView.OnRefreshClickListener() {
            @Override
            public void onRefreshClick() {
                reloadGameIfNeeded();
            }
        });
        if (webViewWrapper != null && webViewWrapper.getView() != null) {
            // Returns false so the web view still handles the touch; the event is only copied to
            // the session and to the move handler.
            webViewWrapper.getView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    GameSession.recordTouch(event);
                    if (moveTouchHandler != null) {
                        moveTouchHandler.onTouchEvent(event);
                    }
                    return false;
                }
            });
        }

        // 显示应用的名字
        gameNameText = findViewById(R.id.text_game_name);
        if (!TextUtils.isEmpty(gameName)) {
            gameNameText.setText(gameName);
        }
        // 显示应用的启动图标
        if (!TextUtils.isEmpty(loadingImageUrl)) {
            ImageLoader.load(activityContext, loadingImageUrl, gameLoadingImage);
        }

        // The wrapper is bound to this activity before the first loadUrl. That first load passes
        // hasAd as false, so it is the only load whose padding can use the with-ad spacing.
        webViewWrapper.bindActivity(this);
        CookieManager.getInstance().setAcceptCookie(true);
        reloadGame(false);
        PermissionUtil.initPermissions(this);

        gameMoveView = findViewById(R.id.top_view);
        GameLog.log("cmgame_move", "游戏界面开始展示，准备展示View");
        // The floating move view is shown only when the SDK supplied a top view; otherwise it is
        // removed from layout.
        if (cmGameTopView != null) {
            GameLog.log("cmgame_move", "外部View不为空");
            gameMoveView.setCmGameTopView(cmGameTopView);
        } else {
            GameLog.log("cmgame_move", "外部View没有设置");
            gameMoveView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String newUrl = intent.getStringExtra("ext_url");
            handleTaskFrom(intent);
            if (newUrl == null || newUrl.equals(gameUrl)) {
                return;
            }
            gameUrl = newUrl;
            gameIcon = intent.getStringExtra("ext_icon");
            gameName = intent.getStringExtra("ext_name");
            gameId = intent.getStringExtra("ext_game_id");
            gameIdServer = intent.getIntExtra("ext_game_id_server", 0);
            h5GameVersion = intent.getStringExtra("ext_h5_game_version");
            haveSetState = intent.getBooleanExtra("haveSetState", false);
            typeTags = intent.getStringArrayListExtra("ext_type_tags");
            if (intent.hasExtra("ext_game_report_bean")) {
                reportBean = intent.getParcelableExtra("ext_game_report_bean");
            }
            if (h5GameVersion == null) {
                h5GameVersion = "";
            }

            reportStartupTime();
            bindButtons();

            if (!TextUtils.isEmpty(gameName)) {
                gameNameText.setText(gameName);
            }

            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
            GameSession.startSession(gameUrl, gameId);
        }
        reloadGameIfNeeded();
    }

    /**
     * Called from initViews and again from onNewIntent; each call replaces the previous click
     * listeners on the same buttons.
     */
    private void bindButtons() {
        View refreshButton = findViewById(R.id.refresh_button);
        View closeButton = findViewById(R.id.close_button_new);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Unlike reloadGameIfNeeded, this reloads the current page through the wrapper and
                // does not reset pageLoaded or reload gameUrl.
                setLoadingVisible(true, true);
                webViewWrapper.reload();
                if (bannerContainer != null) {
                    bannerContainer.setVisibility(View.GONE);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The session is stopped before the dialog appears, the same as with the back key.
                GameSession.stopSession();
                showExitDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        refreshButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
    }


    /**
     * With ads disabled or no candidate games there is nothing to offer, so the activity finishes
     * at once. Otherwise the dialog lets the user leave or switch games, and both paths go through
     * finishAndRecordPlay.
     */
    private void showExitDialog() {
        if (!AppContext.isAdEnabled() || unplayedGameIds.size() == 0) {
            finishAndRecordPlay();
            return;
        }
        ExitDialog dialog = new ExitDialog(H5GameActivity.this, 2, unplayedGameIds, gameName, new ExitDialog.Listener() {
            @Override
            public void onLeave() {
                finishAndRecordPlay();
            }

            @Override
            public void onGameSelected(String targetGameId) {
                finishAndRecordPlay();
                // The chosen game is started after this activity has been asked to finish.
                CmGameSdk.INSTANCE.startGameById(targetGameId);
            }
        });

        dialog.show();
    }

    /**
     * Reports play time to the host listener, throttled by lastPlayTime, releases the shared
     * ActivityHelper, and then finishes. Without a listener nothing is reported and lastPlayTime
     * is left unchanged.
     */
    private void finishAndRecordPlay() {
        GameStateListener gameStateListener = AppContext.getGameStateListener();
        if (gameStateListener != null) {
            long now = SystemClock.uptimeMillis();
            // report at most once within 5 seconds
            if (lastPlayTime == 0 || now - lastPlayTime > 5000) {
                gameStateListener.onGamePlayed(gameId, GameSession.getPlayTimeSeconds());
                Log.d(TAG, "play game ：" + gameId + "，playTimeInSeconds : " + GameSession.getPlayTimeSeconds());
            }
            // Updated even when the report was skipped, so calls closer than five seconds apart
            // keep pushing the window forward. For example, calls at uptime 10000, 13000 and 17000
            // report only the first, because each gap is 5000 or less from the previous call.
            lastPlayTime = now;
        }
        ActivityHelper.getInstance().release();
        finish();
    }

    /**
     * Showing resets progress to 0 and starts a six-second animation with acceleration and
     * deceleration. The with-ad spacing is used only when hasAd is false and the loading native ad
     * was shown, as on the first load; reloads pass true and get the no-ad spacing. Hiding cancels
     * the animator so its updates stop.
     */
    private void setLoadingVisible(boolean visible, boolean hasAd) {
        if (visible) {
            loadProgress = 0;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadingLayout.getLayoutParams();
            int topSpace = !hasAd && loadingNativeAdShown ?
                    getResources().getDimensionPixelSize(R.dimen.cmgame_sdk_loading_with_ad_bottom_spacing) :
                    getResources().getDimensionPixelSize(R.dimen.cmgame_sdk_loading_no_ad_bottom_spacing);
            loadingLayout.setPadding(0, topSpace, 0, 0);
            loadingLayout.setLayoutParams(layoutParams);
            loadingLayout.setVisibility(View.VISIBLE);
            gameLoadingImage.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.VISIBLE);

            startProgressAnimation(6000, false);
        } else {
            loadingLayout.setVisibility(View.GONE);
            gameLoadingImage.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            try {
                if (progressAnimator != null) {
                    progressAnimator.cancel();
                    progressAnimator = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Animates from the current loadProgress up to 100. Each frame updates the bar and text and
     * posts checkLoadComplete, so the cover hides on the first frame where progress is 100 and the
     * page has loaded.
     */
    private void startProgressAnimation(int duration, boolean useAccelerateInterpolator) {
        progressAnimator = ValueAnimator.ofInt(loadProgress, 100);
        progressAnimator.setDuration(duration);
        if (useAccelerateInterpolator) {
            progressAnimator.setInterpolator(new AccelerateInterpolator());
        } else {
            progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                loadProgress = (int) animation.getAnimatedValue();
                loadingProgressBar.setProgress(loadProgress);
                progressText.setText(loadProgress + "%");
                // Posting runs the check after the current animation frame instead of inside the
                // update callback.
                progressText.post(new Runnable() {
                    @Override
                    public void run() {
                        checkLoadComplete();
                    }
                });
            }
        });
        progressAnimator.start();
    }

    /**
     * Restarts a running animation from its current value over one second with an accelerating
     * curve. At 40 percent, for example, the remaining 60 points take 1000 ms instead of the rest
     * of the six-second run. Nothing happens when the animator is null or not running.
     */
    public void resumeProgressAnimation() {
        if (progressAnimator == null) {
            return;
        }
        if (progressAnimator.isStarted() && progressAnimator.isRunning()) {
            progressAnimator.cancel();
            startProgressAnimation(1000, true);
        }
    }

    /**
     * Takes candidates from the ad group whose id equals gameId, or else from the group named
     * common. With more than eight candidates, the first pass keeps games not marked played that
     * have cached ad info, up to eight; the second pass fills the free slots with any other cached
     * game not already in the list. With 12 candidates and 3 unplayed, for example, the 3 come
     * first and the next 5 cached ones follow. With eight or fewer, played status is ignored and
     * every cached candidate is kept.
     */
    private void collectUnplayedGameIds() {
        if (!AppContext.isAdEnabled()) {
            return;
        }
        List<AdGroupConfig.AdGroup> groups = AdManager.getAdGroups();
        List<String> candidates = new ArrayList<>();

        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                AdGroupConfig.AdGroup group = groups.get(i);
                if (group.getGroupId().equals(gameId)) {
                    candidates.addAll(group.getAdIds());
                    break;
                }
            }
            if (candidates.isEmpty()) {
                for (int i = 0; i < groups.size(); i++) {
                    AdGroupConfig.AdGroup group = groups.get(i);
                    if (group.getGroupId().equals("common")) {
                        candidates.addAll(group.getAdIds());
                        break;
                    }
                }
            }
            if (candidates.size() > 8) {
                for (int i = 0; i < candidates.size() && unplayedGameIds.size() < 8; i++) {
                    // This local shadows the gameId field inside the loop.
                    String gameId = candidates.get(i);
                    boolean played = PrefsUtil.getBoolean("game_played_flag_" + gameId, false);
                    if (!played && AdInfoCache.getAdInfo(gameId) != null) {
                        unplayedGameIds.add(candidates.get(i));
                    }
                }
                for (int i = 0; unplayedGameIds.size() < 8 && i < candidates.size(); i++) {
                    if (AdInfoCache.getAdInfo(candidates.get(i)) != null && !unplayedGameIds.contains(candidates.get(i))) {
                        unplayedGameIds.add(candidates.get(i));
                    }
                }

            } else {
                for (int i = 0; i < candidates.size(); i++) {
                    if (AdInfoCache.getAdInfo(candidates.get(i)) != null) {
                        unplayedGameIds.add(candidates.get(i));
                    }
                }
            }
        }
    }

    /**
     * Returns false while the activity is finishing or while either progress or page load is not
     * done. When both are done it hides the cover, sets the wrapper's page state, shows the move
     * view only when no native ad is shown, and returns true.
     */
    public boolean checkLoadComplete() {
        if (isFinishing()) {
            return false;
        }
        if (loadProgress >= 100 && pageLoaded) {
            setLoadingVisible(false, false);
            if (isNativeAdShown()) {
                if (webViewWrapper != null) {
                    webViewWrapper.setPageState(4);
                }
            } else {
                if (webViewWrapper != null) {
                    webViewWrapper.setPageState(0);
                }
                if (gameMoveView != null) {
                    gameMoveView.show();
                }
            }
            return true;
        }
        return false;
    }

    public void setRefreshNotifyVisible(boolean visible) {
        if (visible) {
            refreshNotifyLayout.setVisibility(View.VISIBLE);
        } else {
            refreshNotifyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing before the web view exists. It cancels the animator so the new load starts a
     * fresh one, and it clears pageLoaded so the cover stays up until the page reports loading
     * again.
     */
    private void reloadGameIfNeeded() {
        if (webViewWrapper == null) {
            return;
        }
        try {
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pageLoaded = false;
        reloadGame(true);
    }

    /**
     * Shows the loading cover and hides the network-error layout before loading, so the error view
     * never covers a new attempt.
     */
    private void reloadGame(boolean hasAd) {
        setLoadingVisible(true, hasAd);
        setRefreshNotifyVisible(false);
        Log.d(TAG, "reload isReload: " + hasAd + " mUrl: " + gameUrl);
        webViewWrapper.loadUrl(gameUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        activityVisible = true;
        resumeWebView();
        if (TextUtils.isEmpty(lastUrl) || !lastUrl.equals(gameUrl) || !pendingRewardReport) {
            lastUrl = gameUrl;
        }
        // Cleared on every resume, so the reward flag set when a video starts only lasts until the
        // activity returns to the front.
        pendingRewardReport = false;

        // 设置全屏
        setFullscreenFlags();
        DensityUtil.adjustLayout(this);

        // Tells the page it is visible; onPause sends the matching onActivityHide.
        evaluateJavascript("javascript:onActivityShow()", null);
    }

    // 恢复WebView
    private void resumeWebView() {
        try {
            // restore runs only on old Android, and only after a pause there set reloadPending;
            // the wrapper's onResume runs on every version.
            if (reloadPending && isOldAndroid() && webViewWrapper != null) {
                webViewWrapper.restore();
                reloadPending = false;
            }
            if (webViewWrapper != null) {
                webViewWrapper.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isOldAndroid() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    // 设置全屏标志
    private void setFullscreenFlags() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private Boolean isPauseAllowed() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
        Log.d(TAG, "onPause");
        isPauseAllowed();
        evaluateJavascript("javascript:onActivityHide()", null);
        pauseWebView();
    }

    /**
     * On API 22 and below the wrapper is fully paused and marked for restore; on every version the
     * web view timers are paused. Any exception here is printed and does not stop onPause.
     */
    private void pauseWebView() {
        try {
            if (webViewWrapper != null && isOldAndroid()) {
                webViewWrapper.onPause();
                reloadPending = true;

            }
            if (webViewWrapper != null) {
                webViewWrapper.pauseTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the progress animator first so its listener stops updating views, then destroys
        // the web view before emptying its container, and then stops and releases the startup
        // helper, move view and ad helpers.
        Log.d(TAG, "onDestroy");
        activityVisible = false;
        adNative = null;
        try {
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        destroyWebView();
        webViewContainer.removeAllViews();
        stopStartupHelper();
        if (gameMoveView != null) {
            gameMoveView.release();
        }
        cmGameTopView = null;
        moveTouchHandler = null;
        if (ttAdHelper != null) {
            ttAdHelper.destroy();
            ttAdHelper = null;
        }
        if (bannerHelper != null) {
            bannerHelper.release();
            bannerHelper = null;
        }
        if (interactionAdHelper != null) {
            interactionAdHelper.destroy();
        }
        super.onDestroy();
    }

    /**
     * Runs when the startup helper times out; it asks the launcher to show a reward video only
     * while rewardPending is still true, which notifyAdShowSuccess clears.
     */
    private void checkRewardVideoPlay() {
        Log.d("TTReward", "checkRewardVideoPlay");
        if (rewardPending) {
            TtAdLauncher.showRewardVideo(AppContext.getContext());
        }
    }

    private void destroyWebView() {
        if (webViewWrapper != null) {
            webViewWrapper.destroy();
        }
    }

    /**
     * Created in loadIntentData on the main looper; showBannerAd and hideBannerAd post their view
     * work to it.
     */
    private Handler mainHandler;

    private TTAdNative adNative;

    /**
     * The loaded reward ad waiting to be shown; showRewardVideo clears it after showing, and
     * hasRewardVideo reports whether one is ready.
     */
    private TTRewardVideoAd rewardVideoAd;
    private AdSlot rewardAdSlot;

    public void createAdNative() {
        try {
            // Uses the application context. A failure only leaves adNative null, so the reward and
            // banner loaders call this again and give up if it is still null.
            adNative = TTAdSdk.getAdManager().createAdNative(getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when no feed ad id is configured; true means a load was started, not that
     * an ad is ready. The helper is created once and reused.
     */
    public boolean loadGameAd() {
        String adId = GameAdConfig.getGameAdId();
        if (adId == null || adId.isEmpty()) {
            return false;
        }
        if (ttAdHelper == null) {
            ttAdHelper = new TtAdHelper(this);
        }
        ttAdHelper.load(adId, gameName, gameId);
        return true;
    }

    public boolean hasGameAd() {
        return ttAdHelper != null && ttAdHelper.isReady();

    }

    private boolean showGameAd() {
        return ttAdHelper != null && ttAdHelper.show();
    }

    /**
     * Every request is reported. Without a loaded ad it reports a second event, starts a new load,
     * shows a toast and returns false. With one it shows the ad, sets both reward flags, clears
     * the reference so this method cannot show the same ad twice, preloads the next one and
     * reports the play.
     */
    public boolean showRewardVideo() {
        reportRewardEvent((byte) 3);
        if (rewardVideoAd == null) {
            reportRewardEvent((byte) 4);
            //加载时如果遇到失败的情况会重试5次
            loadRewardVideoAd();
            Toast.makeText(this, "暂无广告", Toast.LENGTH_LONG).show();
            return false;
        }
        rewardVideoAd.showRewardVideoAd(this);
        setPendingRewardReport(true);
        setRewardPending(true);
        rewardVideoAd = null;
        loadRewardVideoAd();
        if (reportBean != null) {
            GameReporter.getInstance().reportGamePlay(gameId, typeTags, reportBean.source, reportBean.page, reportBean.section, reportBean
                    .position, reportBean.extra);
        }
        return true;
    }

    /**
     * Does nothing when no reward ad id is set or no ad native object can be made. The slot is
     * built once, for the id in place at the first call, and reused for every later load,
     * including retries.
     */
    public void loadRewardVideoAd() {
        Log.d(TAG, "loadTTRewardAd mRewardVideoADId: " + rewardVideoAdId);
        if (TextUtils.isEmpty(rewardVideoAdId)) {
            return;
        }
        if (rewardAdSlot == null) {
            Log.d(TAG, "loadTTRewardAd init ad slot and mRewardVideoADId: " + rewardVideoAdId);
            rewardAdSlot = new AdSlot.Builder()
                    .setCodeId(rewardVideoAdId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setRewardName("增加玩游戏次数")
                    .setRewardAmount(1)
                    .setUserID("")
                    .setMediaExtra("")
                    .setOrientation(1)
                    .build();
        }
        if (adNative == null) {
            createAdNative();
        }
        if (adNative == null) {
            return;
        }
        adNative.loadRewardVideoAd(rewardAdSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "loadTTRewardAd onError mTryAdTime: " + rewardRetryCount + " code: " + code + " message: " + message);
                // The counter goes from 0 to 5 through five retries, so six attempts fail in total
                // before the counter resets and the final failure is reported.
                if (rewardRetryCount < 5) {
                    rewardRetryCount++;
                    loadRewardVideoAd();
                } else {
                    Log.d(TAG, "rewardVideoAd onError");
                    rewardRetryCount = 0;
                    reportRewardEvent((byte) 21);
                }
            }

            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "loadTTRewardAd onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // A success resets the counter, so each new failure run gets its full set of
                // retries.
                rewardRetryCount = 0;
                Log.d(TAG, "loadTTRewardAd onRewardVideoAdLoad");
                rewardVideoAd = ttRewardVideoAd;
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    //标记激励视频是否完成播放
                    boolean videoCompleted = false;

                    @Override
                    public void onAdShow() {
                        videoCompleted = false;
                        Log.d(TAG, "rewardVideoAd show mRewardVideoADId: " + rewardVideoAdId);
                        reportRewardEvent((byte) 1);
                        AdConfigUtil.reportAdEvent(gameId, 1, 1);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "rewardVideoAd onAdVideoBarClick");
                        reportRewardEvent((byte) 2);
                        AdConfigUtil.reportAdEvent(gameId, 1, 2);
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "rewardVideoAd onAdClose");
                        reportRewardEvent((byte) 20);
                        AdConfigUtil.reportAdEvent(gameId, 1, 3);
                        // Called on every close, so the page gets onAdShowSuccess and
                        // rewardPending is cleared even when the video was not finished.
                        notifyAdShowSuccess(true);
                        if (!videoCompleted) {
                            reportRewardEvent((byte) 27);
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        videoCompleted = true;
                        Log.d(TAG, "loadTTRewardAd onVideoComplete");
                        reportRewardEvent((byte) 22);
                    }

                    @Override
                    public void onVideoError() {
                        Log.d(TAG, "loadTTRewardAd onVideoError");
                        reportRewardEvent((byte) 26);
                        // Only tells the page that showing failed; rewardPending stays set.
                        evaluateJavascript("javascript:onAdShowFailed()", null);
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        videoCompleted = true;
                        Log.d(TAG, "loadTTRewardAd onRewardVerify verify: "
                                + rewardVerify + " amount: " + rewardAmount + " name: " + rewardName);
                        reportRewardEvent((byte) 23);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d(TAG, "rewardVideoAd has onSkippedVideo");
                        reportRewardEvent((byte) 25);
                    }
                });
            }
        });
    }

    /**
     * A false result skips the JavaScript call, but rewardPending is cleared either way.
     */
    public void notifyAdShowSuccess(boolean result) {
        if (result) {
            evaluateJavascript("javascript:onAdShowSuccess()", null);
        }
        setRewardPending(false);
    }

    /**
     * Makes a new reporter for each event and passes the action code through unchanged; the banner
     * variant below differs only in ad id and labels.
     */
    public void reportRewardEvent(byte reportActiontype) {
        new EventReporter().report(gameName, rewardVideoAdId, "", reportActiontype, "游戏激励视频", gameName, "激励视频", "今日头条");
    }

    public void reportBannerEvent(byte reportActiontype) {
        new EventReporter().report(gameName, bannerAdId, "", reportActiontype, "H5游戏banner", gameName, "Banner", "今日头条");
    }

    private TTBannerAd bannerAd;
    private AdSlot bannerAdSlot;
    private FrameLayout bannerContainer;
    private ImageView gameLoadingImage;
    private View coverView;
    private LinearLayout loadingLayout;
    private WebViewWrapper webViewWrapper;
    private FrameLayout webViewContainer;
    private CmGameTopView cmGameTopView;
    private TextView gameNameText;
    private LinearLayout refreshNotifyLayout;
    private RefreshNotifyView refreshNotifyView;

    private TtInteractionHelper interactionAdHelper;
    private TtAdHelper ttAdHelper;
    private ProgressBar loadingProgressBar;
    private TextView progressText;
    ValueAnimator progressAnimator;

    private NativeBannerAd bannerHelper;
    private GameMoveView gameMoveView;
    private MoveTouchHandler moveTouchHandler;

    /**
     * Resets bannerShown so this call reports its impression once. Without a loaded banner it
     * returns early; otherwise it replaces whatever the container held with the new banner view.
     */
    private void showBannerView() {
        bannerShown = false;
        if (bannerAd == null) {
            return;
        }
        bannerContainer.removeAllViews();
        bannerContainer.addView(bannerAd.getBannerView());
        bannerContainer.setVisibility(View.VISIBLE);
        bannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.d(TAG, "showBannerView onAdClicked");
                reportBannerEvent((byte) 2);
                AdConfigUtil.reportAdEvent(gameId, 2, 2);
            }

            @Override
            public void onAdShow(View view, int type) {
                if (!bannerShown) {
                    bannerShown = true;
                    Log.d(TAG, "showBannerView onAdShow");
                    reportBannerEvent((byte) 1);
                    AdConfigUtil.reportAdEvent(gameId, 2, 1);
                } else {
                    Log.d(TAG, "showBannerView onAdShow not report owe to reported");
                }
            }
        });
        bannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                Log.d(TAG, "showBannerView setShowDislikeIcon onSelected: " + value);
                // Removes the banner view but leaves the container visible.
                bannerContainer.removeAllViews();

                AdConfigUtil.reportAdEvent(gameId, 2, 3);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "showBannerView setShowDislikeIcon cancel");
            }
        });
    }

    /**
     * The native banner helper takes over when it exists. Otherwise a 600 by 150 slot is built
     * once and loaded with up to three retries. A loaded banner is only stored, so it appears on
     * the next showBannerAd call, which also starts loading the next banner.
     */
    private void loadBannerAd() {
        if (bannerHelper != null) {
            bannerHelper.loadBannerAd(nativeBannerAdId, gameName, gameId);
            return;
        }
        Log.d(TAG, "loadBannerAd mBannerADId: " + bannerAdId);
        if (TextUtils.isEmpty(bannerAdId)) {
            return;
        }
        if (bannerAdSlot == null) {
            bannerAdSlot = new AdSlot.Builder()
                    .setCodeId(bannerAdId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 150)
                    .build();
        }
        if (adNative == null) {
            createAdNative();
        }
        if (adNative == null) {
            return;
        }
        adNative.loadBannerAd(bannerAdSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "loadBannerAd onError code: " + code + " message: " + message);
                if (bannerRetryCount < 3) {
                    bannerRetryCount++;
                    loadBannerAd();
                } else {
                    // After the last retry the stored banner is dropped, so showBannerAd has
                    // nothing to show until a later load succeeds.
                    bannerRetryCount = 0;
                    bannerAd = null;
                    reportBannerEvent((byte) 21);
                    Log.d(TAG, "loadBannerAd loadBannerAd onError");
                }
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ttBannerAd) {
                Log.d(TAG, "loadBannerAd onBannerAdLoad");
                bannerAd = ttBannerAd;
            }
        });
    }

    public void evaluateJavascript(@NonNull String js, @Nullable ValueCallback
            resultCallback) {
        if (webViewWrapper != null) {
            // Does nothing when the web view has not been created yet.
            webViewWrapper.evaluateJs(js);
        }
    }

    public boolean hasRewardVideo() {
        return rewardVideoAd != null;
    }

    public WebViewWrapper getWebView() {
        return webViewWrapper;
    }

    public boolean isWebViewLoaded() {
        return webViewWrapper != null && webViewWrapper.isLoaded();
    }

    public void finishIfHidden(String targetGameId) {
        // Finishes only when the activity is not in the foreground, that is after onPause.
        if (!activityVisible) {
            finish();
        }
    }

    public String getGameId() {
        return gameId;
    }

    public void setRewardPending(boolean pending) {
        rewardPending = pending;
    }

    public void setPendingRewardReport(boolean pending) {
        pendingRewardReport = pending;
    }

    public String getH5GameVersion() {
        return h5GameVersion;
    }

    public RefreshNotifyView getRefreshNotifyView() {
        return refreshNotifyView;
    }

    public String getGameName() {
        return gameName;
    }

    public boolean isNativeAdShown() {
        return nativeAdShown;
    }

    public void setNativeAdShown(boolean nativeAdShown) {
        this.nativeAdShown = nativeAdShown;
    }

    /**
     * Setting it to true also starts a reward video preload, so a reward ad is requested after
     * each page load.
     */
    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
        if (pageLoaded) {
            loadRewardVideoAd();
        }
    }

    /**
     * Does nothing unless the activity is in the foreground. The work is posted to the main-thread
     * handler so the view changes run on the UI thread whichever thread calls this. Without the
     * native helper it shows any banner already loaded and always starts another load.
     */
    public void showBannerAd() {
        if (activityVisible) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (bannerHelper != null) {
                        bannerHelper.show();
                    } else {
                        if (bannerAd != null) {
                            showBannerView();
                        }
                        loadBannerAd();
                    }
                }
            });
        }
    }

    /**
     * Unlike showing, hiding is not gated on visibility, so it can run after onPause.
     */
    public void hideBannerAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bannerHelper != null) {
                    bannerHelper.hide();
                } else {
                    bannerContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    public void reloadBannerAd() {
        loadBannerAd();
    }

    /**
     * Preloads ads on the UI thread. At 100 or more it loads the interaction ad and falls back to
     * the feed ad only when no interaction id is configured; at 0 or less the order is reversed;
     * anywhere in between it loads both so tryShowInteractionAd can pick either.
     */
    public void showAdByProbability() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interactionAdProbability >= 100) {
                    if (!loadInteractionAd()) {
                        loadGameAd();
                    }
                } else if (interactionAdProbability <= 0) {
                    if (!loadGameAd()) {
                        loadInteractionAd();
                    }
                } else {
                    loadInteractionAd();
                    loadGameAd();
                }
            }
        });
    }

    public void tryShowInteractionAd() {
        // The frequency check runs before anything else, so a blocked call touches neither ad
        // helper.
        if (!AdConfigUtil.canShowInteractionAd(gameId, firstInteractionDelay, dailyDelay)) {
            return;
        }
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each branch tries the preferred ad first and shows the other only when the
                    // first helper is missing or has nothing to show.
                    if (interactionAdProbability >= 100) {
                        if (!showInteractionAd()) {
                            showGameAd();
                        }
                    } else if (interactionAdProbability <= 0) {
                        if (!showGameAd()) {
                            showInteractionAd();
                        }
                    } else {
                        // This branch only sees probabilities from 1 to 99, because 100 and above
                        // and 0 and below are handled first. A draw below the probability takes
                        // the interaction ad path and any other draw takes the feed path.
                        // With a probability of 30, for example, most draws take the feed path.
                        if (RandomUtil.nextInt(100) < interactionAdProbability) {
                            if (!showInteractionAd()) {
                                showGameAd();
                            }
                        } else {
                            if (!showGameAd()) {
                                showInteractionAd();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when an interaction ad id is configured and a load was attempted, even if that
     * load throws. The helper is created once and bound to the image_ad_root view.
     */
    private boolean loadInteractionAd() {
        String adId = GameAdConfig.getInteractionAdId();
        if (adId != null && !adId.isEmpty()) {
            Log.d(TAG, "loadInteractionAd data: ");
            if (interactionAdHelper == null) {
                ViewGroup adRoot = findViewById(R.id.image_ad_root);
                interactionAdHelper = new TtInteractionHelper(adRoot);
            }
            try {
                interactionAdHelper.load(adId, gameName, gameId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * False when no load has created the helper yet, so callers fall back to the feed ad.
     */
    private boolean showInteractionAd() {
        return interactionAdHelper != null && interactionAdHelper.show(this);
    }

    /**
     * A null or empty list of missing permissions counts as all granted: the event is reported,
     * the page is told the ad succeeded and a reward video is preloaded. Otherwise a different
     * event is reported and the missing permissions are requested.
     */
    public void showPreloadedAds() {
        List<String> permission = PermissionUtil.getMissingPermissions(activityContext);
        if (permission == null || permission.size() == 0) {
            reportRewardEvent((byte) 33);
            evaluateJavascript("javascript:onAdShowSuccess()", null);
            loadRewardVideoAd();
        } else {
            reportRewardEvent((byte) 31);
            PermissionRequester.request(activityContext, permission);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The interaction helper gets the back press first; if it does not consume it, back acts
        // like the close button. The key is always reported as handled, so the default back
        // behaviour never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean consumFlag = false;
            if (interactionAdHelper != null) {
                consumFlag = interactionAdHelper.consumeBack();
            }
            if (!consumFlag) {
                GameSession.stopSession();
                showExitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getGameType() {
        return gameType;
    }

    /**
     * Reports the choice made in getLayoutId, not whether an X5 web view was actually created.
     */
    boolean isX5WebView() {
        return x5Enabled;
    }

    String getUrl() {
        return gameUrl;
    }

    public boolean isHaveSetState() {
        return haveSetState;
    }
}
