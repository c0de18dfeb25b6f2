/*
 * Charge screen shown when the user's usable tickets fall short of the order price: it lists the
 * account, the tickets to buy and the usable balance, asks the server for a rebate on the RMB
 * price, and lets the user pick a payment method. Each choice builds a PayControl for that method
 * and observes it. Success posts a Success GfanPayResult on EventBus and closes the screen, while
 * backing out posts UserBreak. Activity results are forwarded to the current PayControl so that
 * methods which launch another app can finish their flow.
 */
package com.galnovio.sdk.gfanpay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.sdk.HUD.ProgressHUD;
import com.galnovio.sdk.gfanpay.phoneCard.PhoneCardControl;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.uc.BaseActivity;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.DateUtil;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.Util;

import de.greenrobot.event.EventBus;

import java.util.Observable;
import java.util.Observer;

public class ChargeActivity extends BaseActivity {

    /**
     * Intent extra key under which startThis stores the Serializable OrderBean and onCreate reads
     * it back.
     */
    private static final String EXTRA_KEY_GFAN_PAY_ORDER = "extra_key_gfan_pay_order";

    private OrderBean orderBean;

    /**
     * Control for the most recently selected payment method; null until the user picks one, and
     * the target of onActivityResult.
     */
    private PayControl payControl;

    public static void startThis(Context context, OrderBean orderBean) {
        Intent it = new Intent(context, ChargeActivity.class);
        it.putExtra(EXTRA_KEY_GFAN_PAY_ORDER, orderBean);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.fixedOrientation(this);
        setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_charge_activity"));

        // The order arrives with chargeRMB and chargeGfanTicket already computed by GfanPay;
        // initView reads them, so it must run after this.
        orderBean = (OrderBean) getIntent().getSerializableExtra(EXTRA_KEY_GFAN_PAY_ORDER);

        initView();

        // The rebate request is asynchronous; the price views stay as laid out until its callback
        // runs initRebateView.
        requestRebate();
    }

    private void initView() {
        ((TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "userText")))
                .setText("机锋帐号：" + KVUtil.getCurrentUserName(this));
        ((TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "chargeGfanTicketText")))
                .setText(orderBean.getChargeGfanTicket() + "机锋券");

        initGfanTicketView();

        initPayMethodView();
    }

    private void initPayMethodView() {
        PayMethodRecyclerView payMethodRecyclerView = (PayMethodRecyclerView)
                findViewById(BaseUtils.get_R_id(getApplicationContext(), "payMethodRecycler"));
        payMethodRecyclerView.setListener(new PayMethodRecyclerView.PayMethodSelectedListener() {

            @Override
            public void onSelected(PayMethodRecyclerView.PayMethod payMethod) {
                // Each selection replaces payControl with a fresh control built from the same
                // orderBean.
                switch (payMethod) {
                    case Alipay:
                        payControl = new AlipayControl(ChargeActivity.this, orderBean);
                        break;
                    case PhoneCardPay:
                        payControl = new PhoneCardControl(ChargeActivity.this, orderBean);
                        break;
                    case Tenpay:
                        payControl = new TenpayControl(ChargeActivity.this, orderBean);
                        break;
                    case UnionPay:
                        payControl = new UnionPayControl(ChargeActivity.this, orderBean);
                        break;
                    case WeChat:
                        payControl = new WeChatControl(ChargeActivity.this, orderBean);
                        break;
                }

                if (payControl != null) {
                    // The observer receives a PayControl.Result: success ends the charge for the
                    // caller, and failure only shows its prompt and keeps the screen open so
                    // another method can be tried.
                    payControl.addObserver(new Observer() {
                        @Override
                        public void update(Observable observable, Object data) {
                            PayControl.Result result = (PayControl.Result) data;
                            if (result.isSuccess) {
                                EventBus.getDefault().post(new GfanPayResult(GfanPayResult.StatusCode.Success, orderBean));
                                finish();
                            } else {
                                Toast.makeText(ChargeActivity.this, result.errorPrompt, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    payControl.pay();
                }
            }
        });
    }

    /**
     * Builds the usable-ticket line, listing only the ticket kinds above zero and putting a
     * separator only between listed kinds; for example general 20, activity 0 and specified 10
     * give a total of 30 followed by the general and specified parts in brackets.
     */
    private void initGfanTicketView() {
        StringBuffer gfanTicketTextStr = new StringBuffer();
        gfanTicketTextStr.append("可用机锋券：").append(orderBean.getUsableTicket());
        // With no usable tickets the bracketed breakdown is left out entirely.
        if (orderBean.getUsableTicket() > 0) {
            gfanTicketTextStr.append("（");
            boolean ticketTypeAppended = false;
            if (orderBean.getGeneralTicket() > 0) {
                gfanTicketTextStr.append("通用券：").append(orderBean.getGeneralTicket());
                ticketTypeAppended = true;
            }
            if (orderBean.getActivityTicket() > 0) {
                gfanTicketTextStr.append(ticketTypeAppended ? "；" : "").append("活动券：").append(orderBean.getActivityTicket());
                ticketTypeAppended = true;
            }
            if (orderBean.getSpecifiedTicket() > 0) {
                gfanTicketTextStr.append(ticketTypeAppended ? "；" : "").append("定向券：").append(orderBean.getSpecifiedTicket());
            }
            gfanTicketTextStr.append("）");
        }
        ((TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "gfanTicketText")))
                .setText(gfanTicketTextStr);
    }

    /**
     * Shows the post-rebate price, and only when it differs from the original RMB price also shows
     * the struck-through original, the rebate period and the discount. The discount is the rate
     * times ten truncated to an int, so a rate of 0.8 shows as 8 in the 折 label.
     */
    private void initRebateView(String rebateFrom, String rebateTo, float rebateRate) {
        ((TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "lastChargeText")))
                .setText("￥" + orderBean.getLastChargeRMB());
        // Compares the float lastChargeRMB with the int chargeRMB; a rate of 1 gives equal values,
        // so the rebate layout stays hidden.
        if (orderBean.getLastChargeRMB() != orderBean.getChargeRMB()) {
            TextView originChargeText = ((TextView) findViewById(
                    BaseUtils.get_R_id(getApplicationContext(), "originChargeText")));
            originChargeText.setText("￥" + orderBean.getChargeRMB());
            originChargeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            originChargeText.getPaint().setAntiAlias(true);

            findViewById(BaseUtils.get_R_id(getApplicationContext(), "rebateLayout")).setVisibility(View.VISIBLE);
            ((TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "rebateDateText")))
                    .setText(rebateFrom + "－" + rebateTo);
            ((TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "rebateRateText")))
                    .setText("全场" + ((int) (rebateRate * 10)) + "折");
        }
    }

    /**
     * Asks the calculateRebate action for the rebate on chargeRMB for this app and user, behind a
     * progress HUD.
     */
    private void requestRebate() {
        ProgressHUD.getInstance(this).show();
        new UCNetRequest().host("https://api.paysdk.example/sdk/pay/").action("calculateRebate")
                .paramKVs(
                        "appkey", KVUtil.getAppkey(this),
                        "uid", KVUtil.getCurrentUserID(this),
                        "origin_price", orderBean.getChargeRMB())
                .listener(new NetControl.Listener() {
                    @Override
                    public void onComplete(NetRequest mNetRequest, NetResponse mNetResponse) throws Exception {
                        ProgressHUD.getInstance(ChargeActivity.this).cancel();
                        String rebateFrom = "";
                        String rebateTo = "";
                        // Defaults for a non-200 reply: a rate of 1 and empty dates, which leave
                        // lastChargeRMB equal to chargeRMB and the rebate views hidden;
                        // rebate_rate also falls back to 1.0 when the field is missing.
                        float rebateRate = 1;
                        if (mNetResponse.statusCode == 200) {
                            rebateRate = (float) mNetResponse.respJSON
                                    .optJSONObject("response").optDouble("rebate_rate", 1.0);

                            rebateFrom = mNetResponse.respJSON
                                    .optJSONObject("response").optString("rebate_from");
                            // Dates come as yyyy-MM-dd HH:mm:ss and are reduced to month and day
                            // for the rebate period label.
                            rebateFrom = DateUtil.format(rebateFrom, "yyyy-MM-dd HH:mm:ss", "MM月dd日");
                            rebateTo = mNetResponse.respJSON
                                    .optJSONObject("response").optString("rebate_to");
                            rebateTo = DateUtil.format(rebateTo, "yyyy-MM-dd HH:mm:ss", "MM月dd日");
                        }

                        // Example: chargeRMB 9 with a rate of 0.8 stores about 7.2 as
                        // lastChargeRMB; this must be set before initRebateView, which reads it.
                        orderBean.setLastChargeRMB((orderBean.getChargeRMB() * rebateRate));
                        initRebateView(rebateFrom, rebateTo, rebateRate);
                    }
                })
                .build()
                .start();
    }

    @Override
    public void onBackPressed() {
        // Tells the waiting GfanPay that the user left without paying, before the activity closes.
        EventBus.getDefault().post(new GfanPayResult(GfanPayResult.StatusCode.UserBreak, orderBean));
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from activities started by a payment method go to the current control; with no
        // method picked they are dropped.
        if (payControl != null) {
            payControl.onResult(requestCode, resultCode, data);
        }
    }
}
