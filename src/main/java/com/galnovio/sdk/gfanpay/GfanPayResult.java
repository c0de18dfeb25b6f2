/*
 * Outcome of one payment flow, posted by the charge and consume screens with the order they worked
 * on; GfanPay adds the caller's tag before handing it on.
 */
package com.galnovio.sdk.gfanpay;

public class GfanPayResult {

    private StatusCode statusCode;
    private OrderBean orderBean;
    private Object tag;

    public GfanPayResult(StatusCode statusCode, OrderBean orderBean) {
        this.statusCode = statusCode;
        this.orderBean = orderBean;
    }

    /**
     * Success after a completed payment, UserBreak when the user backs out.
     */
    public enum StatusCode {
        Success, UserBreak, Fail
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public OrderBean getOrderBean() {
        return orderBean;
    }

    public void setOrderBean(OrderBean orderBean) {
        this.orderBean = orderBean;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
