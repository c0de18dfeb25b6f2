/*
 * Holds the logged-in user's data. parseJSON fills uid, name and token from a server response,
 * while callers set the password, save time and login type separately.
 */
package com.galnovio.sdk.uc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息（登录成功后也作为EventBus事件发送）
 */
public class UserBean {
    private long uid;
    private String name;
    private String token;
    private String psd;
    private long saveTime;
    /**
     * Defaults to Common, so a bean filled only by parseJSON reports an account login until
     * setLoginType changes it.
     */
    private LoginResult.LoginType loginType = LoginResult.LoginType.Common;

    /**
     * 解析login_token返回的response对象（不改变loginType）
     */
    public void parseJSON(JSONObject jsonObject) throws JSONException {
        // getLong and getString throw JSONException when a key is missing, and fields already
        // assigned stay changed: a missing token leaves the new uid and name in place.
        uid = jsonObject.getLong("uid");
        name = jsonObject.getString("username");
        token = jsonObject.getString("token");
    }

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public String getPsd() {
        return psd;
    }

    public void setPsd(String psd) {
        this.psd = psd;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public LoginResult.LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginResult.LoginType loginType) {
        this.loginType = loginType;
    }
}
