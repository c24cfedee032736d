// Stand-in for the scene SDK's ad listener under its core name (ad serving, not in the first commit).
package com.obraren.sceneadsdk.core;

public interface AdListener extends com.obraren.sceneadsdk.ad.AdListener {
}
