// Stand-in for the scene SDK's ad loader under its obfuscated name (ad serving, not in the first
// commit): a() load, e() show, g() destroy; delegates to ad.AdLoader.
package com.obraren.sceneadsdk.b;

import android.app.Activity;

import com.obraren.sceneadsdk.ad.AdListener;
import com.obraren.sceneadsdk.ad.AdLoader;

public class a_2 {
    private final AdLoader loader;

    public a_2(Activity activity, String placement, b config, final c listener) {
        loader = new AdLoader(activity, placement, config == null ? null : config.config, listener == null ? null : new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.a();
            }

            @Override
            public void onAdFailed(String msg) {
                listener.a(msg);
            }

            @Override
            public void onAdShowed() {
                listener.b();
            }

            @Override
            public void onAdShowFailed() {
                listener.c();
            }

            @Override
            public void onAdClicked() {
                listener.d();
            }

            @Override
            public void onAdClosed() {
                listener.e();
            }

            @Override
            public void onVideoFinish() {
                listener.f();
            }

            @Override
            public void onRewardFinish() {
                listener.g();
            }
        });
    }

    public void a() {
        loader.load();
    }

    public void e() {
        loader.show();
    }

    public void g() {
        loader.destroy();
    }
}
