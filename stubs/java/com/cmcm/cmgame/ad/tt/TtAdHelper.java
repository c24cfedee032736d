/*
 * Stand-in for the game SDK's TT ad wrappers (com.cmcm.cmgame.ad.tt): they serve ads of the bytedance SDK,
 * which no registry serves (its stand-in is in stubs/java/com/bytedance). Plain fillers over that stand-in:
 * loads report success, a shown ad is the AD box. Only the members the game page calls.
 */
package com.cmcm.cmgame.ad.tt;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.activity.H5GameActivity;

import java.util.List;

/** The feed ("game") ad of the game page, shown over the game as a dialog; a tap on it or Back closes it. */
public class TtAdHelper {
    private final H5GameActivity activity;
    private TTNativeAd ad;
    private Dialog shown;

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

    /** Shows the loaded ad: false when none is loaded. */
    public boolean show() {
        if (ad == null) {
            return false;
        }
        TextView box = new TextView(activity);
        box.setText(ad.getTitle());
        box.setBackgroundColor(0xFF3B6FD8);
        box.setTextColor(Color.WHITE);
        box.setGravity(Gravity.CENTER);
        box.setMinimumHeight(400);
        final Dialog dialog = new Dialog(activity);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(box);
        dialog.show();
        shown = dialog;
        ad = null;
        return true;
    }

    public void destroy() {
        if (shown != null) {
            shown.dismiss();
        }
        ad = null;
    }
}
