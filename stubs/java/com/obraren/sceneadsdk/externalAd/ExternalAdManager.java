// Stand-in for the scene SDK's external ad (ad-serving), which this build cannot have: show() opens the plain
// full-screen AD page of the offerwall stand-in.
package com.obraren.sceneadsdk.externalAd;

import android.content.Context;
import android.content.Intent;

import com.obraren.sceneadsdk.offerwall.OfferwallActivity;
import com.obraren.sceneadsdk.util.activity.ActivityUtils;

public class ExternalAdManager {

    private static ExternalAdManager sInstance;
    private final Context context;

    private ExternalAdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ExternalAdManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ExternalAdManager(context);
        }
        return sInstance;
    }

    public void show() {
        Intent intent = new Intent(context, OfferwallActivity.class);
        intent.putExtra(OfferwallActivity.EXTRA_PLACEMENT, "external");
        ActivityUtils.start(context, intent);
    }
}
