// Stand-in for the scene SDK's interactive ad (ad serving, not in the first commit): bindView(view) binds
// the ad to the caller's view (a tap reports clicked; binding reports shown); getImageUrl() is its image URL
// (none: the caller's image shows the plain placeholder).
package com.obraren.sceneadsdk.hudong_ad.data;

import android.view.View;

import com.obraren.sceneadsdk.hudong_ad.HudongAdListener;

public class HudongAd {
    private final String placementId;
    private final HudongAdListener listener;

    public HudongAd(String placementId, HudongAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void bindView(View view) {
        view.setContentDescription("AD " + placementId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        listener.onAdShowed();
    }

    public String getImageUrl() {
        return null;
    }
}
