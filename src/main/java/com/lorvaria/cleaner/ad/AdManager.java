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
import com.obraren.sceneadsdk.b.a_2;
import com.obraren.sceneadsdk.b.c;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sceneAd holds only the latest instance from loadSceneAd; destroySceneAd acts on that one alone.
 */
public class AdManager {
    private static final String TAG = "a";
    private static a_2 sceneAd;

    public static void loadAdIntoView( Context context,
                                       final View view,
                                       final String placementId) {
        // Returns silently on a null view, null context or empty placement id.
        if (view == null || TextUtils.isEmpty(placementId) || context == null) {
            return;
        }
        // The callbacks capture the application context rather than the caller's.
        final Context appContext = context.getApplicationContext();
        final ImageView imageView = view.findViewById(R.id.iv_ad);
        final com.obraren.sceneadsdk.hudong_ad.a.a hudongAdManager = com.obraren.sceneadsdk.hudong_ad.a.a.a(appContext);
        hudongAdManager.a(placementId, new com.obraren.sceneadsdk.hudong_ad.b.b() {
            @Override
            public void a() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ad_placement", placementId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtils.onEvent("ad_click", jsonObject);
            }

            @Override
            public void b() {

            }

            @Override
            public void a(com.obraren.sceneadsdk.hudong_ad.data.a ad) {
                if (ad != null){
                    ad.a(view);
                    // The view is made visible only when a non-null ad arrives; on failure its
                    // visibility is left as it was.
                    view.setVisibility(View.VISIBLE);
                    String imageUrl = ad.b();
                    ImageLoaderManager.getInstance().getLoader().display(imageView, imageUrl, appContext);
                }
            }

            @Override
            public void a(String s) {
                Logger.log(TAG, "onFail: " + s);
            }
        });
    }

    public static void loadSceneAd(Activity activity, final String placementId) {
        com.obraren.sceneadsdk.b.b adConfig = new com.obraren.sceneadsdk.b.b();
        adConfig.a(null);

        // The ad this call makes, for its own callbacks: sceneAd may hold a later one by then.
        final a_2[] ownAd = new a_2[1];
        sceneAd = ownAd[0] = new a_2(activity, placementId, adConfig, new c() {
            @Override
            public void a() {
                Logger.log(TAG, "onAdLoaded");
                // sceneAd is static: destroySceneAd may have cleared it, or a later loadSceneAd
                // replaced it, before this callback runs. Only the current ad is shown.
                if (sceneAd != null && sceneAd == ownAd[0]) {
                    sceneAd.e();
                }
            }

            @Override
            public void b() {

            }

            @Override
            public void a(String s) {
                Logger.log(TAG, "onAdFailed: " + s);
            }

            @Override
            public void d() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ad_placement", placementId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtils.onEvent("ad_click", jsonObject);
            }

            @Override
            public void c() {
            }

            @Override
            public void e() {
            }

            @Override
            public void f() {
            }

            @Override
            public void g() {
            }
        });

        if (sceneAd != null) {
            sceneAd.a();
        }
    }

    public static void destroySceneAd() {
        if (sceneAd != null) {
            sceneAd.g();
            sceneAd = null;
        }
    }

}
