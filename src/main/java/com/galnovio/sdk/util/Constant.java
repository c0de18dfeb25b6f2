/*
 * Shared constants for the user-center flows. They cover the preference file and key names under
 * which KVUtil keeps the current user, result codes telling a screen which flow finished, request
 * codes selecting which verification code to ask for, and a pattern for validating names.
 */
package com.galnovio.sdk.util;

public class Constant {

    public static final int CODE_VALID_TIME = 60; // 验证码失效时间
    public static final int PHONE_NUM_LENGTH = 11;
    public static final int VERIFY_THREAD_ARG1 = 1;
    public static final int VERIFY_THREAD_ARG2 = 2;

    /**
     * Preference file holding every CURRENT_* key below. KVUtil.clearCurrentUserInfo empties it in
     * one step.
     */
    public static final String SP_CURRENTUSERINFO = "gfan_currentUserInfo";
    public static final String CURRENT_USERNAME = "current_user_name";
    public static final String CURRENT_USERID = "current_user_id";
    public static final String CURRENT_USERPSD = "current_user_psd"; // 这是存在内存区的加密后的值，使用过程需要进行解密
    public static final String CURRENT_USERTOKEN = "current_user_token";
    public static final String CURRENT_USER_AUTO_LOGIN = "current_user_auto_login";
    public static final String CURRENT_USER_LOGIN_TYPE = "current_login_type";

    /**
     * Codes 2–4 cover account creation and recovery, and 21–24 cover changes to an existing
     * account, so the two groups never overlap.
     */
    public static final int RESULT_CODE_PSD_RETRIEVAL = 2;
    public static final int RESULT_CODE_REGIST_COMMON = 3;
    public static final int RESULT_CODE_REGIST_PHONE = 4;

    public static final int RESULT_CODE_CHANGE_PSD = 21;
    public static final int RESULT_CODE_BIND_PHONE = 22;
    public static final int RESULT_CODE_UNBIND_PHONE = 23;
    public static final int RESULT_CODE_MODIFY_INFO = 24;

    public static final int CASE_CHANGE_PSD = 0;
    public static final int CASE_BIND_MOBILE = 1;
    public static final int CASE_UNBIND_MOBILE = 2;
    public static final int CASE_PERSONAL_TICKETS = 3;
    public static final int CASE_CONSUME_RECORD = 4;
    public static final int CASE_CARD_BOX = 5;

    // 改密绑定用
    // 注册
    public static final int REQUEST_VERIFY_CODE_REGIST = 0;
    // 找回密码
    public static final int REQUEST_VERIFY_CODE_PSD_RETRIEVAL = 1;
    // 解绑手机
    public static final int REQUEST_VERIFY_CODE_UNBIND_MOBILE = 2;
    // 绑定手机
    public static final int REQUEST_VERIFY_CODE_BIND_MOBILE = 3;
    // 完善信息
    public static final int REQUEST_VERIFY_CODE_COMPLETE_INFO = 4;
    // 注册-验证码类型-手机
    public static final int REGISTER_MOBILE_VERIFY_CODE = 0;
    // 注册-验证码类型-邮箱
    public static final int REGISTER_EMAIL_VERIFY_CODE = 1;
    /**
     * Matches two to fifteen CJK ideographs in the range U+4E00–U+9FA5. A single middle dot may
     * come before any ideograph after the first, so a dot can never lead, trail or appear twice in
     * a row.
     */
    public static final String nameRegular = "^[\\u4e00-\\u9fa5](·?[\\u4e00-\\u9fa5]){1,14}$";
}
