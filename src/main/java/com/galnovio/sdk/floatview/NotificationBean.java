/*
 * Plain holder for one notification list entry: id, title, time and read flag, all kept as strings
 * with getters and setters and no checks.
 */
package com.galnovio.sdk.floatview;

/**
 * 消息列表项
 */
public class NotificationBean {
    private String id;
    private String title;
    private String time;
    private String is_read;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }
}
