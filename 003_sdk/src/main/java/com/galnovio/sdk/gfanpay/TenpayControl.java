/*
 * Pays through the Tenpay service. pay first checks that the service is installed; if it is not,
 * pay offers to install a bundled APK instead of placing an order. Otherwise pay places the order
 * through PayControl with cno "11". Once the server returns the order, launchApp hands the token
 * and bargainor id to the Tenpay helper. It then turns the helper's message into either a
 * server-side payment check or a failure Result for observers.
 */
package com.galnovio.sdk.gfanpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.util.IOUtil;
import com.galnovio.sdk.util.PathUtil;
import com.tenpay.android.service.TenpayServiceHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TenpayControl extends PayControl {

	private static final int START_ACTIVITY_REQCODE = 200;
	
	public TenpayControl(Activity activity, OrderBean orderBean) {
		super(activity, orderBean);
	}

	@Override
	public void pay() {
		TenpayServiceHelper tenpayHelper = new TenpayServiceHelper(activity);
		if (!tenpayHelper.isTenpayServiceInstalled(9)) {
			// No order is created on this path, so after installing, the user has to start payment
			// again. Cancel only closes the dialog.
			new AlertDialog.Builder(activity).setCancelable(true).setTitle("安装提示")
					.setMessage("为保证您的交易安全，需要您安装财付通安全支付服务，才能进行付款。\n\n点击确定，立即安装。")
					.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// The APK is copied out of assets only when the file is absent, so
								// later taps reuse the copy at PathUtil.TENPAY_APK. Any copy or
								// launch error is reported to observers as a failure.
								if (!IOUtil.exists(PathUtil.TENPAY_APK)) {
									IOUtil.writeFile(PathUtil.TENPAY_APK, activity
											.getAssets().open("gfan_tenpay.apk"));
								}
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(Uri.parse("file://" +
										PathUtil.TENPAY_APK),
										"application/vnd.android.package-archive");
								activity.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
								notifyObservers(new Result(false, "安装财付通安全支付服务失败"));
							}
						}
					}).setNegativeButton("取消", null).create().show();
		} else {
			super.pay("addProductTenpayOrder", "11");
		}
	}

	@Override
	protected void launchApp(JSONObject respJSON) {
		String bargainorId = respJSON.optString("bargainorId");
		String tenpayParam = respJSON.optString("tenpayParam");
		String tokenId = "";
		// The token sits under root.token_id in the parsed tenpayParam. If parsing fails, tokenId
		// stays empty and the payment is still handed to the helper.
		try {
			JSONObject tenpayParamJson = NetResponse.str2json(tenpayParam);
			tokenId = tenpayParamJson.optJSONObject("root").optString("token_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HashMap<String, String> payInfo = new HashMap<String, String>();
		payInfo.put("token_id", tokenId);
		payInfo.put("bargainor_id", bargainorId);
		Handler resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only messages with what 0 are handled. A reply whose JSON can't be parsed leaves
				// statusCode null and falls to the failure branch, so only "0" leads to
				// checkPayResult.
				if (msg.what == 0) {
					String statusCode = null;
					try {
						statusCode = new JSONObject((String) msg.obj).optString("statusCode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if ("0".equals(statusCode)) {
						checkPayResult("queryTenpayOrderIsSuccess", "11");
					} else if ("66200003".equals(statusCode)) {
						// 此状态码不提示失败
					} else {
						notifyObservers(new Result(false, "支付失败"));
					}
				}
			}
		};
		TenpayServiceHelper tenpayHelper = new TenpayServiceHelper(activity);
		tenpayHelper.pay(payInfo, resultHandler, 0);
	}

}
