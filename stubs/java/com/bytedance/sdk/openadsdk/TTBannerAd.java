/*
 * Stand-in for the bytedance (Pangle/CSJ) ad SDK, com.bytedance.sdk.openadsdk: no registry serves it. A plain
 * filler: loads report success, a shown ad is a solid box with the word AD (in the given container or as a
 * full-screen page), and it reports shown, reward (reward videos) and closed. Only the members the code calls.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTBannerAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    private final View view;
    private AdInteractionListener listener;

    TTBannerAd(Context context) {
        view = StandInAdView.create(context);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onAdShow(v, 1);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, 1);
                }
            }
        });
    }

    public View getBannerView() {
        return view;
    }

    public void setBannerInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        if (listener != null && view.isAttachedToWindow()) {
            listener.onAdShow(view, 1);
        }
    }

    /**
     * Empty in this stub, so no dislike icon is shown and the callback is never called, unlike the
     * SDK, which adds the icon and reports the choice.
     */
    public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback) {
    }
}
