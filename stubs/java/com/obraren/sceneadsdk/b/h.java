// Stand-in for the scene SDK's start-up hooks under their obfuscated name (ad serving and SDK start,
// not in the first commit): a(Activity) starts the SDK once the app has its permissions; a(boolean)
// is the ad switch (the tab audit status) that the ad stand-in follows.
package com.obraren.sceneadsdk.b;

import android.app.Activity;

import com.obraren.sceneadsdk.core.SdkManager;
import com.obraren.sceneadsdk.core.SdkParams;

public class h {
    private static volatile boolean adAllowed = true;

    public static void a(Activity activity) {
        if (SdkManager.getApplicationContext() == null) {
            SdkManager.init(activity.getApplicationContext(),
                    SdkManager.getParams() != null ? SdkManager.getParams() : new SdkParams());
        }
    }

    public static void a(boolean allowed) {
        adAllowed = allowed;
    }

    public static boolean isAdAllowed() {
        return adAllowed;
    }
}
