/*
 * Places the order with cno "14" and starts the IpaynowPlugin with the server's wechatParam. The
 * plugin's activity result is then mapped to a payment check or a failure.
 */
package com.galnovio.sdk.gfanpay;

import android.app.Activity;
import android.content.Intent;

import com.ipaynow.plugin.api.IpaynowPlugin;

import org.json.JSONObject;

public class WeChatControl extends PayControl {

	public WeChatControl(Activity activity, OrderBean orderBean) {
		super(activity, orderBean);
	}

	@Override
	public void pay() {
		super.pay("addProductWechatOrder", "14");
	}

	@Override
	protected void launchApp(JSONObject respJSON) {
		String payInfo = respJSON.optString("wechatParam");
		IpaynowPlugin.pay(activity, payInfo);
	}
	
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with result code 1 is handled. respCode "00" starts the check, "02"
		// is left silent, and any other code reports failure.
		if (requestCode == 0 && resultCode == 1)
		{
			String respCode = data.getExtras().getString("respCode");
			if (respCode.equals("00"))
			{
				checkPayResult("queryAlipayOrderIsSuccess", "14");
			}
			else if (!respCode.equals("02"))
			{
				notifyObservers(new Result(false, "支付失败"));
			}
		}
	}

}
