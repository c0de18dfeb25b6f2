/*
 * Adds a content string to the list-entry fields, so a detail carries everything a list item has
 * plus its body.
 */
package com.galnovio.sdk.floatview;

/**
 * 消息详情
 */
public class NotificationDetailBean extends NotificationBean {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
