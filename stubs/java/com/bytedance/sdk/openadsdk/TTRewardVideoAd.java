/*
 * Stand-in for the bytedance (Pangle/CSJ) ad SDK, com.bytedance.sdk.openadsdk: no registry serves it. A plain
 * filler: loads report success, a shown ad is a solid box with the word AD (in the given container or as a
 * full-screen page), and it reports shown, reward (reward videos) and closed. Only the members the code calls.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    /** How long the stand-in "video" plays before it rewards and closes. */
    public static final long PLAY_MS = 3000;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored in this stub, which draws no download bar; the SDK uses it to show or hide the bar
     * on its video page.
     */
    public void setShowDownLoadBar(boolean show) {
    }

    /** A full-screen page with the AD box: shown, then after PLAY_MS complete, reward and closed. */
    public void showRewardVideoAd(Activity activity) {
        final Dialog page = StandInAdView.showPage(activity, 0xFF3B6FD8);
        if (listener != null) {
            listener.onAdShow();
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoComplete();
                    listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
                }
                page.dismiss();
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        }, PLAY_MS);
    }
}
