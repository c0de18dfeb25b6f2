/*
 * Base for the payment flows, and an Observable that reports each outcome as a Result. A
 * subclass's pay calls pay(action, cno), which posts the encrypted order data. On resultCode 1 it
 * stores the returned orderNo in orderBean and calls the subclass's launchApp. The subclass later
 * calls checkPayResult, which queries that stored orderNo and, once confirmed, runs ConsumeControl
 * before reporting success. checkPayResult therefore only works after pay has stored an order id.
 */
package com.galnovio.sdk.gfanpay;

import android.app.Activity;
import android.content.Intent;

import com.galnovio.sdk.HUD.ProgressHUD;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.pay.PayNetRequest;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.SecretUtil;
import com.galnovio.sdk.util.Util;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.util.Observable;

import org.json.JSONObject;

public abstract class PayControl extends Observable {

	protected Activity activity;
	protected OrderBean orderBean;
	protected UserConfirmListener userConfirmListener;
	
	public PayControl(Activity activity, OrderBean orderBean) {
		this.activity = activity;
		this.orderBean = orderBean;
	}

	protected abstract void pay();

	protected void pay(String action, String cno) {
		// did joins the simulated IMEI and the MAC address with "&", and money is the last charge
		// amount held in orderBean.
		JSONObject dataJSON = NetRequest.buildJSONParam(
				"uid", KVUtil.getCurrentUserID(activity), 
				"did", Util.getSimulationIMEI() + "&" + Util.getMAC(activity),
				"money", orderBean.getLastChargeRMB(), 
				"productSign", KVUtil.getAppkey(activity),
				"productName", orderBean.getProductName(),
				"productDesc", orderBean.getProductDesc(),
				"sdkPublishChannelNo", KVUtil.getCPID(activity),
				"sdkVersion", "4.3");
		String data = SecretUtil.encrypt_base64(dataJSON.toString(), "YOUR_SECRET_KEY");
		// Sign input is "action=<action>&data=<base64>&cno=<cno>" with the key string appended,
		// e.g. "action=addProductWechatOrder&data=...&cno=14". Its MD5 is sent as lowercase hex.
		String sign = "action=" + action + "&data=" + data + "&cno=" + cno + "YOUR_SECRET_KEY";
		ProgressHUD.getInstance(activity).show();
		new PayNetRequest().action("servlet/businessProcess.do").paramKVs(
				"action", action, 
				"data", data, 
				"cno", cno, 
				"sign", new String(Hex.encodeHex(DigestUtils.md5(sign))))
				.listener(new NetControl.Listener() {
					@Override
					public void onComplete(NetRequest req, NetResponse resp)
							throws Exception {
						// The HUD shown before the request is dismissed first, so it closes on
						// every outcome.
						ProgressHUD.getInstance(activity).cancel();
						if (resp.statusCode == 200) {
							int resultCode = resp.respJSON.optInt("resultCode");
							if (resultCode == 1) {
								orderBean.setPayOrderId(resp.respJSON.optString("orderNo"));
								launchApp(resp.respJSON);
							} else {
								errorToast();
							}
						} else {
							errorToast();
						}
					}
					
					// Shows no toast itself; it notifies observers with a failure Result carrying
					// the retry prompt.
					public void errorToast() {
						notifyObservers(
								new Result(false, "获取支付订单失败，请重试！"));
					}
					
				})
				.build().start();
	}

	/** The third argument is not used. */
	protected void pay(String action, String cno, String third) {
		pay(action, cno);
	}

	protected abstract void launchApp(JSONObject respJSON);

	/**
	 * Empty default. Only the JSONObject overload is abstract, and it is the one pay calls.
	 */
	protected void launchApp(String payInfo) {
	}
	
	/**
	 * Does nothing by default; UnionPayControl and WeChatControl override it to read their
	 * plugin's result.
	 */
	protected void onResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	protected void checkPayResult(String action, String cno) {
		JSONObject dataJSON = NetRequest.buildJSONParam("orderNo", orderBean.getPayOrderId());
		String data = SecretUtil.encrypt_base64(dataJSON.toString(), "YOUR_SECRET_KEY");
		String sign = "action=" + action + "&data=" + data + "&cno=" + cno + "YOUR_SECRET_KEY";
		ProgressHUD.getInstance(activity).show();
		new PayNetRequest().action("servlet/businessProcess.do").paramKVs(
				"action", action, 
				"data", data, 
				"cno", cno, 
				"sign", new String(Hex.encodeHex(DigestUtils.md5(sign))))
				.listener(new NetControl.Listener() {
					@Override
					public void onComplete(NetRequest req, NetResponse resp)
							throws Exception {
						ProgressHUD.getInstance(activity).cancel();
						if (resp.statusCode == 200) {
							int resultCode = resp.respJSON.optInt("resultCode");
							if (resultCode == 1) {
								// A server-confirmed payment is followed by the consume step, and
								// observers get success only if that step also succeeds. A
								// resultCode other than 1 is appended to the failure prompt.
								new ConsumeControl(activity, orderBean, new ConsumeControl.Listener() {
									
									@Override
									public void onComplete(boolean isSuccess) {
										if (isSuccess) {
											notifyObservers(new Result(true, ""));
										} else {
											notifyObservers(
													new Result(false, "购买失败，请重试！"));
										}
									}
								}).consume();
							} else {
								notifyObservers(new Result(false, "支付失败，请重试！错误码：" + resultCode));
							}
						} else {
							notifyObservers(
									new Result(false, "网络异常，请重试！"));
						}
					}
				})
				.build().start();
	}
	
	public interface UserConfirmListener {
		void onUserConfirm(boolean confirmed, PayMethodRecyclerView.PayMethod method);
	}

	protected class Result {
		public boolean isSuccess;
		public String errorPrompt;
		public Result(boolean isSuccess, String errorPrompt) {
			this.isSuccess = isSuccess;
			this.errorPrompt = errorPrompt;
		}
	}
	
	/**
	 * java.util.Observable delivers nothing unless the changed flag is set, so every notification
	 * sets it first. Without this, no observer would receive any Result.
	 */
	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}
}
