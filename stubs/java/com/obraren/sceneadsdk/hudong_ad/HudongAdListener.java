// Stand-in for the scene SDK's interactive ("hudong") ad listener (ad serving, not in the first commit).
package com.obraren.sceneadsdk.hudong_ad;

import com.obraren.sceneadsdk.hudong_ad.data.HudongAd;

public interface HudongAdListener {
    void onAdClicked();

    void onAdShowed();

    void onAdLoaded(HudongAd ad);

    void onAdFailed(String msg);
}
