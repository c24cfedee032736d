// Stand-in for the scene SDK's ad listener adapter (ad serving, not in the first commit): empty callbacks.
package com.obraren.sceneadsdk.ad.listener;

import com.obraren.sceneadsdk.core.AdListener;

public class SimpleAdListener implements AdListener {
    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailed(String msg) {
    }

    @Override
    public void onAdShowed() {
    }

    @Override
    public void onAdShowFailed() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onVideoFinish() {
    }

    @Override
    public void onRewardFinish() {
    }
}
