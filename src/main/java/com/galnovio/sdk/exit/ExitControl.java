/*
 * Shows the exit-game ad dialog and reports whether the player chose to leave. The ad's image and
 * click URLs live in static fields shared by every ExitControl. exit fetches them through
 * requestData when either is empty, then passes whatever values are stored at that moment to
 * ExitDialog. Choosing exit destroys the float button, clears both URLs and reports true; any
 * other dismissal reports false.
 */
package com.galnovio.sdk.exit;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.galnovio.sdk.floatview.floatbutton.FloatButton;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCJsonNetRequest;

import org.json.JSONObject;

/**
 * 退出游戏处理类
 */
public class ExitControl {

	private Activity activity;
	private Listener listener;
	private static String clickUrl;
	private static String imageUrl;
	private ExitDialog exitDialog;

	public ExitControl(Activity activity, Listener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * 具体退出游戏逻辑实现
	 */
	public void exit() {

		// The fetched values are written to the static fields from the request callback, so a
		// dialog shown before they arrive uses the current values, which may be empty.
		if (TextUtils.isEmpty(clickUrl) || TextUtils.isEmpty(imageUrl))
			//请求数据
			requestData();
		exitDialog = new ExitDialog(activity);
		exitDialog.setData(imageUrl, clickUrl);
		exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if(listener!=null)
					listener.exit(false);

			}
		});
		exitDialog.getCancelIV().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					exitDialog.dismiss();
				}

			}
		});
		exitDialog.getExitTV().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					try {

						if (FloatButton.getFloatButton() != null) {
							FloatButton.getInstance(activity).destory();
						}
						clickUrl = imageUrl = null;
						exitDialog.dismiss();
						listener.exit(true);
						// Clearing the listener means the dismiss callback, which the dialog
						// delivers after this handler returns, does not also report exit(false)
						// after exit(true).
						listener = null;
					} catch (Exception e) {
						listener.exit(false);
					}
				}
			}
		});
		exitDialog.show();
	}

	/**
	 * 退出游戏load广告图片接口，结果保存在静态变量中
	 */
	public static void requestData() {
		new UCJsonNetRequest()
				.action("exit_game")
				.listener(new NetControl.Listener() {

					@Override
					public void onComplete(NetRequest req, NetResponse resp)
							throws Exception {
						// Only an HTTP 200 reply with code 1 updates the URLs; any other reply
						// keeps the old values.
						if (resp.statusCode == 200) {
							int respCode = resp.respJSON.optInt("code");
							if (respCode == 1) {
								JSONObject jo = resp.respJSON
										.getJSONObject("data");
								clickUrl = jo.optString("click_url");
								imageUrl = jo.optString("image_url");
							}
						}
					}
				}).build().start();

	}

	/**
	 * callback接送监听器
	 */
	public interface Listener {
		/**
		 *
		 * @param success true 表示退出游戏按钮被点击，否则为false
		 */
		public void exit(boolean success);
	}
}
