/*
 * Points NetRequest at the payment host; every other request setting comes from NetRequest's
 * defaults.
 */
package com.galnovio.sdk.network.pay;

import com.galnovio.sdk.network.NetRequest;

/**
 * 支付请求：表单参数（data 已由调用者加密），JSON 应答
 */
public class PayNetRequest extends NetRequest {

    public PayNetRequest() {
        host("https://api.paycenter.example/");
    }
}
