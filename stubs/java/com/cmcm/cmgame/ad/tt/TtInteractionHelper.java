/*
 * Stand-in for the game SDK's TT ad wrappers (com.cmcm.cmgame.ad.tt): they serve ads of the bytedance SDK,
 * which no registry serves (its stand-in is in stubs/java/com/bytedance). Plain fillers over that stand-in:
 * loads report success, a shown ad is the AD box. Only the members the game page calls.
 */
package com.cmcm.cmgame.ad.tt;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.Collections;
import java.util.List;

/** The interaction ad of the game page, shown in its ad root; Back closes it. */
public class TtInteractionHelper {
    private final ViewGroup adRoot;
    private TTNativeAd ad;
    private View shown;

    public TtInteractionHelper(ViewGroup adRoot) {
        this.adRoot = adRoot;
    }

    public void load(String adId, String gameName, String gameId) {
        TTAdSdk.getAdManager().createAdNative(adRoot.getContext()).loadNativeAd(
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

    public boolean show(Activity activity) {
        if (ad == null || adRoot == null) {
            return false;
        }
        android.widget.TextView box = new android.widget.TextView(activity);
        box.setText(ad.getTitle());
        box.setBackgroundColor(0xFF3B6FD8);
        box.setTextColor(Color.WHITE);
        box.setGravity(android.view.Gravity.CENTER);
        adRoot.removeAllViews();
        adRoot.addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adRoot.setVisibility(View.VISIBLE);
        shown = box;
        ad.registerViewForInteraction(adRoot, Collections.<View>singletonList(box), Collections.<View>emptyList(),
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                        consumeBack();
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                        consumeBack();
                    }

                    @Override
                    public void onAdShow(TTNativeAd ttNativeAd) {
                    }
                });
        ad = null;
        return true;
    }

    /** Closes a showing ad: true when there was one. */
    public boolean consumeBack() {
        if (shown == null) {
            return false;
        }
        adRoot.removeView(shown);
        adRoot.setVisibility(View.GONE);
        shown = null;
        return true;
    }

    public void destroy() {
        consumeBack();
        ad = null;
    }
}
