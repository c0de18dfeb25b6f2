/*
 * Shows the signed-in user's gift-credit balances in three labels. onCreate binds the labels, then
 * calls query_user_profile with the app key and user id. Each entry in the returned gfanCredit
 * array is routed by its appkey: "0" goes to the universal label, "-1" to the activity label, and
 * the current app's key to the app-specific label. Any status other than 200 shows a network-error
 * toast.
 */
package com.galnovio.sdk.uc;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.sdk.HUD.ProgressHUD;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.KVUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGfanTicket extends BaseActivity {

	private TextView tv_universal_ticket;
	private TextView tv_activity_ticket;
	private TextView tv_vectored_ticket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(BaseUtils.get_R_Layout(getApplicationContext(),
				"gfan_my_ticket_activty"));
		initView();
		reqGfanTicket();
	}

	private void initView() {
		tv_universal_ticket = (TextView) findViewById(BaseUtils.get_R_id(
				getApplicationContext(), "tv_universal_ticket"));
		tv_activity_ticket = (TextView) findViewById(BaseUtils.get_R_id(
				getApplicationContext(), "tv_activity_ticket"));
		tv_vectored_ticket = (TextView) findViewById(BaseUtils.get_R_id(
				getApplicationContext(), "tv_vectored_ticket"));
	}

	/**
	 * The HUD shown here is cancelled first thing in the callback, whatever the status.
	 */
	public void reqGfanTicket() {
		ProgressHUD.getInstance(MyGfanTicket.this).show();
		new UCNetRequest()
				.action("query_user_profile")
				.paramKVs("appkey", KVUtil.getAppkey(MyGfanTicket.this),
						"uid", KVUtil.getCurrentUserID(MyGfanTicket.this))
				.listener(new NetControl.Listener() {
					@Override
					public void onComplete(NetRequest req, NetResponse resp)
							throws Exception {
						ProgressHUD.getInstance(MyGfanTicket.this).cancel();
						if (resp.statusCode == 200) {
							int universal_ticket = 0;// 默认通用礼券
							int activity_ticket = 0;// 0活动礼券
							int vectored_ticket = 0;// 对应礼券
							// allowCampaignConsume must equal 1 for the activity credit to count
							// in the local total, but the activity label shows the raw credit
							// either way.
							boolean isUsableActivityTicket = resp.respJSON
									.optJSONObject("response").optInt(
											"allowCampaignConsume") == 1 ? true
									: false;
							JSONArray gfanTicketArray = resp.respJSON
									.optJSONObject("response")
									.optJSONObject("gfanCredits")
									.optJSONArray("gfanCredit");
							// Entries with any other appkey are skipped. A later entry with the
							// same key overwrites an earlier one, and a label with no matching
							// entry keeps its layout text.
							for (int i = 0; i < gfanTicketArray.length(); i++) {
								JSONObject ticketObj = gfanTicketArray
										.optJSONObject(i);
								String appKey = ticketObj.optString("appkey");
								// An entry without a credit field counts as 0.
								int ticket = ticketObj.optInt("credit", 0);
								if (TextUtils.equals("0", appKey)) {
									universal_ticket = ticket;
									tv_universal_ticket.setText(ticket + "");
								} else if (TextUtils.equals("-1", appKey)) {
									activity_ticket = isUsableActivityTicket ? ticket
											: 0;
									tv_activity_ticket.setText(ticket + "");
								} else if (TextUtils.equals(
										KVUtil.getAppkey(MyGfanTicket.this),
										appKey)) {
									vectored_ticket = ticket;
									tv_vectored_ticket.setText(ticket + "");
								}
							}

						} else {
							// Every non-200 status gets the same generic network-error toast, with
							// no status code shown.
							Toast.makeText(MyGfanTicket.this, "网络异常，请重试！",
									Toast.LENGTH_LONG).show();
						}
					}
				}).build().start();
	}

}
