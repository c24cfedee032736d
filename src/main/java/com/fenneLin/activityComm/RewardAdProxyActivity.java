/*
 * Shows one rewarded video ad for a caller and reports through the activity result whether the
 * reward was earned. A caller uses startRewardAdTask, which puts channel code, app id, source and
 * ad id into the intent. onCreate reads them, presets RESULT_CANCELED and calls loadAdBySource,
 * which picks one of three loaders by the end of source. Each loader reports load success or
 * failure to NativeAdUtil under adId, shows the ad as soon as it loads and forwards clicks. When
 * its SDK confirms the reward it calls grantReward, which sets RESULT_OK. Any close, play error or
 * load failure finishes the activity, returning the result set last.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.fenneLin.utils.StringUtils;
import com.fenneLin.views.NativeAdUtil;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;

public class RewardAdProxyActivity extends Activity {
    /**
     * Copied from the intent extras in onCreate; each is null when its extra is absent.
     */
    private String channelCode, appId,source,adId;
    /**
     * Set in onCreate only after the load has been started; onKeyDown measures its five-second key
     * lock from this value.
     */
    private long startTime = 0;
    /**
     * Kept in a field because its own listener calls showAD on it; the field is assigned before
     * loadAD runs, so onADLoad always finds it set.
     */
    private RewardVideoAD gdtRewardAd;
    private TTRewardVideoAd snsRewardAd;

    /**
     * Only the end of source counts, so a value such as "x.gdtsdk" takes the second branch. A
     * null, blank or unknown source, or any Throwable thrown while a load starts, finishes at once
     * with RESULT_CANCELED still set.
     */
    private void loadAdBySource() {
        try {
            if (StringUtils.isNotBlank(source) && source.endsWith("snssdk")) {
                loadSnsRewardVideo();
            } else if (StringUtils.isNotBlank(source) && source.endsWith("gdtsdk")) {
                loadGdtRewardVideo();
            } else if (StringUtils.isNotBlank(source) && source.endsWith("sigmobsdk")) {
                loadSigmobRewardVideo();
            } else {
                finish();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }


    /**
     * channelCode is the slot's code id, with reward name "金币", amount 3 and orientation 1. The
     * request is asynchronous, and nothing is shown before onRewardVideoAdLoad.
     */
    private void loadSnsRewardVideo() {
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        TTAdNative ttAdNative = ttAdManager.createAdNative(getApplicationContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(channelCode)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币")
                .setRewardAmount(3)
                .setUserID("")
                .setOrientation(1)
                .build();

        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                System.out.println("ttttttttttttttttt, sns reward load error = " + message);
                // The failed load is reported under adId before finishing, so the caller gets
                // RESULT_CANCELED.
                NativeAdUtil.getsInstance().load(adId,false);
                finish();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                System.out.println("ttttttttttttttttt, sns reward loaded");
                snsRewardAd = ttRewardVideoAd;
                NativeAdUtil.getsInstance().load(adId,true);
                // The interaction listener is attached before showRewardVideoAd is called, so it
                // receives the events of that show.
                snsRewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        System.out.println("ttttttttttttttttt, sns reward show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        System.out.println("ttttttttttttttttt, sns reward click");
                        // Every loader forwards clicks with the same fixed arguments 0, 0, -1, -1.
                        NativeAdUtil.getsInstance().click(RewardAdProxyActivity.this,adId,0,0,-1,-1);
                    }

                    @Override
                    public void onAdClose() {
                        System.out.println("ttttttttttttttttt, sns reward close");
                        // Closing returns RESULT_OK only if onRewardVerify already granted the
                        // reward; otherwise the preset RESULT_CANCELED stays.
                        finish();
                    }

                    @Override
                    public void onVideoComplete() {
                        System.out.println("ttttttttttttttttt, sns reward complete");
                    }

                    @Override
                    public void onVideoError() {
                        System.out.println("ttttttttttttttttt, sns reward play error");
                        finish();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        System.out.println("ttttttttttttttttt, sns reward verify="+rewardVerify + "; count="+rewardAmount+ "; award="+rewardName);
                        // A false verification, for example after a skip, grants nothing.
                        if (rewardVerify){
                            grantReward();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        System.out.println("ttttttttttttttttt, sns reward skip");
                    }
                });

                snsRewardAd.setShowDownLoadBar(true);
                //在获取到广告后展示
                snsRewardAd.showRewardVideoAd(RewardAdProxyActivity.this);
            }

            @Override
            public void onRewardVideoCached() {
                System.out.println("ttttttttttttttttt, sns reward cached");
            }
        });
    }

    private void loadGdtRewardVideo() {
        // The listener reads the gdtRewardAd field, not a local, because the object does not exist
        // yet while its own constructor arguments are built.
        gdtRewardAd = new RewardVideoAD(this, appId,
                channelCode, new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                System.out.println("ttttttttttttttttt, gdt reward loaded");
                NativeAdUtil.getsInstance().load(adId,true);
                // The ad is shown as soon as it loads, with no wait for onVideoCached.
                gdtRewardAd.showAD();
            }

            @Override
            public void onVideoCached() {
                System.out.println("ttttttttttttttttt, gdt reward cached");
            }

            @Override
            public void onADShow() {
                System.out.println("ttttttttttttttttt, gdt reward show");
            }

            @Override
            public void onADExpose() {
                System.out.println("ttttttttttttttttt, gdt reward expose");
            }

            @Override
            public void onReward() {
                System.out.println("ttttttttttttttttt, gdt reward reward");
                // The reward is granted here, before onADClose finishes the activity, so the
                // caller sees RESULT_OK.
                grantReward();
            }

            @Override
            public void onADClick() {
                System.out.println("ttttttttttttttttt, gdt reward click");
                NativeAdUtil.getsInstance().click(RewardAdProxyActivity.this,adId,0,0,-1,-1);
            }

            @Override
            public void onVideoComplete() {
                System.out.println("ttttttttttttttttt, gdt reward complete");
            }

            @Override
            public void onADClose() {
                System.out.println("ttttttttttttttttt, gdt reward close");
                finish();
            }

            @Override
            public void onError(AdError adError) {
                System.out.println("ttttttttttttttttt, gdt reward err = " + adError.getErrorMsg());
                NativeAdUtil.getsInstance().load(adId,false);
                finish();
            }
        });
        
        gdtRewardAd.loadAD();

    }


    private void loadSigmobRewardVideo() {
        final WindRewardedVideoAd sigmobRewardedVideoAd = WindRewardedVideoAd.sharedInstance();
        // One request, with placement channelCode and the other two arguments null, is used for
        // both loadAd and show.
        final WindAdRequest request = new WindAdRequest(channelCode, null, null);

        // The listener is set before loadAd, so the load callbacks reach this activity.
        sigmobRewardedVideoAd.setWindRewardedVideoAdListener(new WindRewardedVideoAdListener() {

            @Override
            public void onVideoAdPreLoadSuccess(String id) {
                System.out.println("ttttttttttttttttt, onVideoAdPreLoadSuccess="+id );
            }

            @Override
            public void onVideoAdPreLoadFail(String id) {
                // A failed preload is handled like a failed load: it is reported as not loaded and
                // the activity finishes.
                System.out.println("ttttttttttttttttt, onVideoAdPreLoadFail="+id);
                NativeAdUtil.getsInstance().load(adId,false);
                finish();
            }

            @Override
            public void onVideoAdLoadSuccess(String id) {
                System.out.println("ttttttttttttttttt, onVideoAdLoadSuccess="+id);
                NativeAdUtil.getsInstance().load(adId,true);
                // If show throws IllegalArgumentException the activity finishes without showing
                // anything; load success has already been reported.
                try {
                    sigmobRewardedVideoAd.show(RewardAdProxyActivity.this,request);
                }catch (IllegalArgumentException e){
                    finish();
                }
            }
            @Override
            public void onVideoAdPlayStart(String id) {
                System.out.println("ttttttttttttttttt, onVideoAdPlayStart="+id);
            }

            @Override
            public void onVideoAdPlayError(WindAdError error, String id) {
                System.out.println("ttttttttttttttttt, onVideoAdPlayError="+id + "; err=" + error.toString());
                finish();
            }

            @Override
            public void onVideoAdPlayEnd(String id) {
                System.out.println("ttttttttttttttttt, onVideoAdPlayEnd="+id);
            }

            @Override
            public void onVideoAdLoadError(WindAdError error, String id) {
                System.out.println("ttttttttttttttttt, onVideoAdLoadError="+id + "; err=" + error.toString());
                NativeAdUtil.getsInstance().load(adId,false);
                finish();
            }

            @Override
            public void onVideoAdClosed(WindRewardInfo info, String id) {
                System.out.println("ttttttttttttttttt, onVideoAdClosed="+id + "; reward=" + (info != null && info.isComplete()));
                // This loader decides the reward only at close. A null info, or a view that did
                // not complete, grants nothing; grantReward runs before finish so the result is
                // already RESULT_OK.
                if (info != null && info.isComplete()){
                    grantReward();
                }
                finish();
            }

            @Override
            public void onVideoAdClicked(String id) {
                System.out.println("ttttttttttttttttt, onVideoAdClicked="+id);
                NativeAdUtil.getsInstance().click(RewardAdProxyActivity.this,adId,0,0,-1,-1);
            }
        });

        //开始加载广告
        sigmobRewardedVideoAd.loadAd(request);
    }


    /**
     * Reports the rewarded show under adId, then sets RESULT_OK. The result reaches the caller
     * only when the activity finishes.
     */
    private void grantReward() {
        NativeAdUtil.getsInstance().show(adId);
        setResult(Activity.RESULT_OK);
    }

    /**
     * The extra key "adchannalcode" must match the spelling onCreate reads. The caller gets
     * request code 20000 with RESULT_OK only if a reward was granted, and the zero transition
     * animations make opening this proxy show no transition.
     */
    public static void startRewardAdTask(Activity activity, String channelCode, String appId, String source, String adId) {
        Intent intent = new Intent(activity, RewardAdProxyActivity.class);
        intent.putExtra("adchannalcode", channelCode);
        intent.putExtra("source", source);
        intent.putExtra("appid",appId);
        intent.putExtra("adid", adId);
        activity.startActivityForResult(intent,20000);
        activity.overridePendingTransition(0,0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presetting CANCELED means every early finish, whether from an unknown source, a failed
        // load or a close without reward, reports no reward.
        setResult(Activity.RESULT_CANCELED);
        source = getIntent().getStringExtra("source");
        adId = getIntent().getStringExtra("adid");
        channelCode = getIntent().getStringExtra("adchannalcode");
        appId = getIntent().getStringExtra("appid");
        loadAdBySource();
        startTime = System.currentTimeMillis();
    }

    /**
     * Until 5000 ms after startTime every key, Back included, is consumed. For example, Back at
     * 3200 ms is ignored and at 6000 ms goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keys are swallowed during the first five seconds
        if (System.currentTimeMillis() - startTime < 5*1000){
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
