/*
 * Pays through the UnionPay plugin. The order is placed with cno "08", and the plugin is started
 * with the server's unionpayParam. The activity result it returns decides between a server-side
 * payment check and a failure Result.
 */
package com.galnovio.sdk.gfanpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;

public class UnionPayControl extends PayControl {

	public UnionPayControl(Activity activity, OrderBean orderBean) {
		super(activity, orderBean);
	}

	@Override
	public void pay() {
		super.pay("addProductUnionpayOrder", "08");
	}

	@Override
	protected void launchApp(JSONObject respJSON) {
		String payInfo = respJSON.optString("unionpayParam");
		UPPayAssistEx.startPay(activity, null, null, payInfo, "00");
	}
	
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10 with RESULT_OK is handled. A missing Intent counts as failure, and
		// pay_result values other than success, fail or cancel are ignored.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			if (data == null) {
				notifyObservers(new Result(false, "支付失败"));
				return;
			}
			String payResult = data.getExtras().getString("pay_result");
			if (payResult.equalsIgnoreCase("success")) {
				checkPayResult("queryUnionpayOrderIsSuccess", "08");
			} else if (payResult.equalsIgnoreCase("fail")) {
				notifyObservers(new Result(false, "支付失败"));
			} else if (payResult.equalsIgnoreCase("cancel")) {
				// 用户取消
			}
		}
	}

}
