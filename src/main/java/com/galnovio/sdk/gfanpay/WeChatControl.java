/*
 * Runs the WeChat payment flow on top of PayControl. pay starts the order through the parent with
 * this class's action name. launchApp takes wechatParam from the order reply and hands it to
 * WechatPayPlugin, with the activity as the result receiver. onResult reads the plugin's result
 * extras: with no userConfirmListener set, success triggers a server-side order check and failure
 * shows a toast; with one set, every outcome is reported to it instead.
 */
package com.galnovio.sdk.gfanpay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;

import org.json.JSONObject;

public class WeChatControl extends PayControl {
	public WeChatControl(Activity activity, OrderBean orderBean) {
		super(activity, orderBean);
	}

	@Override
	public void pay() {
		super.pay("addProductWechatOrder", "14", "");
	}

	@Override
	protected void launchApp(JSONObject respJSON) {
		// optString gives an empty string when wechatParam is missing, and that empty value is
		// still passed on to the plugin.
		String payInfo = respJSON.optString("wechatParam");
		Log.e("ls", "payInfo==" + payInfo);
		launchApp(payInfo);
	}

	@Override
	protected void launchApp(String payInfo) {
		WechatPayPlugin.getInstance().init(activity)
				.setCallResultActivity(activity).pay(payInfo);
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		// Only requestCode 0 together with resultCode 1 is handled; every other combination is
		// ignored.
		if (requestCode == 0 && resultCode == 1) {
			String respCode = data.getExtras().getString("respCode");
			String errorCode = data.getExtras().getString("errorCode");
			String errorMsg = data.getExtras().getString("respMsg");
			StringBuilder failureText = new StringBuilder();
			if (respCode.equals("00")) {// 支付成功
				if (userConfirmListener == null) {
					// The success check reuses the code "14" that pay sends.
					checkPayResult(
							"queryAlipayOrderIsSuccess",
							"14");
				} else {
					userConfirmListener.onUserConfirm(true, PayMethodRecyclerView.PayMethod.WeChatNow);
				}
			} else if (respCode.equals("02")) {// 用户主动选择取消支付
				if (userConfirmListener != null) {
					userConfirmListener.onUserConfirm(false, PayMethodRecyclerView.PayMethod.WeChatNow);
				}
			} else {// 支付失败
				if (userConfirmListener == null) {
					failureText.append("交易状态:失败").append("\n").append("错误码:")
							.append(errorCode).append("原因:" + errorMsg);
					Toast.makeText(activity, "onIpaynowTransResult:" + failureText,Toast.LENGTH_LONG).show();
				} else {
					userConfirmListener.onUserConfirm(false, PayMethodRecyclerView.PayMethod.WeChatNow);
				}
			}
		}
	}
}
