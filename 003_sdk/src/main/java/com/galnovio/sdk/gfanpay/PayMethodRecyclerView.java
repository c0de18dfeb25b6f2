/*
 * Shows a horizontal row of payment-method icons built from a server reply. The constructor calls
 * init, which gives the adapter an empty list and at once requests the enabled channels. On reply,
 * each channel number is mapped to a PayMethod and added to that same list, and the adapter is
 * told to redraw. A tap on an icon comes back through the adapter's click callback and is passed
 * on as a PayMethod to the listener from setListener.
 */
package com.galnovio.sdk.gfanpay;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.Toast;

import com.galnovio.sdk.HUD.ProgressHUD;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.pay.PayNetRequest;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.SecretUtil;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayMethodRecyclerView extends RecyclerView implements PayMethodRecyclerAdapter.ItemOnClickListener {
	
	/**
	 * Each constant pairs a drawable name, looked up by name when the icon is bound, with the
	 * number the server uses for that channel in its "channels" array.
	 */
	enum PayMethod {
		Alipay("gfan_charge_icon1", 1),
		WeChat("gfan_charge_icon2", 8),
		UnionPay("gfan_charge_icon3", 4),
		Tenpay("gfan_charge_icon4", 6),
		PhoneCardPay("gfan_charge_icon5", 3);

		private String iconRes;
		private int serverIndex;
		private Context context;

		PayMethod(String iconRes, int serverIndex) {
			this.iconRes = iconRes;
			this.serverIndex = serverIndex;
		}

		public int getIconRes(Context context) {
			return BaseUtils.get_R_Drawable(context, iconRes);
		}
		
		public int getServerIndex() {
			return serverIndex;
		}
	}
	
	private PayMethodRecyclerAdapter adapter;
	private List<PayMethod> payMethodList;
	private PayMethodSelectedListener listener;
	
	public PayMethodRecyclerView(Context context) {
		this(context, null);
	}
	
	public PayMethodRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Runs from the constructor, so every new view starts a network request. The list given to the
	 * adapter is the one the reply later fills, which is why notifyDataSetChanged alone is enough
	 * to show it.
	 */
	public void init() {
		setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		adapter = new PayMethodRecyclerAdapter(getContext());
		adapter.setPayMethodList(payMethodList = new ArrayList<>());
		adapter.setItemOnClickListener(this);
		setAdapter(adapter);
		reqPayMethod();
	}
	
	private void reqPayMethod() {
		String action = "getRechargeChannels";
		String cno = "06";
		JSONObject dataJSON = NetRequest.buildJSONParam("action", action, "version", "4.3");
		String data = SecretUtil.encrypt_base64(dataJSON.toString(), "YOUR_SECRET_KEY");
		// Signed with the MD5 hex of "action=getRechargeChannels&data=<encrypted data>&cno=06"
		// with the key string appended, the same scheme PayControl uses.
		String sign = "action=" + action + "&data=" + data + "&cno=" + cno + "YOUR_SECRET_KEY";
		ProgressHUD.getInstance(getContext()).show();
		new PayNetRequest().action("servlet/businessProcess.do").paramKVs(
				"action", action,
				"data", data,
				"cno", cno,
				"sign", new String(Hex.encodeHex(DigestUtils.md5(sign))))
				.listener(new NetControl.Listener() {
					@Override
					public void onComplete(NetRequest req, NetResponse resp) throws Exception {
						ProgressHUD.getInstance(getContext()).cancel();
						if (resp.statusCode == 200) {
							int resultCode = resp.respJSON.optInt("resultCode");
							if (resultCode == 1) {
								JSONArray serverIndexArray = resp.respJSON.optJSONArray("channels");
								// The outer loop follows server order, so channels [8, 1] give
								// WeChat then Alipay. Numbers matching no constant are dropped,
								// and a repeated number adds its method twice.
								for (int i = 0; i < serverIndexArray.length(); i++) {
									for (PayMethod payMethod : PayMethod.values()) {
										if (serverIndexArray.optInt(i) ==
												payMethod.getServerIndex())
											payMethodList.add(payMethod);
									}
								}
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getContext(),"获取支付信息失败，请重试！", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getContext(),"网络异常，请重试！", Toast.LENGTH_LONG).show();
						}
					}
				})
				.build().start();
	}
	
	@Override
	public void OnItemCLick(PayMethodRecyclerAdapter.ViewHolder viewHolder) {
		// The holder's position indexes payMethodList, the list the adapter draws from, so the
		// tapped icon maps to the right method. setListener must have been called before any tap.
		listener.onSelected(payMethodList.get(viewHolder.getPosition()));
	}
	
	public void setListener(PayMethodSelectedListener listener) {
		this.listener = listener;
	}
	
	interface PayMethodSelectedListener {
		public void onSelected(PayMethod payMethod);
	}
	
}
