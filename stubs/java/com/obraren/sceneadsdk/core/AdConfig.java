// Stand-in for the scene SDK's ad configuration under its core name (ad serving, not in the first commit).
package com.obraren.sceneadsdk.core;

import android.view.ViewGroup;

public class AdConfig extends com.obraren.sceneadsdk.ad.AdConfig {
    public AdConfig setBannerContainer(ViewGroup container) {
        setContainer(container);
        return this;
    }

    public AdConfig setAdContainer(ViewGroup container) {
        setContainer(container);
        return this;
    }
}
