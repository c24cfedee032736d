/*
 * Loads ads through two static entry points. loadAdIntoView asks HudongAdManager for an ad for a
 * placement; when one arrives, it binds the ad to the given view, makes the view visible and loads
 * the ad image into the view's iv_ad child. loadSceneAd builds an AdLoader, keeps it in the static
 * sceneAd field and shows it once it has loaded. destroySceneAd releases whichever loader that
 * field holds. In both paths a click is reported as an ad_click event carrying the placement id.
 */
package com.lorvaria.cleaner.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.imageloader.ImageLoaderManager;
import com.lorvaria.cleaner.utils.Logger;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.obraren.sceneadsdk.ad.AdListener;
import com.obraren.sceneadsdk.ad.AdLoader;
import com.obraren.sceneadsdk.ad.SceneAdConfig;
import com.obraren.sceneadsdk.hudong_ad.HudongAdListener;
import com.obraren.sceneadsdk.hudong_ad.HudongAdManager;
import com.obraren.sceneadsdk.hudong_ad.data.HudongAd;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    private static final String TAG = "AdManager";
    /**
     * Only one scene ad is tracked at a time; each loadSceneAd call overwrites this field without
     * destroying the previous loader.
     */
    private static AdLoader sceneAd;

    public static void loadAdIntoView( Context context,
                                       final View view,
                                       final String placementId) {
        // With a null view or context, or a null or empty placement id, the method returns without
        // any request or callback.
        if (view == null || TextUtils.isEmpty(placementId) || context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        // Looked up once before the request, so the image goes into the iv_ad child the view has
        // at call time.
        final ImageView imageView = view.findViewById(R.id.iv_ad);
        final HudongAdManager hudongAdManager = HudongAdManager.getInstance(appContext);
        hudongAdManager.loadAd(placementId, new HudongAdListener() {
            @Override
            public void onAdClicked() {
                JSONObject jsonObject = new JSONObject();
                // If building the payload fails, the stack trace is printed and the event is still
                // sent with whatever the object holds.
                try {
                    jsonObject.put("ad_placement", placementId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtils.onEvent("ad_click", jsonObject);
            }

            @Override
            public void onAdShowed() {

            }

            @Override
            public void onAdLoaded(HudongAd ad) {
                // A null ad is ignored, and the view keeps whatever visibility it had.
                if (ad != null){
                    ad.bindView(view);
                    view.setVisibility(View.VISIBLE);
                    String imageUrl = ad.getImageUrl();
                    ImageLoaderManager.getInstance().getLoader().display(imageView, imageUrl, appContext);
                }
            }

            @Override
            public void onAdFailed(String s) {
                Logger.log(TAG, "onFail: " + s);
            }
        });
    }

    public static void loadSceneAd(Activity activity, final String placementId) {
        // The ad is created with a null container and is shown from onAdLoaded once loading
        // completes; a failure is only logged.
        SceneAdConfig adConfig = new SceneAdConfig();
        adConfig.setContainer(null);

        // The ad this call makes, for its own callbacks: sceneAd may hold a later one by then.
        final AdLoader[] ownAd = new AdLoader[1];
        sceneAd = ownAd[0] = new AdLoader(activity, placementId, adConfig, new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.log(TAG, "onAdLoaded");
                // sceneAd is static: destroySceneAd may have cleared it, or a later loadSceneAd
                // replaced it, before this callback runs. Only the current ad is shown.
                if (sceneAd != null && sceneAd == ownAd[0]) {
                    sceneAd.show();
                }
            }

            @Override
            public void onAdShowed() {

            }

            @Override
            public void onAdFailed(String s) {
                Logger.log(TAG, "onAdFailed: " + s);
            }

            @Override
            public void onAdClicked() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ad_placement", placementId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtils.onEvent("ad_click", jsonObject);
            }

            @Override
            public void onAdShowFailed() {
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
        });

        if (sceneAd != null) {
            sceneAd.load();
        }
    }

    /**
     * Destroys and clears the current loader; a later onAdLoaded from that loader finds sceneAd
     * null and shows nothing.
     */
    public static void destroySceneAd() {
        if (sceneAd != null) {
            sceneAd.destroy();
            sceneAd = null;
        }
    }

}
