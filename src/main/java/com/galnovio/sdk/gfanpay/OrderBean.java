/*
 * Serializable order state carried from GfanPay to the charge and consume screens as an Intent
 * extra and returned inside GfanPayResult; it holds the price, the ticket balances found for the
 * user and the derived charge amounts.
 */
package com.galnovio.sdk.gfanpay;

import java.io.Serializable;

public class OrderBean implements Serializable {

    /**
     * Ticket balances by kind, filled by GfanPay from the profile reply; activityTicket is 0 when
     * campaign tickets may not be used.
     */
    private int generalTicket;
    private int activityTicket;
    private int specifiedTicket;
    /**
     * Sum of the three balances, compared with payGfanTicket to choose between charging and
     * consuming.
     */
    private int usableTicket;
    /**
     * Tickets bought by a charge, set by GfanPay to chargeRMB times ten.
     */
    private int chargeGfanTicket;
    /**
     * Whole RMB to charge: the ticket shortfall divided by ten and rounded up.
     */
    private int chargeRMB;
    private String orderId;
    /**
     * Price of the product in tickets; sent as money by ConsumeControl.
     */
    private int payGfanTicket;
    private String productName;
    private String productDesc;
    /**
     * chargeRMB times the server's rebate rate, set by ChargeActivity; a float because the rate
     * can give fractions.
     */
    private float lastChargeRMB;

    private String payOrderId;

    public String getPayOrderId() {
        return payOrderId;
    }

    public void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
    }

    public float getLastChargeRMB() {
        return lastChargeRMB;
    }

    public void setLastChargeRMB(float lastChargeRMB) {
        this.lastChargeRMB = lastChargeRMB;
    }

    public int getChargeGfanTicket() {
        return chargeGfanTicket;
    }

    public void setChargeGfanTicket(int chargeGfanTicket) {
        this.chargeGfanTicket = chargeGfanTicket;
    }

    public int getChargeRMB() {
        return chargeRMB;
    }

    public void setChargeRMB(int chargeRMB) {
        this.chargeRMB = chargeRMB;
    }

    public int getGeneralTicket() {
        return generalTicket;
    }

    public void setGeneralTicket(int generalTicket) {
        this.generalTicket = generalTicket;
    }

    public int getActivityTicket() {
        return activityTicket;
    }

    public void setActivityTicket(int activityTicket) {
        this.activityTicket = activityTicket;
    }

    public int getSpecifiedTicket() {
        return specifiedTicket;
    }

    public void setSpecifiedTicket(int specifiedTicket) {
        this.specifiedTicket = specifiedTicket;
    }

    public int getUsableTicket() {
        return usableTicket;
    }

    public void setUsableTicket(int usableTicket) {
        this.usableTicket = usableTicket;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPayGfanTicket() {
        return payGfanTicket;
    }

    public void setPayGfanTicket(int payGfanTicket) {
        this.payGfanTicket = payGfanTicket;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }
}
