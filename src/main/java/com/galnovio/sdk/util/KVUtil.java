/*
 * Reads SDK settings from app metadata and keeps the logged-in user in private SharedPreferences.
 * Current-user fields share one file: saveCurrentUserInfo writes them together, the setters write
 * them one at a time, and clearCurrentUserInfo removes them together. The password is stored only
 * in encrypted Base64 form via SecretUtil and is decrypted on read. saveHistoryUserName copies a
 * user into the login-history file named by LoginActivity, and a separate file holds the
 * float-window "not show again" flag. Every write uses commit, so it reaches storage before the
 * method returns.
 */
package com.galnovio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.galnovio.sdk.uc.LoginActivity;
import com.galnovio.sdk.uc.LoginResult;
import com.galnovio.sdk.uc.UserBean;

public class KVUtil {
    private static final String CPID = "gfan_cpid";
    private static final String APPKEY = "gfan_pay_appkey";
    public static final String VERSIONNAME = "5.0.0";
    public static final String VERSIONCODE = "50000";

    /**
     * @param context
     * @return appkey
     */
    public static String getAppkey(Context context) {
        return Util.getMetaData(context, APPKEY);
    }

    /**
     * @param context
     * @return cpid
     */
    public static String getCPID(Context context) {
        return Util.getMetaData(context, CPID);
    }

    /**
     * @param context
     * @return username
     */
    public static String getCurrentUserName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                Constant.SP_CURRENTUSERINFO, Context.MODE_PRIVATE);
        return sp.getString(Constant.CURRENT_USERNAME, null);
    }

    public static void setCurrentUserName(Context context, String userName) {
        SharedPreferences sp = context.getSharedPreferences(
                Constant.SP_CURRENTUSERINFO, Context.MODE_PRIVATE);
        sp.edit().putString(Constant.CURRENT_USERNAME, userName).commit();
    }

    /**
     * @param context
     * @return userid
     */
    public static long getCurrentUserID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                Constant.SP_CURRENTUSERINFO, Context.MODE_PRIVATE);
        // Returns 0 when no user is stored, for example after clearCurrentUserInfo.
        return sp.getLong(Constant.CURRENT_USERID, 0);
    }

    /**
     * @param context
     * @return 解密后的当前用户密码
     */
    public static String getCurrentUserPsd(Context context) {
        String tempPsd = null;
        SharedPreferences sp = context.getSharedPreferences(
                Constant.SP_CURRENTUSERINFO, Context.MODE_PRIVATE);
        tempPsd = sp.getString(Constant.CURRENT_USERPSD, null);
        // With nothing stored, decryption is skipped and null is returned.
        if (tempPsd != null) {
            // The key must match the one used in setCurrentUserPsd and saveCurrentUserInfo, or the
            // stored value will not decrypt back to the password.
            tempPsd = SecretUtil.dencrypt_base64(tempPsd, "PLACEHOLDER_SECRET_KEY");
        }
        return tempPsd;
    }

    public static void setCurrentUserPsd(Context context, String psd) {
        SharedPreferences sp = context.getSharedPreferences(
                Constant.SP_CURRENTUSERINFO, Context.MODE_PRIVATE);
        sp.edit().putString(Constant.CURRENT_USERPSD,
                SecretUtil.encrypt_base64(psd, "PLACEHOLDER_SECRET_KEY")).commit();
    }

    /**
     * @param context
     * @return login type
     */
    public static String getCurrentUserType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                Constant.SP_CURRENTUSERINFO, Context.MODE_PRIVATE);
        return sp.getString(Constant.CURRENT_USER_LOGIN_TYPE, null);
    }

    public static void setCurrentUserType(Context context, String loginType) {
        SharedPreferences sp = context.getSharedPreferences(
                Constant.SP_CURRENTUSERINFO, Context.MODE_PRIVATE);
        sp.edit().putString(Constant.CURRENT_USER_LOGIN_TYPE, loginType).commit();
    }

    public static String getCurrentUserToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                Constant.SP_CURRENTUSERINFO, Context.MODE_PRIVATE);
        // A missing token yields an empty string, whereas a missing name or login type yields
        // null.
        return sp.getString(Constant.CURRENT_USERTOKEN, "");
    }

    public static void setFloatWindowShowState(Context context, boolean notShowAgain) {
        SharedPreferences sp = context.getSharedPreferences("gfan_hide_float",
                Context.MODE_PRIVATE);
        sp.edit().putBoolean("gfan_not_show_again", notShowAgain).commit();
    }

    public static boolean getFloatWindowShowState(Context context) {
        SharedPreferences sp = context.getSharedPreferences("gfan_hide_float",
                Context.MODE_PRIVATE);
        // Defaults to false until setFloatWindowShowState stores a value.
        return sp.getBoolean("gfan_not_show_again", false);
    }

    public static void saveCurrentUserInfo(Context context, UserBean user, String psd) {
        // If either argument is null, nothing is written and the previously stored user stays in
        // place.
        if (user == null || psd == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(
                Constant.SP_CURRENTUSERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Clearing first drops every key of the previous user, including the name when the new
        // login type is neither Common nor Quick, since no name is written then.
        editor.clear();

        if (LoginResult.LoginType.Common == user.getLoginType()) {
            editor.putString(Constant.CURRENT_USERNAME, user.getName());
        } else if (LoginResult.LoginType.Quick == user.getLoginType()) {
            // Quick logins store a fixed display name instead of the user's own name.
            editor.putString(Constant.CURRENT_USERNAME, "机锋网友");
        }
        editor.putLong(Constant.CURRENT_USERID, user.getUid());
        editor.putString(Constant.CURRENT_USERPSD,
                SecretUtil.encrypt_base64(psd, "PLACEHOLDER_SECRET_KEY"));
        // Auto-login is switched on for every user saved here.
        editor.putBoolean(Constant.CURRENT_USER_AUTO_LOGIN, true);
        editor.putString(Constant.CURRENT_USERTOKEN, user.getToken());
        editor.putString(Constant.CURRENT_USER_LOGIN_TYPE, user.getLoginType()
                .toString());

        editor.commit();
    }

    /**
     * 保存用户名到登录历史（与LoginActivity相同的{time, psd}格式）。已保存过的密码保留；
     * 否则若该用户就是当前用户则用当前密码，不然保存空密码。
     */
    public static void saveHistoryUserName(Context context, String userName) {
        SharedPreferences sp = context.getSharedPreferences(LoginActivity.SP_USERNAMEHISTORY, Context.MODE_PRIVATE);
        String old = sp.getString(userName, null);
        // An existing history entry keeps its already-encrypted password unchanged. A new one is
        // built only when there is no entry or the entry has no psd.
        String psd = old == null ? null : JSONObject.parseObject(old).getString("psd");
        if (psd == null) {
            // For the user currently logged in, the decrypted current password is re-encrypted
            // with this method's key. Any other user gets an encrypted empty string.
            String current = userName.equals(getCurrentUserName(context)) ? getCurrentUserPsd(context) : null;
            psd = SecretUtil.encrypt_base64(current == null ? "" : current, "sdk_galnovio_201008");
        }
        JSONObject jsonObject = new JSONObject();
        // The timestamp is refreshed on every call, even when the password was kept.
        jsonObject.put("time", System.currentTimeMillis());
        jsonObject.put("psd", psd);
        sp.edit().putString(userName, jsonObject.toJSONString()).commit();
    }

    public static void clearCurrentUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Constant.SP_CURRENTUSERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every current-user key, including token, login type and auto-login.
        editor.clear().commit();
    }
}
