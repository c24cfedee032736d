/*
 * Runs an ad panel inside a host view group in a fixed order: setHost first, then initViews adds
 * an empty slot and hides the host, initAd starts loading into that slot, and show reveals the
 * host and shows the ad once it has loaded. A show request made before loading finishes is
 * remembered, and the load callback replays it. A click on the ad clears canFinishActivity, and
 * nothing here sets it back.
 */
package com.lorvaria.cleaner.cleanresult;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.obraren.sceneadsdk.ad.AdConfig;
import com.obraren.sceneadsdk.ad.AdListener;
import com.obraren.sceneadsdk.ad.AdLoader;
import com.obraren.sceneadsdk.ad.listener.SimpleAdListener;

/**
 * State of a clean-result view: whether its page may close (not while an ad click is handled), and
 * the ad panel it hosts (initViews builds the slot, initAd loads the ad, show shows it, destroy frees it).
 */
public class CleanResultViewUtils {
    private boolean canFinishActivity = true;
    private ViewGroup host;
    private String placement;
    private FrameLayout adSlot;
    private AdLoader adLoader;
    private boolean adLoaded;
    private boolean showRequested;

    public void setCanFinishActivity(boolean canFinishActivity) {
        this.canFinishActivity = canFinishActivity;
    }

    public boolean canFinishActivity() {
        return canFinishActivity;
    }

    void setHost(ViewGroup host, String placement) {
        this.host = host;
        this.placement = placement;
    }

    public void initViews() {
        // This runs only once per host, and does nothing when there is no host to add the slot to.
        if (host == null || adSlot != null) {
            return;
        }
        adSlot = new FrameLayout(host.getContext());
        host.addView(adSlot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        host.setVisibility(View.GONE);
    }

    public void initAd() {
        // initAd needs the slot from initViews; a second call while a loader exists does nothing,
        // so only one load is in flight.
        if (adSlot == null || adLoader != null) {
            return;
        }
        AdListener listener = new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                adLoaded = true;
                if (showRequested) {
                    show();
                }
            }

            @Override
            public void onAdClicked() {
                setCanFinishActivity(false);
            }
        };
        adLoader = new AdLoader(ActivityUtils.getActivityByContext(host.getContext()), placement, new AdConfig().setContainer(adSlot), listener);
        adLoader.load();
    }

    public void show() {
        showRequested = true;
        // Until the ad has loaded, this only records the request, and onAdLoaded calls back here
        // later.
        if (host != null && adLoaded && adLoader != null) {
            host.setVisibility(View.VISIBLE);
            adLoader.show();
        }
    }

    /**
     * destroy clears the loader and both flags, so a later initAd starts a fresh load; the slot
     * stays in the host.
     */
    public void destroy() {
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
        adLoaded = false;
        showRequested = false;
    }
}
