package com.galnovio.sdk;

import android.app.Activity;
import android.content.Context;

import com.galnovio.sdk.exit.ExitControl;
import com.galnovio.sdk.floatview.floatbutton.FloatButton;
import com.galnovio.sdk.gfanpay.GfanPay;
import com.galnovio.sdk.init.InitControl;
import com.galnovio.sdk.uc.LoginControl;
import com.galnovio.sdk.uc.logout.LogoutControl;

/**
 * 用户操作接口
 */
public class Gfan {

	/**
	 * 初始化接口
	 * @param activity 调用者Activity
	 * @param listener callback方法监听，请查阅InitControl.Listener
	 */
	public static void init(Activity activity, InitControl.Listener listener) {
		// A new InitControl is built on every call, so no state is kept here between init calls.
		new InitControl(activity, listener).init();
	}

	/**
	 * 登录接口
	 * @param activity 调用者Activity
	 * @param listener callback方法监听，请查阅LoginControl.Listener
	 */
	public static void login(Activity activity, LoginControl.Listener listener) {
		new LoginControl(activity, listener).login();
	}

	/**
	 * 注销接口
	 * @param activity
	 * @param listener
	 */
	public static void logout(Activity activity, LogoutControl.Listener listener) {
		new LogoutControl(activity, listener).logout();
	}

	/**
	 * 展示浮动按钮
	 * @param activity
	 */
	public static void showFloatView(Activity activity) {
		FloatButton.getInstance(activity).show();
	}

	/**
	 * 隐藏浮动按钮
	 * @param activity
	 */
	public static void hideFloatView(Activity activity) {
		FloatButton.getInstance(activity).hide();
	}

	/**
	 * 支付接口
	 *
	 * @param context
	 *            ，activity传递
	 * @param orderID
	 *            ，游戏生成的订单号
	 * @param priceGfan
	 *            ，购买金额（以G符为单位）
	 * @param prodName
	 *            ，商品名称
	 * @param prodDesc
	 *            ，购买描述
	 * @param prod
	 *            ，商品相关参数
	 * @param listener  支付状态监听 请查看GfanPay.Listener
	 */
	public static void pay(Context context, String orderID, int priceGfan,
			String prodName, String prodDesc, Object prod,
			GfanPay.Listener listener) {
		new GfanPay(context, orderID, priceGfan, prodName, prodDesc, prod,
				listener).pay();
	}

	/**
	 * 退出游戏
	 * @param activity
	 * @param listener  请查看ExitControl.Listener
	 */
	public static void exit(Activity activity, ExitControl.Listener listener) {
		// ExitControl is rebuilt per call, but its ad URLs are static, so data fetched by one exit
		// call is reused by the next.
		new ExitControl(activity, listener).exit();
	}

	/**
	 * 销毁悬浮按钮
	 * @param activity
	 */
	private static void destroy(Activity activity) {
		// getFloatButton is checked first, so getInstance is reached only when a button already
		// exists.
		if (FloatButton.getFloatButton() != null) {
			FloatButton.getInstance(activity).destory();
		}
	}
}
