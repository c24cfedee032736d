// Stand-in for the scene SDK's start-up hooks (ad serving and SDK start, not in the first commit):
// start(Activity) starts the SDK once the app has its permissions; setAdAllowed(boolean) is the ad
// switch (the tab audit status) that the ad stand-in follows.
package com.obraren.sceneadsdk.core;

import android.app.Activity;

public class SceneAdSdk {
    private static volatile boolean adAllowed = true;

    public static void start(Activity activity) {
        if (SdkManager.getApplicationContext() == null) {
            SdkManager.init(activity.getApplicationContext(),
                    SdkManager.getParams() != null ? SdkManager.getParams() : new SdkParams());
        }
    }

    public static void setAdAllowed(boolean allowed) {
        adAllowed = allowed;
    }

    public static boolean isAdAllowed() {
        return adAllowed;
    }
}
