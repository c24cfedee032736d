/*
 * Start-up screen that asks for permissions, then decides from a server audit flag whether to show
 * a splash ad before opening the next screen. The permission answer starts the ad SDK, records
 * first-launch settings, builds the views and calls loadConfig, which requests the A/B test data
 * and the audit flag side by side. A true flag loads the splash ad and leaves navigation to its
 * listener, while a false flag or an audit error navigates at once. Every exit path runs
 * launchNextScreen, startMainService and finish in that order. launchNextScreen opens
 * CleanerStartActivity on a first launch and HomeActivity otherwise.
 */
package com.lorvaria.cleaner.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.base.activity.BaseActivity;
import com.lorvaria.cleaner.bean.ABTest;
import com.lorvaria.cleaner.bean.BaseNetBean;
import com.lorvaria.cleaner.bean.NetworkHandleListener;
import com.lorvaria.cleaner.utils.AppInfoUtils;
import com.lorvaria.cleaner.utils.ChannelUtils;
import com.lorvaria.cleaner.utils.SettingsUtils;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.lorvaria.cleaner.utils.UserPrefs;
import com.lorvaria.cleaner.utils.statusbar.StatusBarUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.obraren.sceneadsdk.ad.AdLoader;
import com.obraren.sceneadsdk.ad.SceneAdConfig;
import com.obraren.sceneadsdk.ad.listener.SimpleAdListener;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.thread.TaskRunner;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动Activity，首先显示开屏广告，然后跳转到下一界面
 * 
 */
public class CleanerADStartActivity extends BaseActivity {

    private Context mAppContext;
    /**
     * Stays false unless the audit answer carries a non-null Boolean, so a null payload or an
     * exception while reading it leads to the no-ad path.
     */
    private Boolean showAd = false;
    /**
     * Stays true only on the first launch. It picks CleanerStartActivity over HomeActivity.
     */
    private boolean useCleanerStart = true;
    /**
     * Cleared by launchNextScreen when it opens HomeActivity. The A/B callback stores its data
     * only while this is still true, so an A/B answer arriving after that navigation is dropped.
     * On a first launch it stays true.
     */
    private boolean useHomeActivity = true;

    private AdLoader adView;
    private FrameLayout adContainer;
    private TextView nameView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //修改状态栏颜色
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#33000000"));
        mAppContext = this.getApplicationContext();
        final RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits one Boolean for the whole set, true only if every listed permission
        // was granted. Everything after the answer, including view setup, waits for this callback.
        Disposable permissionRequest = rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                SceneAdSdk.start(CleanerADStartActivity.this);
                SettingsUtils.setPermissionGranted(mAppContext, granted);
                // The first-launch flag is read and then cleared here, so the special-channel
                // result and the new-install mark are written on the first launch only.
                if (SettingsUtils.isFirstLaunch(getApplicationContext())) {
                    SettingsUtils.setSpecialChannel(getApplicationContext(), isSpecialChannel());
                    SettingsUtils.setNewInstall(getApplicationContext(), true);
                    SettingsUtils.setFirstLaunch(getApplicationContext(), false);
                } else {
                    useCleanerStart = false;
                }
                initViews();
                // initViews runs before loadConfig, so adContainer is already found when the audit
                // answer asks for the splash ad.
                loadConfig();
            }
        });
        permissionRequest.isDisposed();
    }

    /**
     * 判断是否是特殊渠道
     *
     * @return
     */
    private boolean isSpecialChannel() {
        // Returns true when the trimmed channel maps to id "8", or, when no channel is set, when
        // the version code lies in 191000 to 194999 inclusive. For example, no channel and version
        // code 192500 give true, while a channel mapping to any other id gives false whatever the
        // version. Any exception yields false.
        try {
            String channel = AppInfoUtils.getChannel(mAppContext);
            if (channel != null && !channel.trim().equals("")) {
                channel = channel.trim();
                String id = ChannelUtils.getChannelId(channel);
                if (id != null && id.equals("8")) {
                    return true;
                }
            } else {
                int versionCode = AppInfoUtils.getVersionCode(mAppContext);
                if (versionCode >= 191000 && versionCode <= 194999) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {

        }
        return false;
    }

    private void launchNextScreen() {
        Intent intent;
        if (useCleanerStart) {
            intent = new Intent(this, CleanerStartActivity.class);
            startActivity(intent);
        } else {
            useHomeActivity = false;
            intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
    }

    private void loadConfig() {
        HomeApi homeApi = new HomeApi(getApplicationContext());
        homeApi.fetchAbTest(new NetworkHandleListener<ABTest>() {
            @Override
            public void onSuccess(BaseNetBean<ABTest> baseNetBean) {
                if (useHomeActivity) {
                    // 设置 AB test
                    if (baseNetBean != null && baseNetBean.getData() != null) {
                        UserPrefs.setAbTest(baseNetBean.getData().getAdTest(), baseNetBean.getData().getTags());
                        SettingsUtils.setXmIsFirstDay(mAppContext.getApplicationContext(), baseNetBean.getData().getXmIsFirstDay());
                        StatisticsUtils.refreshCommonProperties();
                    }
                }

            }

            @Override
            public void onError(String message) {

            }

        });

        homeApi.fetchTabAuditStatus(new NetworkHandleListener<Boolean>() {

            @Override
            public void onSuccess(BaseNetBean<Boolean> baseNetBean) {
                try {
                    if (baseNetBean != null && baseNetBean.getData() != null) {
                        showAd = baseNetBean.getData();
                    }
                } catch (Exception e) {
                } finally {
                    // The finally block runs even if reading the payload throws. The stored flag,
                    // the ad consent and the navigation choice therefore always follow from
                    // whatever showAd holds at that point.
                    if (showAd != null) {
                        SettingsUtils.setShowAd(mAppContext.getApplicationContext(), showAd);
                        applyAdConsent(showAd);
                    }
                    if (showAd) {
                        if (adContainer != null) {
                            showSplashAd();
                        }
                    } else {
                        launchNextScreen();
                        startMainService();
                        finish();
                    }
                }

            }

            @Override
            public void onError(String message) {
                // An audit error stores false and withholds ad consent, the same as a false
                // answer.
                SettingsUtils.setShowAd(mAppContext, false);
                applyAdConsent(false);
                // An audit error moves on as an answer without ads does, on a first launch too.
                launchNextScreen();
                startMainService();
                finish();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.activity_cleaner_start_normal);


        nameView = findViewById(R.id.activity_start_name);

        adContainer = findViewById(R.id.activity_start_ad_container);

        setVersionText();

    }

    public void showSplashAd() {

        // The null guard means the loader is built and loaded only once, even if showSplashAd is
        // called again.
        if (adView == null) {
            SceneAdConfig adConfig = new SceneAdConfig();
            adConfig.setContainer(adContainer);
            adView = new AdLoader(this, "20", adConfig, new SimpleAdListener() {
                @Override
                public void onAdLoaded() {
                    adView.show();

                }

                @Override
                public void onAdClicked() {
                    //广告点击
                    JSONObject data = new JSONObject();
                    try {
                        // Click events are tracked under the same placement id the loader was
                        // created with.
                        data.put("ad_placement", "20");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatisticsUtils.track("ad_click", data);
                }

                // Closed, show failed, failed and video finish all do the same thing: open the next
                // screen, start the main service and finish.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    launchNextScreen();
                    startMainService();
                    CleanerADStartActivity.this.finish();
                }

                @Override
                public void onAdShowFailed() {
                    launchNextScreen();
                    startMainService();
                    CleanerADStartActivity.this.finish();
                }

                @Override
                public void onAdFailed(String s) {
                    launchNextScreen();
                    startMainService();
                    CleanerADStartActivity.this.finish();
                }

                @Override
                public void onVideoFinish() {
                    super.onVideoFinish();
                    launchNextScreen();
                    startMainService();
                    CleanerADStartActivity.this.finish();
                }
            });
            adView.load();
        }
    }


    private void setVersionText() {
        Context context = getApplicationContext();
        String appName = getResources().getString(R.string.app_name);
        String verName = AppInfoUtils.getVersionName(context, getPackageName());

        // Joins the app name, the tip string and the version name with no separator beyond what
        // the tip string itself holds.
        StringBuffer sb = new StringBuffer().append(appName).append(getResources().getString(R.string.start_activity_update_name_tip)).append(verName);
        nameView.setText(sb);
    }

    /**
     * 启动主服务
     */
    private void startMainService() {
        // Sends an explicit intent to CleanerMainService with its custom action. A failure is
        // caught here, so the caller's finish still runs.
        try {
            Context context = getApplicationContext();

            Intent intent = new Intent();
            intent.setClass(context, CleanerMainService.class);
            intent.setAction("com.lorvaria.cleaner.main.CleanerMainService.ACTION_USERBROADCAST");

            context.startService(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Passes the consent flag to the SDK through a task posted with TaskRunner, with 10L as the
     * delay argument. The flag is final because the Runnable captures it.
     */
    private void applyAdConsent(final boolean consent) {
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SceneAdSdk.setAdAllowed(consent);
            }
        }, 10L);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader exists only if the audit asked for an ad, hence the null check.
        if (adView != null) {
            adView.destroy();
        }
    }
}
