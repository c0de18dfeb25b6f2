// Stand-in for the IPayNow WeChat pay plugin (outside code that can't be had here). It opens no app
// and answers unpaid (respCode "02", user cancelled) unless a test calls setAnswerPaid(true).
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class WechatPayPlugin {

	private static WechatPayPlugin instance;
	private static volatile boolean answerPaid;
	private Activity resultActivity;

	/** For tests only: true makes pay answer paid ("00"). */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public static synchronized WechatPayPlugin getInstance() {
		if (instance == null) {
			instance = new WechatPayPlugin();
		}
		return instance;
	}

	public WechatPayPlugin init(Activity activity) {
		return this;
	}

	public WechatPayPlugin setCallResultActivity(Activity activity) {
		resultActivity = activity;
		return this;
	}

	/** Delivers the answer to the call-result activity's onActivityResult(0, 1, data) on the main thread. */
	public void pay(String payInfo) {
		// payInfo is never read here, so every call gets the same answer; the real plugin pays the
		// order that payInfo describes.
		final Activity activity = resultActivity;
		final Intent data = new Intent();
		data.putExtra("respCode", answerPaid ? "00" : "02");
		data.putExtra("errorCode", "");
		data.putExtra("respMsg", answerPaid ? "支付成功" : "用户取消");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult",
							int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, 0, 1, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
