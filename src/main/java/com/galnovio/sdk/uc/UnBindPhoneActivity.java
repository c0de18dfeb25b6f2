/*
 * Screen for removing the phone number bound to the signed-in account: the user types the bound
 * number, requests an SMS code and submits both. The code button calls getVerifyCode. A 200
 * response starts a countdown that is delivered to handler, which updates the button label and
 * clears startTimer at zero so that another code can be requested. The confirm button checks the
 * fields and calls unBindMobile, which needs a stored user token; on a 200 it sets
 * RESULT_CODE_UNBIND_PHONE and exits.
 */
package com.galnovio.sdk.uc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.sdk.HUD.ProgressHUD;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.Constant;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.Util;

/**
 * @Description: 解绑手机号的页面
 */
public class UnBindPhoneActivity extends BaseActivity {
    /**
     * Written both when a code is requested and when the confirm button is pressed, so it holds
     * whichever of the two happened last.
     */
    private String phoneNumStr;

    private String verificationCodeStr;

    /**
     * True from a successful code request until the countdown reaches zero; while it is set,
     * getVerifyCode sends no new request.
     */
    private boolean startTimer = false;
    private TextView getCodeTV;
    /**
     * True only while the phone field's length equals Constant.PHONE_NUM_LENGTH; the code button
     * reads it before any request is sent.
     */
    private boolean isValidMobile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BaseUtils.get_R_Layout(this.getApplicationContext(), "gfan_un_bind_phone_activity"));
        initView();
        setIsShowCancel(true);
    }

    /**
     * @Description: 初始化控件，添加点击事件
     */
    private void initView() {
        // Declared final so that the click listeners below can read the field's text.
        final EditText phoneNumET = (EditText) this
                .findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_phone_num"));

        getCodeTV = (TextView) this.findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_get_code"));

        phoneNumET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == Constant.PHONE_NUM_LENGTH) {
                    isValidMobile = true;
                } else {
                    isValidMobile = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        getCodeTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A number of the wrong length gets a toast instead of a request.
                if (isValidMobile) {
                    phoneNumStr = phoneNumET.getText().toString().trim();
                    getVerifyCode(phoneNumStr);
                } else {
                    Toast.makeText(UnBindPhoneActivity.this, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });

        final EditText codeET = (EditText) this.findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_code"));

        TextView negativeTV = (TextView) this.findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_negative"));
        negativeTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closes with a slide animation, the same one onBackPressed uses; no result is
                // set, so the caller receives RESULT_CANCELED.
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        TextView positiveTV = (TextView) this.findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_positive"));
        positiveTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                phoneNumStr = phoneNumET.getText().toString().trim();
                verificationCodeStr = codeET.getText().toString().trim();
                // The checks run in order and stop at the first failure: empty phone, then wrong
                // length, then empty code. The unbind request is sent only when all three pass.
                if (phoneNumStr == null || phoneNumStr.equals("")) {
                    Util.setErrorMessage(phoneNumET, "请输入绑定的手机号", codeET);

                } else if (phoneNumStr.length() != Constant.PHONE_NUM_LENGTH) {
                    Util.setErrorMessage(phoneNumET, "手机号错误,请重新填写", codeET);

                } else if (verificationCodeStr == null || verificationCodeStr.equals("")) {
                    Util.setErrorMessage(codeET, "请输入验证码");

                } else { // 解绑手机号
                    unBindMobile(phoneNumStr, verificationCodeStr);
                }
            }
        });
    }

    /**
     * @param phoneNumStr         要解绑的手机号
     * @param verificationCodeStr 验证码
     * @Description: 解绑手机
     * @return: void
     */
    private void unBindMobile(String phoneNumStr, String verificationCodeStr) {
        // Without a stored token the method returns silently: no HUD, no request and no message.
        String token = KVUtil.getCurrentUserToken(this);
        if (token != null) {
            ProgressHUD.getInstance(UnBindPhoneActivity.this).show();
            // Here the code is sent under the key verify_code, while the registration screen sends
            // it as captcha.
            new UCNetRequest().action("user_mobile_change").paramKVs("token", token, "mobile", phoneNumStr, "verify_code", verificationCodeStr)
                    .listener(new NetControl.Listener() {

                        @Override
                        public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                            ProgressHUD.getInstance(UnBindPhoneActivity.this).cancel();
                            Log.d("LLS", "code-------" + resp.statusCode);
                            switch (resp.statusCode) {
                                case 200:
                                    Toast.makeText(UnBindPhoneActivity.this, "解绑手机号成功", Toast.LENGTH_SHORT).show();
                                    // Sets RESULT_CODE_UNBIND_PHONE without an intent before
                                    // exiting.
                                    UnBindPhoneActivity.this.setResult(Constant.RESULT_CODE_UNBIND_PHONE);
                                    Util.exitActivity(UnBindPhoneActivity.this);
                                    break;
                                // 252 and 428 share one message.
                                case 252:
                                case 428:
                                    Toast.makeText(UnBindPhoneActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(UnBindPhoneActivity.this, "解绑失败，错误码" + resp.statusCode, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }).build().start();
        }
    }

    /**
     * @Title: getVerifyCode
     * @Description: 获取验证码
     * @return: void
     */
    private void getVerifyCode(final String phoneNumberStr) {
        // Taps while a countdown is running do nothing.
        if (!startTimer) {
            ProgressHUD.getInstance(UnBindPhoneActivity.this).show();
            // Uses the same endpoint as registration, but with type
            // REQUEST_VERIFY_CODE_UNBIND_MOBILE and no channelTag.
            new UCNetRequest().action("verify_code/mobile_verify_code").paramKVs("type", Constant.REQUEST_VERIFY_CODE_UNBIND_MOBILE, "mobile", phoneNumberStr)
                    .listener(new NetControl.Listener() {

                        @Override
                        public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                            Log.d("whl", resp.statusCode + resp.respJSON.toString());
                            ProgressHUD.getInstance(UnBindPhoneActivity.this).cancel();
                            switch (resp.statusCode) {
                                case 200:
                                    // Only a 200 starts the countdown; on any other code
                                    // startTimer stays false, so the user can retry at once.
                                    Util.startVerifyTimer(handler, 1);
                                    startTimer = true;
                                    break;
                                case 235:
                                    Toast.makeText(UnBindPhoneActivity.this, "手机号不合法", Toast.LENGTH_SHORT).show();
                                    break;

                                default:
                                    Toast.makeText(UnBindPhoneActivity.this, "验证码获取失败,错误码：" + resp.statusCode, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }).build().start();
        }
    }

    /**
     * Acts only on messages whose what is 1, the same value passed to startVerifyTimer, and reads
     * the seconds left from arg1. For example, arg1 = 12 shows "12s重新获取" and keeps the button
     * disabled; arg1 = 0 restores the label, clears startTimer and enables the button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getCodeTV != null) {
                if (msg.what == 1) {
                    if (msg.arg1 > 0) {
                        getCodeTV.setText(msg.arg1 + "s重新获取");
                    } else {
                        getCodeTV.setText("获取验证码");
                        startTimer = false;
                    }
                    getCodeTV.setEnabled(!startTimer);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Adds the same slide-out animation as the cancel button, so both ways of leaving look
        // alike.
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
