/*
 * Stand-in for the game SDK's TT ad wrappers (com.cmcm.cmgame.ad.tt): they serve ads of the bytedance SDK,
 * which no registry serves (its stand-in is in stubs/java/com/bytedance). Plain fillers over that stand-in:
 * loads report success, a shown ad is the AD box. Only the members the game page calls.
 */
package com.cmcm.cmgame.ad.tt;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.activity.H5GameActivity;

import java.util.List;

/** The feed ("game") ad of the game page. */
public class TtAdHelper {
    private final H5GameActivity activity;
    private TTNativeAd ad;

    public TtAdHelper(H5GameActivity activity) {
        this.activity = activity;
    }

    public void load(String adId, String gameName, String gameId) {
        TTAdSdk.getAdManager().createAdNative(activity).loadNativeAd(
                new AdSlot.Builder().setCodeId(adId).setAdCount(1).build(), new TTAdNative.NativeAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        ad = null;
                    }

                    @Override
                    public void onNativeAdLoad(List<TTNativeAd> list) {
                        ad = list.isEmpty() ? null : list.get(0);
                    }
                });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void destroy() {
        ad = null;
    }
}
