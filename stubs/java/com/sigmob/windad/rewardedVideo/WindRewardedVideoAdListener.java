/*
 * Stand-in for the Sigmob ad SDK (windad): no registry serves it. A plain filler: loads report success, a shown
 * reward video is a full-screen page with a solid box and the word AD, and it reports play, end and closed with
 * a complete reward. Only the members the code calls, in the SDK's older API forms.
 */
package com.sigmob.windad.rewardedVideo;

import com.sigmob.windad.WindAdError;

public interface WindRewardedVideoAdListener {
    void onVideoAdPreLoadSuccess(String placementId);

    void onVideoAdPreLoadFail(String placementId);

    void onVideoAdLoadSuccess(String placementId);

    void onVideoAdPlayStart(String placementId);

    void onVideoAdPlayError(WindAdError error, String placementId);

    void onVideoAdPlayEnd(String placementId);

    void onVideoAdLoadError(WindAdError error, String placementId);

    void onVideoAdClosed(WindRewardInfo info, String placementId);

    void onVideoAdClicked(String placementId);
}
