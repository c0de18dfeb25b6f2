/*
 * Confirmation screen used when usable tickets cover the order: it shows the paying account, the
 * balance, the app name, the product and the ticket amount, and on confirm runs ConsumeControl.
 * The outcome reaches the waiting GfanPay only through EventBus: Success after a completed
 * consume, and UserBreak when the user backs out with either the system back key or the toolbar
 * icon.
 */
package com.galnovio.sdk.gfanpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.sdk.uc.BaseActivity;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.Util;

import de.greenrobot.event.EventBus;

public class ConsumeActivity extends BaseActivity {

    /**
     * Same key as ChargeActivity's; startThis writes the order under it and onCreate reads it.
     */
    private static final String EXTRA_KEY_GFAN_PAY_ORDER = "extra_key_gfan_pay_order";

    private OrderBean orderBean;

    public static void startThis(Context context, OrderBean orderBean) {
        Intent it = new Intent(context, ConsumeActivity.class);
        it.putExtra(EXTRA_KEY_GFAN_PAY_ORDER, orderBean);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_consume_activity"));

        orderBean = (OrderBean) getIntent().getSerializableExtra(EXTRA_KEY_GFAN_PAY_ORDER);

        // initView dereferences orderBean, so it runs after the extra is read.
        initView();
    }

    private void initView() {
        ((TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "userText")))
                .setText("付款帐号：" + KVUtil.getCurrentUserName(this));
        ((TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "usableTicketText")))
                .setText("账户余额：" + orderBean.getUsableTicket() + "机锋券");
        ((TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "gameNameText")))
                .setText("游戏名称：" + Util.getAppName(this));
        ((TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "productNameText")))
                .setText("所购内容：" + orderBean.getProductName());
        ((TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "payTicketText")))
                .setText("支付数额：" + orderBean.getPayGfanTicket());

        findViewById(BaseUtils.get_R_id(getApplicationContext(), "confirmPayBtn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new ConsumeControl, so a failed attempt can be retried by
                // tapping again.
                new ConsumeControl(ConsumeActivity.this, orderBean, new ConsumeControl.Listener() {
                    @Override
                    public void onComplete(boolean isSuccess) {
                        // Success posts the event and closes the screen; any failure, whatever the
                        // server said, shows the same network-error retry prompt and keeps the
                        // screen open.
                        if (isSuccess) {
                            EventBus.getDefault().post(new GfanPayResult(GfanPayResult.StatusCode.Success, orderBean));
                            finish();
                        } else {
                            Toast.makeText(ConsumeActivity.this, "网络异常，请重试！", Toast.LENGTH_LONG).show();
                        }
                    }
                }).consume();
            }
        });
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new GfanPayResult(GfanPayResult.StatusCode.UserBreak, orderBean));
        super.onBackPressed();
    }

    /**
     * Icon back is handled apart from the back key, and both must post UserBreak so GfanPay stops
     * listening and reports to its caller.
     */
    @Override
    public void onIconBackPressed() {
        EventBus.getDefault().post(new GfanPayResult(GfanPayResult.StatusCode.UserBreak, orderBean));
        super.onIconBackPressed();
    }
}
