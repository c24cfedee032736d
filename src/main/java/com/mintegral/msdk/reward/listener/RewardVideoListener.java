/*
 * Callbacks covering a video's start, completion, clicks, end-card display, errors and readiness.
 */
package com.mintegral.msdk.reward.listener;

import com.mintegral.msdk.videocommon.model.AdReadyInfo;

public interface RewardVideoListener {
    void onVideoStart();

    void onPageLoadError(String errorMessage);

    void onAdClicked(String unitId);

    void onEndCardShow(String unitId);

    void onVideoError(String errorMessage);

    /**
     * Unlike every other member, this is a query that returns readiness rather than an event.
     */
    boolean isVideoReady();

    void onAdReady(boolean isReady, AdReadyInfo readyInfo);

    void onVideoComplete(String unitId);
}
