/*
 * Stand-in for the Sigmob ad SDK (windad): no registry serves it. A plain filler: loads report success, a shown
 * reward video is a full-screen page with a solid box and the word AD, and it reports play, end and closed with
 * a complete reward. Only the members the code calls, in the SDK's older API forms.
 */
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.StandInAdView;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;

import java.util.HashSet;
import java.util.Set;

public class WindRewardedVideoAd {
    /** How long the stand-in "video" plays before it ends and closes. */
    public static final long PLAY_MS = 3000;

    private static final WindRewardedVideoAd INSTANCE = new WindRewardedVideoAd();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> loaded = new HashSet<>();
    private WindRewardedVideoAdListener listener;

    public static WindRewardedVideoAd sharedInstance() {
        return INSTANCE;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** A request without a placement id fails (error 600100); any other loads. */
    public void loadAd(final WindAdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String id = request.getPlacementId();
                if (TextUtils.isEmpty(id)) {
                    listener.onVideoAdLoadError(new WindAdError(600100, "placement id empty"), id);
                    return;
                }
                loaded.add(id);
                listener.onVideoAdPreLoadSuccess(id);
                listener.onVideoAdLoadSuccess(id);
            }
        });
    }

    /** Throws IllegalArgumentException for a placement that is not loaded, as the SDK does. */
    public void show(Activity activity, WindAdRequest request) {
        final String id = request.getPlacementId();
        if (!loaded.remove(id)) {
            throw new IllegalArgumentException("placement not ready: " + id);
        }
        final Dialog page = StandInAdView.showPage(activity, 0xFF6A1B9A);
        final WindRewardedVideoAdListener l = listener;
        l.onVideoAdPlayStart(id);
        // Here the page ends by itself after PLAY_MS with a complete reward and never calls
        // onVideoAdClicked; in the SDK the user watches the video and closes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                l.onVideoAdPlayEnd(id);
                page.dismiss();
                l.onVideoAdClosed(new WindRewardInfo(true), id);
            }
        }, PLAY_MS);
    }
}
