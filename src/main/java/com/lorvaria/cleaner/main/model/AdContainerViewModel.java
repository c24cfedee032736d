/*
 * Hosts one ad slot in a home-screen card: the card view is inflated up front, but the ad loader
 * is created only when the card is shown and is destroyed when the card is hidden. onShow finds
 * the container and starts a load if no loader exists. The loader's callbacks then either reveal
 * the card and display the ad, or collapse the card when loading fails. Because onHide nulls the
 * loader, each show after a hide builds and loads a fresh ad.
 */
package com.lorvaria.cleaner.main.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.utils.Logger;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.obraren.sceneadsdk.ad.AdConfig;
import com.obraren.sceneadsdk.ad.AdListener;
import com.obraren.sceneadsdk.ad.AdLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class AdContainerViewModel extends BaseViewModel {

    private static final String TAG = "AdContainerViewModel";

    private Context context;

    private String placement;

    private View rootView;

    private AdLoader adLoader;

    private ViewGroup adContainer;

    public AdContainerViewModel(LayoutInflater inflater, ViewGroup parent, Context context, String placement) {
        super(inflater, parent, context);
        this.context = context;
        this.placement = placement;
        // Inflated with attachToRoot false, so the caller adds getView() to its parent. The
        // container lookup waits until the first show.
        rootView = inflater.inflate(R.layout.home_ad_container, parent, false);

    }

    private void initViews() {

        adContainer = rootView.findViewById(R.id.fly_ad_container);
        loadAd();
    }

    @Override
    public void onShow() {
        super.onShow();
        // The null check makes repeated shows without a hide do nothing, so at most one loader
        // exists at a time.
        if (adLoader == null) {
            initViews();
        }
    }

    private void loadAd() {

        if (adLoader == null) {
            AdConfig config = new AdConfig();
            config.setContainer(adContainer);
            // The context must be an Activity; any other Context makes this cast throw
            // ClassCastException.
            adLoader = new AdLoader((Activity) context, placement, config, new AdListener() {
                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailed(String msg) {

                    Logger.log(TAG, "onAdFailed: " + msg);
                    // GONE collapses the whole card, so a failed slot takes no layout space.
                    rootView.setVisibility(View.GONE);
                }

                @Override
                public void onAdShowFailed() {


                }

                @Override
                public void onAdLoaded() {
                    Logger.log(TAG, "onAdLoaded");
                    // Skips showing when the load completes after onHide has already destroyed and
                    // nulled the loader.
                    if (adLoader != null) {
                        rootView.setVisibility(View.VISIBLE);
                        adLoader.show();
                    }
                }

                @Override
                public void onAdClicked() {

                    // The click event carries the placement so clicks can be told apart per slot.
                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("ad_placement", placement);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatisticsUtils.trackEvent("ad_click", extra);
                }

                @Override
                public void onAdShowed() {

                }

                @Override
                public void onRewardFinish() {

                }

                @Override
                public void onVideoFinish() {

                }
            });
            if (adLoader != null) {
                adLoader.load();
            }
        }
    }

    private void releaseAd() {

        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onHide() {
        super.onHide();
        // 释放广告
        releaseAd();
    }
}
