/*
 * Alipay payment path for a PayControl order. pay() asks the base class to create the order, and
 * the alipayParam string from the server reply is handed to the Alipay client. The client's
 * outcome then goes either to an external confirm listener, or to the base class's server-side
 * check and its observers.
 */
package com.galnovio.sdk.gfanpay;

import android.app.Activity;

import com.galnovio.sdk.pay.Alipay;

import org.json.JSONObject;

public class AlipayControl extends PayControl {

    public AlipayControl(Activity activity, OrderBean orderBean) {
        super(activity, orderBean);
    }

    @Override
    public void pay() {
        // The same "05" code is passed again to checkPayResult when the outcome is verified.
        super.pay("addProductAlipayV2Order", "05", "");
    }

    @Override
    protected void launchApp(JSONObject respJSON) {
        // optString returns an empty string when the key is absent, so the client is still started
        // with that empty value.
        String payInfo = respJSON.optString("alipayParam");
        launchApp(payInfo);
    }

    @Override
    protected void launchApp(String payInfo) {
        new Alipay(activity, payInfo, new Alipay.Listener() {
            @Override
            public void onComplete(Alipay.StatusCode status) {
                // When userConfirmListener is set it receives every outcome. Otherwise Confirm
                // starts a server-side order query, Fail notifies observers of a failure, and
                // UserBreak reports nothing.
                switch (status) {
                    case Confirm:
                        if (userConfirmListener == null) {
                            checkPayResult("queryAlipayOrderIsSuccess", "05");
                        } else {
                            userConfirmListener.onUserConfirm(true, PayMethodRecyclerView.PayMethod.Alipay);
                        }
                        break;
                    case Fail:
                        if (userConfirmListener == null) {
                            notifyObservers(new Result(false, "支付失败，您可能没有安装支付宝应用"));
                        } else {
                            userConfirmListener.onUserConfirm(false, PayMethodRecyclerView.PayMethod.Alipay);
                        }
                        break;
                    case UserBreak:
                        if (userConfirmListener != null) {
                            userConfirmListener.onUserConfirm(false, PayMethodRecyclerView.PayMethod.Alipay);
                        }
                        break;
                }
            }
        }).pay();
    }
}
