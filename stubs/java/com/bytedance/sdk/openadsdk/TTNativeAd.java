/*
 * Stand-in for the bytedance (Pangle/CSJ) ad SDK, com.bytedance.sdk.openadsdk: no registry serves it. A plain
 * filler: loads report success, a shown ad is a solid box with the word AD (in the given container or as a
 * full-screen page), and it reports shown, reward (reward videos) and closed. Only the members the code calls.
 */
package com.bytedance.sdk.openadsdk;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class TTNativeAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    private final String codeId;

    TTNativeAd(String codeId) {
        this.codeId = codeId;
    }

    public String getTitle() {
        return "AD";
    }

    public String getDescription() {
        return "stand-in ad " + codeId;
    }

    public int getImageMode() {
        // Always mode 2 in this stub, whatever the slot asked for; the SDK reports the mode of the
        // creative it served.
        return 2;
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(""));
    }

    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        logo.eraseColor(0xFF3B6FD8);
        return logo;
    }

    /** Reports shown at once; a click on a clickable view reports clicked, on a creative view creative click. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, final List<View> creativeViews,
                                           final AdInteractionListener listener) {
        for (final View v : clickViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (creativeViews != null && creativeViews.contains(view)) {
                        listener.onAdCreativeClick(view, TTNativeAd.this);
                    } else {
                        listener.onAdClicked(view, TTNativeAd.this);
                    }
                }
            });
        }
        listener.onAdShow(this);
    }
}
