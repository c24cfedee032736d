/*
 * Stand-in for the GDT (Tencent ads) SDK, com.qq.e: no registry serves it. A plain filler: loads report success,
 * a shown reward video is a full-screen page with a solid box and the word AD, and it reports shown, reward and
 * closed. Only the members the code calls, in the SDK's older API forms.
 */
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

public interface RewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward();

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError error);
}
