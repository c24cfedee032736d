// Stand-in for the scene SDK's ad configuration under its obfuscated name (ad serving, not in the first
// commit): a(container) sets the container; a scene ad (splash, interstitial) ends by itself.
package com.obraren.sceneadsdk.b;

import android.view.ViewGroup;

import com.obraren.sceneadsdk.ad.AdConfig;

public class b {
    final AdConfig config = new AdConfig();

    public b() {
        config.setSelfClosing(true);
    }

    public b a(ViewGroup container) {
        config.setContainer(container);
        return this;
    }
}
