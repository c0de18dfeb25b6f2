/*
 * Pays a charge order through Alipay: pay() runs the shared PayControl order request with the
 * addProductAlipayV2Order action, then launchApp passes the reply's alipayParam string to the
 * Alipay client.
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
        super.pay("addProductAlipayV2Order", "05");
    }

    @Override
    protected void launchApp(JSONObject respJSON) {
        String payInfo = respJSON.optString("alipayParam");
        new Alipay(activity, payInfo, new Alipay.Listener() {
            @Override
            public void onComplete(Alipay.StatusCode statusCode) {
                // A Confirm status is still checked with the server before success is reported;
                // statuses other than Confirm and Fail notify no one.
                switch (statusCode) {
                    case Confirm:
                        checkPayResult("queryAlipayOrderIsSuccess", "05");
                        break;
                    case Fail:
                        notifyObservers(new Result(false, "支付失败，您可能没有安装支付宝应用"));
                        break;
                }
            }
        }).pay();
    }
}
