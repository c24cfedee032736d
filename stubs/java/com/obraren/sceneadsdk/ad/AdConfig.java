// Stand-in for the scene SDK's ad configuration (ad serving, not in the first commit): the container
// the ad fills (none: a full-screen page). core.AdConfig is another name.
package com.obraren.sceneadsdk.ad;

import android.view.ViewGroup;

public class AdConfig {
    private ViewGroup container;
    /** Splash and other scene ads end by themselves (after AdLoader.SHOW_MILLIS); banners stay. */
    boolean selfClosing;

    public AdConfig setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void setSelfClosing(boolean selfClosing) {
        this.selfClosing = selfClosing;
    }
}
