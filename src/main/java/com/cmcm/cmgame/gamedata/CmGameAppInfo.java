/*
 * Plain settings bean the host fills before init; every field stays null until its setter runs,
 * and nothing here checks the values. The nested Config holds the ad slot ids.
 */
package com.cmcm.cmgame.gamedata;

/**
 * What the host hands to CmGameSdk.init: its app id, the game back end's base URL, key, channel and the ad ids.
 */
public class CmGameAppInfo {
    private String appId;
    private String baseUrl;
    private String appKey;
    private String channel;
    /**
     * May stay null; GameAdConfig then uses an empty Config, so every ad id reads as "".
     */
    private Config config;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /** The TT ad ids of the game page; an empty id switches that ad off (GameAdConfig). */
    public static class Config {
        /**
         * Each id is handed out through GameAdConfig, which turns null into "".
         */
        private String rewardVideoId;
        private String bannerId;
        private String nativeBannerId;
        /**
         * The native ad that ActivityHelper preloads for a game's loading screen.
         */
        private String gameAdId;
        private String interactionId;

        public String getRewardVideoId() {
            return rewardVideoId;
        }

        public void setRewardVideoId(String rewardVideoId) {
            this.rewardVideoId = rewardVideoId;
        }

        public String getBannerId() {
            return bannerId;
        }

        public void setBannerId(String bannerId) {
            this.bannerId = bannerId;
        }

        public String getNativeBannerId() {
            return nativeBannerId;
        }

        public void setNativeBannerId(String nativeBannerId) {
            this.nativeBannerId = nativeBannerId;
        }

        public String getGameAdId() {
            return gameAdId;
        }

        public void setGameAdId(String gameAdId) {
            this.gameAdId = gameAdId;
        }

        public String getInteractionId() {
            return interactionId;
        }

        public void setInteractionId(String interactionId) {
            this.interactionId = interactionId;
        }
    }
}
