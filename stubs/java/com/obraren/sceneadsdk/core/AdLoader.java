// Stand-in for the scene SDK's ad loader under its core name (ad serving, not in the first commit):
// delegates to ad.AdLoader.
package com.obraren.sceneadsdk.core;

import android.app.Activity;

public class AdLoader extends com.obraren.sceneadsdk.ad.AdLoader {
    public AdLoader(Activity activity, String placement, com.obraren.sceneadsdk.ad.AdConfig config,
                    com.obraren.sceneadsdk.ad.AdListener listener) {
        super(activity, placement, config, listener);
    }
}
