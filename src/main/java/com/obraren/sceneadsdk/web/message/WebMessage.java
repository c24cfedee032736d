/*
 * One immutable key and value, the payload of a WebMessageEvent; neither is checked for null.
 */
package com.obraren.sceneadsdk.web.message;

public class WebMessage {

    private final String key;
    private final String value;

    public WebMessage(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
