/*
 * Runs one blocking PayTask.payV2 call on a new thread and reports the outcome as one of three
 * StatusCode values to the Listener on the main thread.
 */
package com.galnovio.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付封装：payV2 是阻塞调用，在子线程执行，结果回到主线程。
 */
public class Alipay {

	private Activity activity;
	private String payInfo;
	private Listener listener;

	public Alipay(Activity activity, String payInfo, Listener listener) {
		this.activity = activity;
		this.payInfo = payInfo;
		this.listener = listener;
	}

	public void pay() {
		// The handler is bound to the main looper whatever thread calls pay, so onComplete always
		// runs on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> result = new PayTask(activity).payV2(payInfo, true);
				String resultStatus = result.get("resultStatus");
				// Only "9000" gives Confirm and only "6001" gives UserBreak; any other value,
				// including a missing key (null), gives Fail.
				final StatusCode status = "9000".equals(resultStatus) ? StatusCode.Confirm
						: "6001".equals(resultStatus) ? StatusCode.UserBreak : StatusCode.Fail;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(status);
					}
				});
			}
		}).start();
	}

	public interface Listener {
		void onComplete(StatusCode status);
	}

	public enum StatusCode {
		Confirm, Fail, UserBreak
	}
}
