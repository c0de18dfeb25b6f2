/*
 * Reads the app key and CPID from manifest meta-data and keeps current-user fields in the
 * SharedPreferences file named by Constant.SP_CURRENTUSERINFO. The password is encrypted before it
 * is written and decrypted after it is read, both through SecretUtil with the same key argument. A
 * separate file holds the float-window flag. No state lives in the class: each call opens its
 * preferences anew and writes with commit().
 */
package com.galnovio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class KVUtil {
	/** sdk version */
	public static final String VERSION = "4.3";
	/**
	 * Manifest meta-data names passed to Util.getMetaData.
	 */
	private final static String APPKEY = "gfan_pay_appkey";
	private final static String CPID = "gfan_cpid";

	public static String getAppkey(Context context){
		return Util.getMetaData(context, APPKEY);
	}
	
	public static String getCPID(Context context){
		return Util.getMetaData(context, CPID);
	}
	
	/**
	 * Returns null when no name has been stored.
	 */
	public static String getCurrentUserName(Context context){
	    SharedPreferences sp = context.getSharedPreferences(Constant.SP_CURRENTUSERINFO, Context.MODE_PRIVATE);
	    return sp.getString(Constant.CURRENT_USERNAME, null);
	}
	
	public static void setCurrentUserName(Context context, String userName){
	    SharedPreferences sp = context.getSharedPreferences(Constant.SP_CURRENTUSERINFO, Context.MODE_PRIVATE);
	    // commit() writes synchronously, so the value is stored before the method returns.
	    sp.edit().putString(Constant.CURRENT_USERNAME, userName).commit();
	}
	
	public static long getCurrentUserID(Context context){
	    SharedPreferences sp = context.getSharedPreferences(Constant.SP_CURRENTUSERINFO, Context.MODE_PRIVATE);
	    // Returns 0 when no ID has been stored.
	    return sp.getLong(Constant.CURRENT_USERID, 0);
	}
	
	public static String getCurrentUserPsd(Context context){
	    SharedPreferences sp = context.getSharedPreferences(Constant.SP_CURRENTUSERINFO, Context.MODE_PRIVATE);
	    String encryptedPsd = sp.getString(Constant.CURRENT_USERPSD, null);
	    // A null value means no password is saved, so decryption is skipped and null is returned.
	    if(encryptedPsd != null){
	        // Must use the same key argument as setCurrentUserPsd, or the stored value will not
	        // decrypt back to the original password.
	        encryptedPsd = SecretUtil.dencrypt_base64(encryptedPsd, "SECRET_KEY_PLACEHOLDER");
	    }
	    return encryptedPsd;
	}
	
	public static void setCurrentUserPsd(Context context, String psd){
	    SharedPreferences sp = context.getSharedPreferences(Constant.SP_CURRENTUSERINFO, Context.MODE_PRIVATE);
	    // Encrypts first, so the raw password never reaches the preferences file.
	    sp.edit().putString(Constant.CURRENT_USERPSD, SecretUtil.encrypt_base64(psd, "SECRET_KEY_PLACEHOLDER")).commit();
	}
	
	public static String getCurrentUserType(Context context){
	    SharedPreferences sp = context.getSharedPreferences(Constant.SP_CURRENTUSERINFO, Context.MODE_PRIVATE);
	    return sp.getString(Constant.CURRENT_USER_LOGIN_TYPE, null);
	}
	
	public static String getCurrentUserToken(Context context){
	    SharedPreferences sp = context.getSharedPreferences(Constant.SP_CURRENTUSERINFO, Context.MODE_PRIVATE);
	    return sp.getString(Constant.CURRENT_USERTOKEN, "");
	}
	
	public static void setFloatWindowShowState(Context context, boolean isClosed){
	    // Kept in its own file, apart from the current-user data.
	    SharedPreferences prefs = context.getSharedPreferences("gfan_hide_float", Context.MODE_PRIVATE);
	    // true means "don't show again"; getFloatWindowShowState returns false until this has been
	    // called.
	    prefs.edit().putBoolean("gfan_not_show_again", isClosed).commit();
	}
	
	public static boolean getFloatWindowShowState(Context context){
	    SharedPreferences prefs = context.getSharedPreferences("gfan_hide_float", Context.MODE_PRIVATE);
	    return prefs.getBoolean("gfan_not_show_again", false);
	}
}
