// Stand-in for the scene SDK's scene-ad configuration (ad serving, not in the first commit): an AdConfig
// whose ad (splash, interstitial) ends by itself.
package com.obraren.sceneadsdk.ad;

public class SceneAdConfig extends AdConfig {
    public SceneAdConfig() {
        setSelfClosing(true);
    }
}
