/*
 * Collects the SDK's settings in one mutable object whose setters return this so they can be
 * chained; every field stays null or false until set.
 */
package com.obraren.sceneadsdk.core;

/**
 * The scene SDK's parameters, handed to SdkManager.init at app start.
 */
public class SdkParams {

    /**
     * An empty or null userId makes SdkManager.getUserId fall back to the device id.
     */
    private String userId;
    /**
     * Controls whether LogUtils writes anything, and is passed to CmGameSdk as its debug flag.
     */
    private boolean debug;
    private String novelAppKey;
    private String tuiaAppKey;
    /**
     * MiniProgramUtils uses this as the WeChat app id when it creates its API object.
     */
    private String wxAppId;
    /**
     * Added to the public header when non-null, and given to the game SDK as its channel.
     */
    private String channel;

    public String getUserId() {
        return userId;
    }

    public SdkParams setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public SdkParams setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public String getNovelAppKey() {
        return novelAppKey;
    }

    public SdkParams setNovelAppKey(String novelAppKey) {
        this.novelAppKey = novelAppKey;
        return this;
    }

    public String getTuiaAppKey() {
        return tuiaAppKey;
    }

    public SdkParams setTuiaAppKey(String tuiaAppKey) {
        this.tuiaAppKey = tuiaAppKey;
        return this;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public SdkParams setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public SdkParams setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
