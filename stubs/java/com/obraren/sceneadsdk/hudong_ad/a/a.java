// Stand-in for the scene SDK's interactive ad manager under its obfuscated name (ad serving, not in the
// first commit): a(context) is the instance; a(placement, listener) loads, answering loaded on the main thread.
package com.obraren.sceneadsdk.hudong_ad.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obraren.sceneadsdk.b.h;

public class a {
    private static a instance;

    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    public void a(final String placementId, final com.obraren.sceneadsdk.hudong_ad.b.b listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!h.isAdAllowed()) {
                    listener.a("ads are switched off");
                } else {
                    listener.a(new com.obraren.sceneadsdk.hudong_ad.data.a(placementId, listener));
                }
            }
        });
    }
}
