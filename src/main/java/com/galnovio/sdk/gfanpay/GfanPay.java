/*
 * Entry point for paying in tickets: the constructor builds the OrderBean and registers on
 * EventBus, and pay() fetches the user's ticket balances. It then opens ConsumeActivity if they
 * cover the price, or ChargeActivity if more tickets must be bought. Whichever screen ends the
 * flow posts a GfanPayResult, which onEventMainThread receives, stamps with the caller's tag and
 * passes to the Listener after unregistering. The instance therefore stays registered until a
 * result arrives or the profile request fails.
 */
package com.galnovio.sdk.gfanpay;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnovio.sdk.HUD.ProgressHUD;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.util.KVUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class GfanPay {

    private Context context;
    private Listener listener;
    /**
     * Opaque value from the caller, copied into the result so the caller can match it to this
     * payment.
     */
    private Object tag;
    private OrderBean orderBean;

    public GfanPay(Context context, String orderId, int payGfanTicket, String productName, String productDesc, Object tag, Listener listener) {
        this.context = context;
        this.listener = listener;
        this.tag = tag;
        orderBean = new OrderBean();
        // With no orderId given, one is made from the current time in milliseconds followed by the
        // user's token.
        orderBean.setOrderId(orderId != null ? orderId : (String.valueOf(new Date().getTime()) + KVUtil.getCurrentUserToken(context)));
        orderBean.setPayGfanTicket(payGfanTicket);
        orderBean.setProductName(productName);
        orderBean.setProductDesc(productDesc);

        EventBus.getDefault().register(this);
    }

    public void pay() {
        ProgressHUD.getInstance(context).show();
        new UCNetRequest().action("query_user_profile")
                .paramKVs("appkey", KVUtil.getAppkey(context), "uid", KVUtil.getCurrentUserID(context))
                .listener(new NetControl.Listener() {
                    @Override
                    public void onComplete(NetRequest mNetRequest, NetResponse mNetResponse) throws Exception {
                        ProgressHUD.getInstance(context).cancel();
                        if (mNetResponse.statusCode == 200) {
                            // Activity tickets count only when allowCampaignConsume is 1;
                            // otherwise they are stored as 0 below.
                            boolean isUsableActivityTicket =
                                    mNetResponse.respJSON.optJSONObject("response").optInt("allowCampaignConsume") == 1;
                            JSONArray gfanTicketArray = mNetResponse.respJSON
                                    .optJSONObject("response").optJSONObject("gfanCredits").optJSONArray("gfanCredit");
                            for (int i = 0; i < gfanTicketArray.length(); i++) {
                                JSONObject ticketObj = gfanTicketArray.optJSONObject(i);
                                String appKey = ticketObj.optString("appkey");
                                int ticket = ticketObj.optInt("credit", 0);
                                // An appkey of 0 marks general tickets, -1 activity tickets and
                                // this app's own key specified tickets; other entries are ignored,
                                // and a repeated kind keeps the last value.
                                if (TextUtils.equals("0", appKey)) {
                                    orderBean.setGeneralTicket(ticket);
                                } else if (TextUtils.equals("-1", appKey)) {
                                    orderBean.setActivityTicket(isUsableActivityTicket ? ticket : 0);
                                } else if (TextUtils.equals(KVUtil.getAppkey(context), appKey)) {
                                    orderBean.setSpecifiedTicket(ticket);
                                }
                            }
                            orderBean.setUsableTicket(
                                    orderBean.getGeneralTicket() + orderBean.getActivityTicket() + orderBean.getSpecifiedTicket());

                            // Example: a price of 125 tickets with 40 usable leaves 85, which
                            // rounds up to 9 RMB and so buys 90 tickets; a shortfall of 0 or less
                            // goes straight to consuming.
                            int minChargeGfanTicket = orderBean.getPayGfanTicket() - orderBean.getUsableTicket();
                            if (minChargeGfanTicket > 0) {
                                orderBean.setChargeRMB((int) Math.ceil(minChargeGfanTicket / 10.F));
                                orderBean.setChargeGfanTicket(orderBean.getChargeRMB() * 10);
                                ChargeActivity.startThis(context, orderBean);
                            } else {
                                ConsumeActivity.startThis(context, orderBean);
                            }
                        } else {
                            // No screen opens on failure, so no result event will come;
                            // unregistering here ends the flow without calling the Listener.
                            EventBus.getDefault().unregister(GfanPay.this);
                            Toast.makeText(context, "网络异常，请重试！", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .build()
                .start();
    }

    /**
     * Called by EventBus on the main thread for each posted GfanPayResult; unregistering first
     * makes it handle only the first result.
     */
    public void onEventMainThread(GfanPayResult result) {
        EventBus.getDefault().unregister(this);
        if (listener != null) {
            result.setTag(tag);
            listener.onComplete(result);
        }
    }

    public interface Listener {
        void onComplete(GfanPayResult result);
    }
}
