/*
 * Pairs a what code, WHAT_MESSAGE or WHAT_LOGIN, with a WebMessage; both fields are final and
 * unchecked, so an event never changes once built.
 */
package com.obraren.sceneadsdk.web.message;

/**
 * A message from native code to the web pages, posted on EventBus. what 0: hand the message to the page;
 * WHAT_LOGIN: the user logged in.
 */
public class WebMessageEvent {

    public static final int WHAT_MESSAGE = 0;
    public static final int WHAT_LOGIN = 1;

    private final int what;
    private final WebMessage data;

    public WebMessageEvent(int what, WebMessage data) {
        this.what = what;
        this.data = data;
    }

    public int getWhat() {
        return what;
    }

    public WebMessage getData() {
        return data;
    }
}
