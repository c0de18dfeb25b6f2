/*
 * Screen that shows a top-up order and takes payment for it. The order arrives as a serialized
 * intent extra. onCreate fills in the account, the amount and the ticket summary, then asks the
 * server for a rebate and sets the order's final price from the reply. Choosing a pay method
 * builds a new PayControl, observes its result and starts payment. Success or a back press is
 * posted on the default EventBus as a GfanPayResult that carries the order, and activity results
 * are passed on to the current PayControl.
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
     * This key is shared by startThis when writing the order extra and by onCreate when reading it
     * back.
     */
    private static final String EXTRA_KEY_GFAN_PAY_ORDER = "extra_key_gfan_pay_order";

    public static void startThis(Context context, OrderBean orderBean) {
        Intent intent = new Intent(context, ChargeActivity.class);
        intent.putExtra(EXTRA_KEY_GFAN_PAY_ORDER, orderBean);
        context.startActivity(intent);
    }

    private OrderBean orderBean;
    /**
     * Replaced on every method selection; onActivityResult forwards only to the most recent one.
     */
    private PayControl payControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.fixedOrientation(this);

        setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_charge_activity"));

        // Must be read before initView, which uses orderBean throughout.
        orderBean = (OrderBean) getIntent().getSerializableExtra(EXTRA_KEY_GFAN_PAY_ORDER);

        initView();

        // Runs last because its reply updates views that initView has already filled.
        requestRebate();
    }

    private void initView() {

        TextView userText = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "userText"));
        userText.setText("机锋帐号：" + KVUtil.getCurrentUserName(this));

        TextView chargeGfanTicketText = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "chargeGfanTicketText"));
        chargeGfanTicketText.setText(orderBean.getChargeGfanTicket() + "机锋券");

        initGfanTicketView();

        initPayMethodView();
    }

    private void initPayMethodView() {

        PayMethodRecyclerView payMethodRecyclerView = (PayMethodRecyclerView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "payMethodRecycler"));
        payMethodRecyclerView.setListener(new PayMethodRecyclerView.PayMethodSelectedListener() {
            @Override
            public void onSelected(PayMethodRecyclerView.PayMethod payMethod) {

                // Cleared first, so a method with no matching case leaves nothing to start and
                // nothing to receive activity results.
                payControl = null;
                switch (payMethod) {
                    case WeChatNow:
                        payControl = new WeChatControl(ChargeActivity.this, orderBean);
                        break;
                    case Alipay:
                        payControl = new AlipayControl(ChargeActivity.this, orderBean);
                        break;
                }

                if (payControl != null) {
                    payControl.addObserver(new Observer() {
                        @Override
                        public void update(Observable observable, Object data) {

                            // Observers receive a PayControl.Result; on failure the screen stays
                            // open so another method can be chosen.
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

    private void initGfanTicketView() {

        // Builds the usable-ticket line, listing only the ticket kinds that are nonzero. For
        // example, general 0, activity 3 and specified 2 end the line with （活动券：3；定向券：2）.
        StringBuffer gfanTicketTextStr = new StringBuffer();
        gfanTicketTextStr.append("可用机锋券：").append(orderBean.getUsableTicket());

        if (orderBean.getUsableTicket() > 0) {
            gfanTicketTextStr.append("（");

            // Tracks whether a kind has already been written, so a separator goes only between
            // kinds and never before the first one.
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

        TextView gfanTicketText = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "gfanTicketText"));
        gfanTicketText.setText(gfanTicketTextStr);
    }

    private void initRebateView(String rebateFrom, String rebateTo, float rebateRate) {

        TextView lastChargeText = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "lastChargeText"));
        lastChargeText.setText("￥" + orderBean.getLastChargeRMB());

        // The struck-through original price and the rebate row are shown only when the rebate
        // changed the price; with a rate of 1.0 the two prices are equal and these views keep
        // their layout state.
        if (orderBean.getLastChargeRMB() != orderBean.getChargeRMB()) {

            TextView originChargeText = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "originChargeText"));
            originChargeText.setText("￥" + orderBean.getChargeRMB());
            originChargeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            originChargeText.getPaint().setAntiAlias(true);// 抗锯齿

            findViewById(BaseUtils.get_R_id(getApplicationContext(), "rebateLayout")).setVisibility(View.VISIBLE);

            TextView rebateDateText = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "rebateDateText"));
            rebateDateText.setText(rebateFrom + "－" + rebateTo);

            TextView preferentialText = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "rebateRateText"));
            // The rate is shown in tenths of the full price, truncated: 0.85 gives (int) 8.5 = 8.
            preferentialText.setText("全场" + (int) (rebateRate * 10) + "折");
        }
    }

    private void requestRebate() {

        ProgressHUD.getInstance(this).show();
        new UCNetRequest().host("https://api.payvendor.example/sdk/pay/").action("calculateRebate").paramKVs(
                "appkey", KVUtil.getAppkey(this),
                "uid", KVUtil.getCurrentUserID(this),
                "origin_price", orderBean.getChargeRMB()).listener(new NetControl.Listener() {
            @Override
            public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                ProgressHUD.getInstance(ChargeActivity.this).cancel();

                // Fallbacks for a status that is not 200: the full price and empty texts for the
                // rebate period.
                float rebateRate = 1.0f;
                String rebateFrom = "";
                String rebateTo = "";
                if (resp.statusCode == 200) {

                    // A missing rebate_rate counts as 1.0, as on a non-200 status.
                    rebateRate = (float) resp.respJSON.optJSONObject("response").optDouble("rebate_rate", 1.0);

                    rebateFrom = resp.respJSON.optJSONObject("response").optString("rebate_from");
                    // Converts the server timestamp from the full date-time pattern to a month-day
                    // pattern for display.
                    rebateFrom = DateUtil.format(rebateFrom, "yyyy-MM-dd HH:mm:ss", "MM月dd日");

                    rebateTo = resp.respJSON.optJSONObject("response").optString("rebate_to");
                    rebateTo = DateUtil.format(rebateTo, "yyyy-MM-dd HH:mm:ss", "MM月dd日");
                }

                // Set on every reply whatever the status, so the final price always comes from
                // here: 100 at a rate of 0.8 gives 80.
                orderBean.setLastChargeRMB(orderBean.getChargeRMB() * rebateRate);
                initRebateView(rebateFrom, rebateTo, rebateRate);
            }
        }).build().start();
    }


    @Override
    public void onBackPressed() {
        // UserBreak is posted before the activity closes, so subscribers learn the order was
        // abandoned; onIconBackPressed does the same.
        EventBus.getDefault().post(new GfanPayResult(GfanPayResult.StatusCode.UserBreak, orderBean));
        super.onBackPressed();
    }

    @Override
    public void onIconBackPressed() {
        EventBus.getDefault().post(new GfanPayResult(GfanPayResult.StatusCode.UserBreak, orderBean));
        super.onIconBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Null until a pay method is chosen; results that arrive before then are dropped.
        if (payControl != null) {
            payControl.onResult(requestCode, resultCode, data);
        }
    }
}
