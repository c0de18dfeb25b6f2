/*
 * Plain data holder for one phone card type; it is filled from the card-config JSON and read by
 * the charge screen to label the type spinner, list amounts and hint the expected input lengths.
 */
package com.galnovio.sdk.gfanpay.phoneCard;

public class CardBean {

    private int account_len; // 卡号长度
    /**
     * Comma-separated list of amounts, for example "10,20,50"; the activity splits it for the
     * price spinner and parses the chosen entry as an int.
     */
    private String credit; // 充值的金额
    private int password_len;// 密码长度
    private String pay_type;
    private String name; // 显示名称

    public void setAccount_len(int account_len) {
        this.account_len = account_len;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setPassword_len(int password_len) {
        this.password_len = password_len;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAccount_len() {
        return account_len;
    }

    public String getCredit() {
        return credit;
    }

    public int getPassword_len() {
        return password_len;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getName() {
        return name;
    }

}
