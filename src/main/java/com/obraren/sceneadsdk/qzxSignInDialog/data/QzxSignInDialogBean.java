/*
 * Plain data holder for a sign-in dialog's title, content and coin count, filled through its
 * setters; a field that is never set leaves coin at 0 and the strings null.
 */
package com.obraren.sceneadsdk.qzxSignInDialog.data;

/**
 * The sign-in dialog's data, parsed by fastjson from the launch param.
 */
public class QzxSignInDialogBean {

    private String title;
    private String content;
    private int coin;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }
}
