// Stand-in for the Alipay SDK's PayTask (outside code that can't be had here). It opens no app and
// answers unpaid (resultStatus "6001", user cancel) unless a test calls setAnswerPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static volatile boolean answerPaid;

	/** For tests only: true makes payV2 answer paid ("9000"). */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		// Only resultStatus is set; the real payV2 also returns result and memo.
		result.put("resultStatus", answerPaid ? "9000" : "6001");
		return result;
	}
}
