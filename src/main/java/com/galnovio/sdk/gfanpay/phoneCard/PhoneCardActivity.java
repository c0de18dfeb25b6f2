/*
 * Lets the user pay with a prepaid phone card: it loads the available card types from the server,
 * lets the user pick a type and an amount from two spinners, then submits the card number and
 * password and queries the resulting order once. On create the type spinner gets a placeholder,
 * and the config request replaces it with the loaded CardBean list. Selecting a type sets
 * currentCardBean, rebuilds the price spinner and updates the field hints, and selecting a price
 * sets chargeMoney. charge() sends these together, and the order id in its reply feeds
 * checkOrder(). Every exit sets RESULT_CODE with a "result" extra of success, fail or user break,
 * which PhoneCardControl reads.
 */
package com.galnovio.sdk.gfanpay.phoneCard;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galnovio.sdk.HUD.ProgressHUD;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.uc.BaseActivity;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.SecretUtil;
import com.galnovio.sdk.util.Util;

import org.json.JSONObject;

import java.util.List;

public class PhoneCardActivity extends BaseActivity implements
        AdapterView.OnItemSelectedListener {

    /**
     * Result code set on every exit path; the launching control only acts on results that carry
     * this code.
     */
    public static final int RESULT_CODE = 100;

    /**
     * Values stored in the "result" extra to tell the caller how the screen ended.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_USERBREAK = 1;
    public static final int RESULT_FAIL = 2;

    private Spinner cardTypeView;
    private Spinner cardPriceView;

    /**
     * Card types from the config response; null until that request succeeds, and type spinner
     * positions index it directly.
     */
    private List<CardBean> cardBeanList;
    /**
     * Card type chosen in the type spinner; null until a real entry is selected, and read by
     * charge() for pay_type.
     */
    private CardBean currentCardBean;

    /**
     * Selected face value parsed from the credit list; charge() sends it multiplied by 100, so
     * choosing 50 sends 5000. Stays 0 if no price was picked.
     */
    private int chargeMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BaseUtils.get_R_Layout(
                this.getApplicationContext(), "gfan_phone_card_activity"));

        setIsShowCancel(false);

        // initView runs first so the type spinner shows its placeholder while the config request
        // is in flight.
        initView();
        initNetData();
    }

    /**
     * 利用网络获取卡类型
     */
    private void initNetData() {
        reqPhoneCardInfo();
    }

    /**
     * Fetches card config with a fixed XML body passed as-is (param type NULL, pass-through secret
     * functions) while a progress HUD covers the screen.
     */
    private void reqPhoneCardInfo() {
        ProgressHUD.getInstance(this).show();

        new NetRequest()
                .host("https://api.payment.example/pay/szf/")
                .action("getCardConfigServlet")
                .paramType(NetRequest.ParamType.NULL)
                .paramKVs(
                        "<request version=\"2\" local_version=\"-1\"></request>")
                .listener(new NetControl.Listener() {
                    @Override
                    public void onComplete(NetRequest req, NetResponse resp)
                            throws Exception {
                        ProgressHUD.getInstance(PhoneCardActivity.this)
                                .cancel();
                        // fastjson maps each object in result.card onto a CardBean through its
                        // setters, so the JSON keys must match names like account_len; the type
                        // spinner is then rebuilt with the real names.
                        if (resp.statusCode == 200) {
                            cardBeanList = JSON.parseArray(resp.respJSON
                                    .optJSONObject("result").optJSONArray(
                                            "card").toString(),
                                    CardBean.class);
                            setCardTypeSpinner();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("result", RESULT_FAIL);
                            setResult(RESULT_CODE, intent);
                            finish();
                        }
                    }
                }).secretFunc(new NetRequest.SecretFunc() {
                    @Override
                    public byte[] encrypt(String params) {
                        return params.getBytes();
                    }

                    @Override
                    public String dencrypt(String resp) {
                        return resp;
                    }
                }).build().start();
    }

    /**
     * Shows the placeholder type spinner and wires the prompt text to a dialog describing which
     * phone cards are accepted.
     */
    private void initView() {
        setCardTypeSpinner();

        findViewById(
                BaseUtils.get_R_id(getApplicationContext(), "promptText"))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(PhoneCardActivity.this)
                                .setCancelable(true)
                                .setTitle("注意")
                                .setMessage(
                                        "用户可购买以下各种充值卡进行充值：\n中国移动充值卡：全国通用的神州行等移动品牌的话费充值卡（17位序列号），及广东、辽宁、江苏、浙江、福建充值卡。各地报刊亭及移动特约销售点有售。\n中国联通一卡充：全国通用的联通品牌话费充值卡，各地报刊亭及联通特约销售点有售。\n中国电信充值卡：全国通用的电信品牌话费充值卡，各地报刊亭及电信特约销售点有售。\n用户在充值后，对应的金额将存放在用户的帐号中，可用于兑换购买示例市场中各种应用和服务，1元面值可兑换10示例券，并同样适用示例论坛所有商品兑换。")
                                .setPositiveButton("确定", null).create()
                                .show();
                    }
                });
    }

    /**
     * Fills the type spinner with card names in list order, so spinner position i maps to
     * cardBeanList.get(i); before data arrives it holds one placeholder entry. Called from
     * initView and again after the config loads, each time reattaching this activity as the
     * listener.
     */
    private void setCardTypeSpinner() {
        cardTypeView = (Spinner) findViewById(
                BaseUtils.get_R_id(getApplicationContext(), "cardType"));

        String[] items = { "选择电话卡类型" };
        if (cardBeanList != null) {
            int size = cardBeanList.size();
            items = new String[size];
            for (int i = 0; i < size; i++) {
                CardBean bean = cardBeanList.get(i);
                items[i] = bean.getName();
            }
        }

        ArrayAdapter<String> phoneCardAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        phoneCardAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cardTypeView.setAdapter(phoneCardAdapter);
        cardTypeView.setOnItemSelectedListener(this);
    }

    /**
     * Rebuilds the price spinner from the current card's credit string, e.g. "10,20,50" gives
     * three entries; with no card chosen it shows a single placeholder. Positions match the split
     * array that onItemSelected parses again.
     */
    private void setCardPriceSpinner() {
        cardPriceView = (Spinner) findViewById(BaseUtils.get_R_id(
                getApplicationContext(), "cardPrice"));

        String[] items = { "选择充值金额" };
        if (currentCardBean != null) {
            items = currentCardBean.getCredit().split(",");
        }

        ArrayAdapter<String> phoneCardAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        phoneCardAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cardPriceView.setAdapter(phoneCardAdapter);
        cardPriceView.setOnItemSelectedListener(this);
    }

    /**
     * Embeds the current card's account_len and password_len in the two input hints; only called
     * once currentCardBean is set.
     */
    private void setEditHint() {
        EditText cardNumEdit = (EditText) findViewById(BaseUtils
                .get_R_id(getApplicationContext(), "cardNumEdit"));
        cardNumEdit.setHint("输入卡号(" + currentCardBean.getAccount_len() + "位)");

        EditText cardPsdEdit = (EditText) findViewById(BaseUtils
                .get_R_id(getApplicationContext(), "cardPsdEdit"));
        cardPsdEdit
                .setHint("输入密码(" + currentCardBean.getPassword_len() + "位)");
    }

    /**
     * Shared listener for both spinners, told apart by comparing the parent with the stored
     * spinner references.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // A type change picks the bean at the same position and always rebuilds the price spinner,
        // so the amount list follows the type; while the list is null no bean is chosen and the
        // placeholder stays.
        if (parent == cardTypeView) {
            if (cardBeanList != null) {
                currentCardBean = cardBeanList.get(position);
                setEditHint();
            }
            setCardPriceSpinner();
        } else if (parent == cardPriceView) {
            // Re-splits the credit string and parses the entry at the chosen position; with no
            // card chosen, a selection in the placeholder list leaves chargeMoney untouched.
            if (currentCardBean != null) {
                chargeMoney = Integer.parseInt(currentCardBean.getCredit()
                        .split(",")[position]);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Reads the card number and password, rejects the attempt with a toast if either is empty,
     * then sends the recharge request; only emptiness is checked here, not the hinted lengths.
     */
    public void charge(View v) {
        EditText cardNum = (EditText) findViewById(BaseUtils.get_R_id(
                getApplicationContext(), "cardNumEdit"));
        final String card_account = cardNum.getText().toString();
        EditText cardPsd = (EditText) findViewById(BaseUtils.get_R_id(
                getApplicationContext(), "cardPsdEdit"));
        final String card_password = cardPsd.getText().toString();

        if (TextUtils.isEmpty(card_account) || TextUtils.isEmpty(card_password)) {
            Toast.makeText(this, "请输入正确的卡号和密码", Toast.LENGTH_LONG).show();
            return;
        }

        // The HUD shown here stays up into checkOrder on the success path and is cancelled either
        // in the failure branch below or in checkOrder's listener.
        ProgressHUD.getInstance(this).show();
        // The XML body is built from key/value pairs: app key, channel id, user id, card type,
        // chargeMoney times 100, and a device id joined as simulated IMEI, "&", MAC. Unlike the
        // other two requests, parameters pass through SecretUtil.encrypt.
        new NetRequest()
                .host("https://api.payment.example/pay/szf/")
                .action("servlet/rechargeRequest")
                .paramType(NetRequest.ParamType.XML)
                .paramKVs("product_sign", KVUtil.getAppkey(this),
                        "card_account", card_account, "sdk_publish_channel_no",
                        KVUtil.getCPID(this), "pay_type",
                        currentCardBean.getPay_type(), "sdk_version", "4.3",
                        "card_credit", chargeMoney * 100, "did",
                        Util.getSimulationIMEI() + "&" + Util.getMAC(this),
                        "user_id", KVUtil.getCurrentUserID(this), "type",
                        "sdk", "card_password", card_password)
                .listener(new NetControl.Listener() {
                    @Override
                    public void onComplete(NetRequest req, NetResponse resp)
                            throws Exception {
                        // A 200 response carries result.pay_result.order_id, which is handed
                        // straight to checkOrder to confirm the payment.
                        if (resp.statusCode == 200) {
                            JSONObject result = resp.respJSON
                                    .optJSONObject("result");
                            JSONObject pay_result = result
                                    .optJSONObject("pay_result");
                            String orderID = pay_result.optString("order_id");
                            checkOrder(orderID);
                        } else {
                            ProgressHUD.getInstance(PhoneCardActivity.this)
                                    .cancel();
                            Toast.makeText(PhoneCardActivity.this, "网络异常，请重试！",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }).secretFunc(new NetRequest.SecretFunc() {
                    @Override
                    public byte[] encrypt(String params) {
                        return SecretUtil
                                .encrypt(params, "YOUR-SECRET-KEY-");
                    }

                    @Override
                    public String dencrypt(String resp) {
                        return resp;
                    }
                }).build().start();
    }

    /**
     * Queries the order once; only a pay_result status of 200 finishes the screen with
     * RESULT_SUCCESS, while any other status or HTTP error leaves the screen open with a toast so
     * the user can try again.
     */
    private void checkOrder(String orderID) {
        new NetRequest().host("https://api.payment.example/pay/szf/")
                .action("sdk/queryServlet")
                .paramType(NetRequest.ParamType.XML).paramKVs("order_id",orderID)
                .listener(new NetControl.Listener() {

                    @Override
                    public void onComplete(NetRequest req, NetResponse resp)
                            throws Exception {
                        ProgressHUD.getInstance(PhoneCardActivity.this)
                                .cancel();
                        if (resp.statusCode == 200) {
                            JSONObject result = resp.respJSON
                                    .optJSONObject("result");
                            JSONObject pay_result = result
                                    .optJSONObject("pay_result");
                            int status = pay_result.optInt("status");
                            if (status == 200) {
                                Intent intent = new Intent();
                                intent.putExtra("result", RESULT_SUCCESS);
                                setResult(RESULT_CODE, intent);
                                finish();
                            } else {
                                Toast.makeText(PhoneCardActivity.this, "充值失败，请重试！",
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(PhoneCardActivity.this, "网络异常，请重试！",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }).secretFunc(new NetRequest.SecretFunc() {
                    @Override
                    public byte[] encrypt(String params) {
                        return params.getBytes();
                    }

                    @Override
                    public String dencrypt(String resp) {
                        return resp;
                    }
                }).build().start();
    }

    /**
     * Records RESULT_USERBREAK before the default back handling finishes the activity, so the
     * caller can tell a cancel from a failure.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("result", RESULT_USERBREAK);
        setResult(RESULT_CODE, intent);
        super.onBackPressed();
    }
}
