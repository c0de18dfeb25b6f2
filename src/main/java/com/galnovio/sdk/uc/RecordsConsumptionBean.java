/*
 * Holds one consumption record in four string fields filled through setters. Money and time stay
 * as raw text, so any parsing, formatting or arithmetic is left to whoever reads them.
 */
package com.galnovio.sdk.uc;

/**
 * 消费记录
 */
public class RecordsConsumptionBean {
    private String product_name;
    private String time;
    private String money;
    private String content;

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
