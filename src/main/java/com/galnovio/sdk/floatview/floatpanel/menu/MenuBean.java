/*
 * Holds the data for one float-panel menu entry: ids, title, icon URLs for the normal and checked
 * states, target URL and browser type, plus two UI flags. The red-badge flag is derived from show
 * each time setShow is called. isChecked is set by the adapter as items are toggled.
 */
package com.galnovio.sdk.floatview.floatpanel.menu;

/**
 * 悬浮窗 扩展信息 item数据实体
 */

public class MenuBean {
    private int itme_id;
    private int show;
    private String title;
    private String icon;
    private String check_icon;
    private boolean isShowRed;
    private String url;
    private int browser_type; //指定在哪个浏览器中打开
    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isShowRed() {
        return isShowRed;
    }

    public void setShowRed(boolean showRed) {
        isShowRed = showRed;
    }

    public String getCheck_icon() {
        return check_icon;
    }

    public void setCheck_icon(String check_icon) {
        this.check_icon = check_icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getItme_id() {
        return itme_id;
    }

    public void setItme_id(int itme_id) {
        this.itme_id = itme_id;
    }

    public int getShow() {
        return show;
    }

    /**
     * Keeps isShowRed in step with show: 1 turns the badge on and any other value turns it off,
     * and a later setShowRed call can still override it.
     */
    public void setShow(int show) {
        isShowRed = show == 1 ? true : false;
        this.show = show;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getBrowser_type() {
        return browser_type;
    }

    public void setBrowser_type(int browser_type) {
        this.browser_type = browser_type;
    }
}
