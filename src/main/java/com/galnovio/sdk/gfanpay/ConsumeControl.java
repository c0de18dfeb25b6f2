/*
 * Pays an order out of the user's ticket balance: consume() sends the sdkPay request with account,
 * order and device details. On an HTTP 200 it fires sdkConfirm for the same order before reporting
 * success to its Listener. The Listener is called once the reply arrives, after the progress HUD
 * is dismissed.
 */
package com.galnovio.sdk.gfanpay;

import android.content.Context;

import com.galnovio.sdk.HUD.ProgressHUD;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.Util;

public class ConsumeControl {

    private Context context;
    private OrderBean orderBean;
    private Listener listener;

    public ConsumeControl(Context context, OrderBean orderBean, Listener listener) {
        this.context = context;
        this.orderBean = orderBean;
        this.listener = listener;
    }

    public void consume() {
        ProgressHUD.getInstance(context).show();
        // money is the order's payGfanTicket, the ticket amount and not the RMB price; did joins
        // the simulated IMEI and the MAC with an ampersand.
        new UCNetRequest().host("https://api.paysdk.example/sdk/pay/").action("sdkPay")
                .paramKVs("username", KVUtil.getCurrentUserName(context),
                        "password", KVUtil.getCurrentUserPsd(context),
                        "money", orderBean.getPayGfanTicket(),
                        "pay_name", orderBean.getProductName(),
                        "pay_desc", orderBean.getProductDesc(),
                        "pay_type", "overage",
                        "appkey", KVUtil.getAppkey(context),
                        "sdk_version", "4.3",
                        "did", Util.getSimulationIMEI() + "&" + Util.getMAC(context),
                        "order_id", orderBean.getOrderId(),
                        "channel_id", KVUtil.getCPID(context))
                .listener(new NetControl.Listener() {
                    @Override
                    public void onComplete(NetRequest mNetRequest, NetResponse mNetResponse) throws Exception {
                        ProgressHUD.getInstance(context).cancel();
                        // Only the status code is checked; the reply body is not read.
                        if (mNetResponse.statusCode == 200) {
                            confirmConsume();
                            listener.onComplete(true);
                        } else {
                            listener.onComplete(false);
                        }
                    }
                })
                .build()
                .start();
    }

    /**
     * Sends sdkConfirm with the order id and app key without a listener, so its outcome never
     * affects the result already reported.
     */
    private void confirmConsume() {
        new UCNetRequest().host("https://api.paysdk.example/sdk/pay/").action("sdkConfirm")
                .paramKVs("order_id", orderBean.getOrderId(), "app_key", KVUtil.getAppkey(context))
                .build()
                .start();
    }

    /**
     * Callback given to the constructor; it is called without a null check, so it must not be
     * null.
     */
    public interface Listener {
        void onComplete(boolean isSuccess);
    }
}
