/*
 * Static entry points for the host game. init, login and pay each build a fresh control object
 * from the given context and listener and start it at once, so nothing is kept between calls here.
 * The floating button is the one shared piece: show and hide both go through
 * FloatView.getInstance, and destroy drops that instance through FloatView.destroyInstance.
 */
package com.galnovio.sdk;

import android.content.Context;

import com.galnovio.sdk.floatview.FloatView;
import com.galnovio.sdk.gfanpay.GfanPay;
import com.galnovio.sdk.init.InitControl;
import com.galnovio.sdk.uc.LoginControl;

public class Gfan {
	
	/**
	 * 初始化
	 */
	public static void init(Context context, InitControl.Listener listener) {
		new InitControl(context, listener).init();
	}
	
	/**
	 * 登录
	 */
	public static void login(Context context, LoginControl.Listener listener) {
		new LoginControl(context, listener).login();
	}
	
	/**
	 * 显示浮动按钮
	 */
	public static void showFloatView(Context context) {
		FloatView.getInstance(context).show();
	}

	/**
	 * 隐藏浮动按钮
	 */
	public static void hideFloatView(Context context) {
		FloatView.getInstance(context).hide();
	}
	
	/**
	 * 支付
	 */
	public static void pay(Context context, String orderId, int payGfanTicket, String productName,
			String productDesc, Object tag, GfanPay.Listener listener) {
		new GfanPay(context, orderId, payGfanTicket, productName, productDesc, tag, listener).pay();
	}
	
	/**
	 * 释放Float存在的资源
	 */
	public static void destroy(Context context) {
		FloatView.destroyInstance();
	}

}
