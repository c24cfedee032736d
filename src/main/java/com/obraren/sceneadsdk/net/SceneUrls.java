/*
 * Every page address comes from the one host constant through page(), so moving the back end means
 * changing HOST alone.
 */
package com.obraren.sceneadsdk.net;

/**
 * The addresses of the SDK's pages and back end.
 */
public final class SceneUrls {

    public static final String HOST = "http://scenesdk.example/";

    public static final String SIGN = page("sign");
    public static final String NEWS = page("news");
    public static final String VIDEO_NEWS = page("video");
    public static final String WITHDRAW = page("withdraw");
    public static final String IDIOM = page("idiom");
    public static final String LUCK_REVERSAL = page("luck");
    public static final String TUIA = page("tuia");

    private SceneUrls() {
    }

    /**
     * Joins the host, a fixed page prefix and the path with no encoding; for example page("sign")
     * yields HOST followed by scenesdk/page/sign.
     */
    public static String page(String path) {
        return HOST + "scenesdk/page/" + path;
    }
}
