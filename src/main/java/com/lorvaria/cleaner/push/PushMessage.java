/*
 * Plain holder for one decoded push: the message id, the title and content from the payload, and a
 * millisecond timestamp set when it was parsed. GeTuiIntentService fills it, and PushTagManager
 * passes it on to the notification manager.
 */
package com.lorvaria.cleaner.push;

public class PushMessage {

    private long timestamp;
    private String messageId;
    private String title;
    private String content;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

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
}
