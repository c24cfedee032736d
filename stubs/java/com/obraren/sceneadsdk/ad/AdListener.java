// Stand-in for the scene SDK's ad listener (the ad-serving part of the SDK, which is not in the first
// commit and cannot be served): the 8 callbacks of an ad. core.AdListener and the adapter are other names.
package com.obraren.sceneadsdk.ad;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed(String msg);

    void onAdShowed();

    void onAdShowFailed();

    void onAdClicked();

    void onAdClosed();

    void onVideoFinish();

    void onRewardFinish();
}
