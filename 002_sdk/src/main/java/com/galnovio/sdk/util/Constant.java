/*
 * Shared constants for the SDK's account flows: phone-number length, verification-code lifetime,
 * the SharedPreferences file and keys that KVUtil uses for the current user, activity result
 * codes, case selectors and verification-code request types. Holds no state; callers compare their
 * values or pass them along.
 */
package com.galnovio.sdk.util;

public class Constant {
	
	/**
	 * Expected digit count of a phone number.
	 */
	public static final int PHONE_NUM_LENGTH = 11;
	
	public static final int CODE_VALID_TIME = 60;	// 验证码有效时间，单位：s	
	
	/**
	 * KVUtil opens this file for every current-user read and write.
	 */
	public static final String SP_CURRENTUSERINFO = "gfan_currentUserInfo"; // 用于存放在SharedPreferences里的当前用户的XML文件
	
	 // 当前用户的SharedPreferences 里的key值
    public static final String CURRENT_USERNAME = "current_user_name";
    public static final String CURRENT_USERID = "current_user_id";
    /**
     * KVUtil stores the password under this key only in encrypted Base64 form.
     */
    public static final String CURRENT_USERPSD = "current_user_psd";
    /**
     * KVUtil reads this key with a default of "" rather than null.
     */
    public static final String CURRENT_USERTOKEN = "current_user_token";
    public static final String CURRENT_USER_AUTO_LOGIN = "current_user_auto_login";
    public static final String CURRENT_USER_LOGIN_TYPE = "current_login_type"; // 当前设备，用户登录类型
    
	public static final int VERIFY_THREAD_ARG1 = 1;
    
    public static final int VERIFY_THREAD_ARG2 = 2;
    
    
    
    
    
    
    /**
     * Each result code in this group must differ from the others; values run 0x02 to 0x04 and then
     * 0x15 to 0x18.
     */
    public static final int RESULT_CODE_PSD_RETRIEVAL = 0x02;	// 取回密码成功
   
    public static final int RESULT_CODE_REGIST_COMMON = 0x03;	// 注册成功
    	
    public static final int RESULT_CODE_REGIST_PHONE = 0x04;	// 注册成功带回用户手机号
    
    public static final int RESULT_CODE_CHANGE_PSD = 0x15;	// 修改密码成功
    
    public static final int RESULT_CODE_BIND_PHONE = 0x16;	// 绑定手机号
    
    public static final int RESULT_CODE_UNBIND_PHONE = 0x17; 	// 解绑定
    
    
    public static final int RESULT_CODE_MODIFY_INFO = 0x18; 	// 完善资料
    
    
    /**
     * Selectors take consecutive values 0 to 5, so a new case needs a value not already used here.
     */
    public static final int CASE_CHANGE_PSD 	= 0;
    public static final int CASE_BIND_MOBILE = 1;
    public static final int CASE_UNBIND_MOBILE = 2;
 public static final int CASE_PERSONAL_TICKETS = 3;
 public static final int CASE_CONSUME_RECORD = 4;
 public static final int CASE_CARD_BOX = 5;
    
    
    /**
     *  以下常量为验证码类型
     */
    public static final int REQUEST_VERIFY_CODE_REGIST = 0x00;
    
    public static final int REQUEST_VERIFY_CODE_PSD_RETRIEVAL = 0x01;
    
    public static final int REQUEST_VERIFY_CODE_UNBIND_MOBILE = 0x02;
    
    public static final int REQUEST_VERIFY_CODE_BIND_MOBILE = 0x03;
    
    public static final int REQUEST_VERIFY_CODE_COMPLETE_INFO = 0x04;
    
    /**
     *  以下常量为注册验证码类型
     */
    public static final int REGISTER_MOBILE_VERIFY_CODE = 0x00;
    
    public static final int REGISTER_EMAIL_VERIFY_CODE = 0x01;
}
