// Stand-in for the scene SDK's interactive ad manager (ad serving, not in the first commit):
// getInstance(context) is the instance; loadAd(placement, listener) loads, answering loaded on the main thread.
package com.obraren.sceneadsdk.hudong_ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.hudong_ad.data.HudongAd;

public class HudongAdManager {
    private static HudongAdManager instance;

    public static synchronized HudongAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new HudongAdManager();
        }
        return instance;
    }

    public void loadAd(final String placementId, final HudongAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!SceneAdSdk.isAdAllowed()) {
                    listener.onAdFailed("ads are switched off");
                } else {
                    listener.onAdLoaded(new HudongAd(placementId, listener));
                }
            }
        });
    }
}
