/*
 * Keeps a small queue of native ads from the TT ad SDK in one shared instance. Preloading asks for
 * one ad and runs only when the queue is empty and no request is in flight. Showing takes the
 * first ad out, inflates a banner into the caller's container and wires the impression and click
 * reports. Release empties that container and preloads again. The queue, the in-flight flag and
 * the shown container are plain fields shared by every caller.
 */
package com.cmcm.cmgame.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.gamedata.GameAdConfig;
import com.cmcm.cmgame.utils.AdConfigUtil;
import com.cmcm.cmgame.utils.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The native ad of the game page's loading screen: preloaded while the game list shows (register), shown in
 * the loading container when a game opens, and let go when the page closes (release).
 */
public class ActivityHelper {
    private static final ActivityHelper INSTANCE = new ActivityHelper();

    /**
     * Filled only by the load callback; each shown ad is removed, so none is shown twice.
     */
    private final List<TTNativeAd> ads = new ArrayList<>();
    /**
     * True from a request until its callback, so overlapping preloads are dropped.
     */
    private boolean loading;
    /**
     * Remembered so that release can empty it later.
     */
    private FrameLayout shownContainer;

    public static ActivityHelper getInstance() {
        return INSTANCE;
    }

    /** A game list came up: preload the loading ad. */
    public void register() {
        preload();
    }

    /** The game views were built: keep one ad only. */
    public void trim() {
        // Keeps the oldest ad; while one remains, the preload after this returns at once.
        while (ads.size() > 1) {
            ads.remove(ads.size() - 1);
        }
        preload();
    }

    public boolean showNativeAd(FrameLayout container, String gameName, final String gameId) {
        // No ad is ready: a load starts for next time, and false lets the caller go on without the
        // ad.
        if (ads.isEmpty()) {
            preload();
            return false;
        }
        TTNativeAd ad = ads.remove(0);
        // Inflated without attaching, then added after the container is cleared, so only this
        // banner shows.
        View adView = LayoutInflater.from(container.getContext()).inflate(R.layout.native_banner_layout, container, false);
        ((TextView) adView.findViewById(R.id.desc_tx)).setText(ad.getTitle());
        ((TextView) adView.findViewById(R.id.desc_tx2)).setText(ad.getDescription());
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
        shownContainer = container;
        // The container and the banner are the interaction views; both kinds of click send the
        // same report, and showing sends another.
        ad.registerViewForInteraction(container, Collections.singletonList(adView), Collections.singletonList(adView),
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                        AdConfigUtil.reportAdEvent(gameId, 4, 2);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                        AdConfigUtil.reportAdEvent(gameId, 4, 2);
                    }

                    @Override
                    public void onAdShow(TTNativeAd ttNativeAd) {
                        AdConfigUtil.reportAdEvent(gameId, 4, 1);
                    }
                });
        return true;
    }

    /** The game page closes: the shown ad goes, the next one preloads. */
    public void release() {
        if (shownContainer != null) {
            shownContainer.removeAllViews();
            shownContainer = null;
        }
        preload();
    }

    private void preload() {
        String adId = GameAdConfig.getGameAdId();
        // Skips when a load runs, an ad is waiting, no game ad id is configured (GameAdConfig
        // gives ""), or there is no context yet.
        if (loading || !ads.isEmpty() || TextUtils.isEmpty(adId) || AppContext.getContext() == null) {
            return;
        }
        TTAdNative adNative;
        // If creating the loader throws, nothing loads and loading stays false, so a later call
        // can retry.
        try {
            adNative = TTAdSdk.getAdManager().createAdNative(AppContext.getContext());
        } catch (Exception e) {
            return;
        }
        loading = true;
        // Asks for one ad with 690x388 images.
        adNative.loadNativeAd(new AdSlot.Builder().setCodeId(adId).setImageAcceptedSize(690, 388).setAdCount(1).build(),
                new TTAdNative.NativeAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // Clearing the flag on error lets the next register, trim, show or release
                        // try again.
                        loading = false;
                    }

                    @Override
                    public void onNativeAdLoad(List<TTNativeAd> list) {
                        loading = false;
                        ads.addAll(list);
                    }
                });
    }
}
