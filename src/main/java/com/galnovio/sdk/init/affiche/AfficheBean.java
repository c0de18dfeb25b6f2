/*
 * Plain holder for one announcement: its url, numeric id and update time, with getters and setters
 * and no checks.
 */
package com.galnovio.sdk.init.affiche;

/**
 * 公告信息
 */
public class AfficheBean {
    private String url;
    private long affiche_id;
    private long update_time;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getAffiche_id() {
        return affiche_id;
    }

    public void setAffiche_id(long affiche_id) {
        this.affiche_id = affiche_id;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }
}
