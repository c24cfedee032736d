// Stand-in for the scene SDK's ad loader (ad serving: the ad networks are not in the first commit and
// cannot be served). It fills: load() reports loaded; show() puts a solid box with the word AD in the
// given container, or a full-screen page over the activity when there is none, and reports shown; a tap
// on it reports clicked. A full-screen page or a self-closing (splash) ad ends after SHOW_MILLIS,
// reporting video finish and reward (full-screen only) and closed. core.AdLoader delegates here.
package com.obraren.sceneadsdk.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obraren.sceneadsdk.core.SceneAdSdk;

public class AdLoader {
    public static final long SHOW_MILLIS = 3000L;
    private final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private final String placement;
    private final AdConfig config;
    private final AdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private View adView;
    private ViewGroup shownIn;
    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            end();
        }
    };

    public AdLoader(Activity activity, String placement, AdConfig config, AdListener listener) {
        this.activity = activity;
        this.placement = placement;
        this.config = config == null ? new AdConfig() : config;
        this.listener = listener;
    }

    public String getPlacement() {
        return placement;
    }

    public void load() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (!SceneAdSdk.isAdAllowed()) {
                    listener.onAdFailed("ads are switched off");
                    return;
                }
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (destroyed || !loaded || adView != null) {
            if (listener != null && !destroyed && !loaded) {
                listener.onAdShowFailed();
            }
            return;
        }
        ViewGroup container = config.getContainer();
        boolean fullScreen = container == null;
        if (fullScreen) {
            container = activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
            if (container == null) {
                if (listener != null) {
                    listener.onAdShowFailed();
                }
                return;
            }
        }
        TextView box = new TextView(container.getContext());
        box.setText("AD");
        box.setTextColor(Color.WHITE);
        box.setTextSize(28);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.rgb(0x60, 0x60, 0x90));
        box.setContentDescription("ad " + placement);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup.LayoutParams parentParams = container.getLayoutParams();
        if (!fullScreen && parentParams != null && parentParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = (int) (100 * container.getResources().getDisplayMetrics().density);
        }
        container.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        adView = box;
        shownIn = container;
        final boolean reward = fullScreen;
        if (listener != null) {
            listener.onAdShowed();
        }
        if (fullScreen || config.selfClosing) {
            MAIN.postDelayed(reward ? new Runnable() {
                @Override
                public void run() {
                    if (!destroyed && listener != null) {
                        listener.onVideoFinish();
                        listener.onRewardFinish();
                    }
                    end();
                }
            } : endRunnable, SHOW_MILLIS);
        }
    }

    private void end() {
        if (destroyed || adView == null) {
            return;
        }
        removeView();
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    private void removeView() {
        if (adView != null && shownIn != null) {
            shownIn.removeView(adView);
        }
        adView = null;
    }

    public void destroy() {
        destroyed = true;
        MAIN.removeCallbacksAndMessages(null);
        removeView();
    }
}
