/*
 * Gives read-only access to the host's ad ids and looks them up anew on every call, so later
 * changes to the Config are seen.
 */
package com.cmcm.cmgame.gamedata;

import com.cmcm.cmgame.CmGameSdk;

/**
 * The TT ad ids, from the Config the host gave init; "" where none is set.
 */
public class GameAdConfig {
    private static CmGameAppInfo.Config config() {
        // Requires init to have stored the app info; the result is used without a null check.
        CmGameAppInfo info = CmGameSdk.INSTANCE.getGameAppInfo();
        // A missing Config becomes a fresh empty one, so every getter then returns "".
        return info.getConfig() != null ? info.getConfig() : new CmGameAppInfo.Config();
    }

    private static String orEmpty(String s) {
        // Callers only ever receive "" in place of null.
        return s == null ? "" : s;
    }

    public static String getBannerAdId() {
        return orEmpty(config().getBannerId());
    }

    public static String getNativeBannerAdId() {
        return orEmpty(config().getNativeBannerId());
    }

    public static String getDefaultRewardVideoId() {
        return orEmpty(config().getRewardVideoId());
    }

    public static String getGameAdId() {
        return orEmpty(config().getGameAdId());
    }

    public static String getInteractionAdId() {
        return orEmpty(config().getInteractionId());
    }
}
