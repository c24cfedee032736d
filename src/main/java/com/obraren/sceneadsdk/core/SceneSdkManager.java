/*
 * Forwards token, debug and public-header calls to core.SdkManager and keeps no state of its own.
 */
package com.obraren.sceneadsdk.core;

import org.json.JSONObject;

/**
 * Another name of the SDK manager: delegates to SdkManager.
 */
public class SceneSdkManager {

    public static void setToken(String token) {
        SdkManager.setToken(token);
    }

    public static boolean isDebug() {
        return SdkManager.isDebug();
    }

    public static JSONObject getPhead() {
        return SdkManager.getPhead();
    }
}
