/*
 * Data holder for one slot of the permanent notification: which slot it is, its View visibility,
 * and its title and content, read by XMNotificationManager.bindSlot.
 */
package com.lorvaria.cleaner.notification;

public class NotificationItem {

    /**
     * 栏位类型
     */
    private int type;

    /**
     * 是否显示
     */
    private int visibility;

    /**
     * 标题
     */
    private String title;

    /**
     * 内容
     */
    private String content;

    public int getType() {
        return type;
    }

    /**
     * Should be a NotificationType value; bindSlot ignores any other value, including the default
     * 0.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getVisibility() {
        return visibility;
    }

    /**
     * Passed unchanged to RemoteViews.setViewVisibility, so it takes View.VISIBLE, INVISIBLE or
     * GONE; the default 0 equals View.VISIBLE.
     */
    public void setVisibility(int visibility) {
        this.visibility = visibility;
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

    /**
     * 栏位类型
     */
    public interface NotificationType {
        /**
         * 垃圾清理
         */
        int TYPE_CLEAN = 0x02;

        /**
         * 手机加速
         */
        int TYPE_BOOST = 0x04;

        /**
         * 每日签到
         */
        int TYPE_SIGN = 0x08;
    }
}
