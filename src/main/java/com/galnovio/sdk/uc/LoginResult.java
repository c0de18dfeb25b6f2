/*
 * Holds a login outcome: how the user logged in (account or one-tap visitor) plus uid, name and
 * token. All four are set once in the constructor, and nothing changes them afterwards.
 */
package com.galnovio.sdk.uc;

/**
 * 登录结果，通过LoginControl.Listener交给游戏
 */
public class LoginResult {
    /**
     * 登录方式：账号登录、游客一键登录
     */
    public static enum LoginType {
        Common, Quick
    }

    private LoginType loginType;
    private String uid;
    private String name;
    private String token;

    public LoginResult(LoginType loginType, String uid, String name, String token) {
        this.loginType = loginType;
        this.uid = uid;
        this.name = name;
        this.token = token;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }
}
