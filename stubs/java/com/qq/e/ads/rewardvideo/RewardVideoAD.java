/*
 * Stand-in for the GDT (Tencent ads) SDK, com.qq.e: no registry serves it. A plain filler: loads report success,
 * a shown reward video is a full-screen page with a solid box and the word AD, and it reports shown, reward and
 * closed. Only the members the code calls, in the SDK's older API forms.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.StandInAdView;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    /** How long the stand-in "video" plays before it rewards and closes. */
    public static final long PLAY_MS = 3000;

    private final Context context;
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /** Without an app id or position id it fails like the SDK (error 4001); otherwise it loads. */
    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onError(new AdError(4001, "appId or posId empty"));
                    return;
                }
                loaded = true;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    /** A full-screen AD page: shown and exposed, then after PLAY_MS complete, reward and closed. */
    public void showAD() {
        if (!loaded || !(context instanceof Activity)) {
            listener.onError(new AdError(4014, "ad not loaded"));
            return;
        }
        final Dialog page = StandInAdView.showPage(context, 0xFF2E7D32);
        listener.onADShow();
        listener.onADExpose();
        // Here the page closes by itself after PLAY_MS, always rewards and never calls onADClick;
        // in the SDK the user watches the video and closes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                listener.onReward();
                page.dismiss();
                listener.onADClose();
            }
        }, PLAY_MS);
    }
}
