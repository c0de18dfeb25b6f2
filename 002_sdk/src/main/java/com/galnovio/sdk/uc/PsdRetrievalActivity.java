/*
 * Resets a forgotten password through a verification code sent to the user's bound mobile number,
 * followed by a new password entered twice. A text watcher keeps isValidMobile in step with the
 * phone field's length, and that flag gates the code request. A successful code request starts a
 * countdown whose messages arrive at handler. startTimer is shared by handler and getVerifyCode
 * and blocks repeat requests until the count reaches zero. The confirm button checks the fields in
 * a fixed order and only then calls psdRetrieval, whose server reply decides whether the screen
 * closes.
 */
package com.galnovio.sdk.uc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import com.galnovio.sdk.HUD.ProgressHUD;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.Constant;
import com.galnovio.sdk.util.StringUtils;
import com.galnovio.sdk.util.Util;

/**
 * 找回密码界面
 */
public class PsdRetrievalActivity extends BaseActivity {
    /**
     * Trimmed copies of the field text, overwritten on each click; they are not updated as the
     * user types.
     */
    private String phoneNumStr, verificationCodeStr, newPsdStr, newPsdAgainStr;
    /**
     * Set only from the phone field's raw length matching Constant.PHONE_NUM_LENGTH; the
     * characters themselves are not checked, so any text of the right length passes.
     */
    private boolean isValidMobile = false;// 手机号码是否合法

    /**
     * True from a successful code request until handler receives a zero count; while it is true,
     * getVerifyCode does nothing and the button stays disabled.
     */
    private boolean startTimer = false;
    /**
     * Receives the countdown messages for the timer started with Util.startVerifyTimer, reading
     * msg.arg1 as the seconds left.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // getCodeTV is only assigned in initView, so a message that arrives while it is still
            // null is ignored.
            if (null != getCodeTV) {
                // Example: arg1 = 5 shows "5s重新发送" and keeps the button disabled because
                // startTimer is still true; arg1 = 0 restores the label, clears startTimer and
                // enables the button again.
                if (msg.arg1 > 0) {
                    getCodeTV.setText(msg.arg1 + "s重新发送");
                } else {
                    getCodeTV.setText("获取验证码");
                    startTimer = false;
                }
                // The enabled state follows startTimer rather than arg1, so the button only comes
                // back after the zero message clears the flag.
                getCodeTV.setEnabled(!startTimer);
            }
        };
    };
    private TextView getCodeTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.fixedOrientation(this);
        setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_psd_retrieval_activity"));
        // Must run after setContentView, because initView looks up its views in the layout that
        // call inflated.
        initView();
        setIsShowCancel(true);
    }

    /**
     * 初始化view
     */
    private void initView() {
        // 绑定的手机号码
        final EditText phoneNumberEt = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(),
                "et_phonenumer"));
        phoneNumberEt.setHint("请输入绑定的手机号");
        // 获取验证码
        getCodeTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "verifycodeBtn"));
        getCodeTV.setEnabled(true);
        getCodeTV.setText("获取验证码");
        phoneNumberEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length is measured before trimming, so a leading or trailing space counts
                // toward PHONE_NUM_LENGTH.
                if (s.length() == Constant.PHONE_NUM_LENGTH) {
                    isValidMobile = true;
                } else {
                    isValidMobile = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        getCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidMobile) {
                    // The number is trimmed here, but validity was judged on the untrimmed length,
                    // so padded input can pass the check and then be sent shorter.
                    phoneNumStr = phoneNumberEt.getText().toString().trim();
                    getVerifyCode(phoneNumStr);
                } else {
                    Toast.makeText(PsdRetrievalActivity.this, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 新密码
        final EditText newPsdET = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_password"));
        newPsdET.setHint("请输入新密码（6-16位）");
        // 再次输入新密码
        final EditText newPsdAgainEt = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(),
                "et_password2"));
        newPsdAgainEt.setHint("请再次输入新密码（6-16位）");
        // 验证码
        final EditText verifyEt = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_verifycode"));
        // 取消
        TextView negativeTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "cancelBtn"));
        negativeTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // overridePendingTransition has to come straight after finish for the slide
                // animation to apply to this close.
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        // 确定
        TextView positiveTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "registBtn"));
        positiveTV.setText("确定");
        // The checks run in this order and stop at the first failure: phone empty, phone length,
        // code empty, password empty, password shorter than 6, confirmation empty, confirmation
        // mismatch.
        positiveTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneNumStr = phoneNumberEt.getText().toString().trim();
                if (StringUtils.isEmpty(phoneNumStr)) {
                    Util.setErrorMessage(phoneNumberEt, "请输入绑定的手机号", newPsdET, verifyEt, newPsdAgainEt);
                } else if (phoneNumStr.length() != Constant.PHONE_NUM_LENGTH) {
                    Util.setErrorMessage(phoneNumberEt, "手机号错误，请重新填写", newPsdET, verifyEt, newPsdAgainEt);
                } else {
                    verificationCodeStr = verifyEt.getText().toString().trim();
                    if (StringUtils.isEmpty(verificationCodeStr)) {
                        Util.setErrorMessage(verifyEt, "请输入验证码", newPsdET, newPsdAgainEt);
                    } else {
                        newPsdStr = newPsdET.getText().toString().trim();
                        if (StringUtils.isEmpty(newPsdStr)) {
                            Util.setErrorMessage(newPsdET, "请输入新密码（6-16位）", newPsdAgainEt);
                        } else {
                            // Only the minimum of 6 characters is enforced in this method; the
                            // upper limit of 16 shown in the hint is not checked here.
                            if (newPsdStr.length() < 6) {
                                Util.setErrorMessage(newPsdET, "您输入的密码不可用，请重新输入", newPsdAgainEt);
                            } else {
                                newPsdAgainStr = newPsdAgainEt.getText().toString().trim();
                                if (StringUtils.isEmpty(newPsdAgainStr)) {
                                    Util.setErrorMessage(newPsdAgainEt, "请再次输入新密码");
                                } else {
                                    if (!newPsdAgainStr.equals(newPsdStr)) {
                                        Toast.makeText(PsdRetrievalActivity.this, "两次填写的密码不一致，请重新输入", Toast.LENGTH_SHORT)
                                                .show();
                                        // Only the confirmation field is cleared, so the user
                                        // retypes it against the new password that is kept.
                                        newPsdAgainEt.setText("");
                                    } else {
                                        // The phone sent is the one read on this click, which need
                                        // not match the number the code was requested for.
                                        psdRetrieval(phoneNumStr, verificationCodeStr, newPsdStr);// 重置密码
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * 获取验证码
     *
     * @param phoneNumberStr
     */
    private void getVerifyCode(String phoneNumberStr) {
        // While the countdown runs, extra clicks send no request and show no progress HUD.
        if (!startTimer) {
            ProgressHUD.getInstance(PsdRetrievalActivity.this).show();
            new UCNetRequest()
                    .action("verify_code/mobile_verify_code")
                    .paramKVs("type", Constant.REQUEST_VERIFY_CODE_PSD_RETRIEVAL, "mobile", phoneNumberStr)
                    .listener(new NetControl.Listener() {
                        @Override
                        public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                            // The HUD is cancelled first, for every status, so it never outlives
                            // the request.
                            ProgressHUD.getInstance(PsdRetrievalActivity.this).cancel();
                            switch (resp.statusCode) {
                                case 200: // 成功
                                    JSONObject response = resp.respJSON.getJSONObject("response");
                                    int error_code = response.getInt("code");
                                    // The countdown starts only when statusCode is 200 and the
                                    // inner code is 0; a 200 with any other code leaves the button
                                    // usable and shows no message.
                                    if (error_code == 0) {
                                        Util.startVerifyTimer(handler, 1);
                                        startTimer = true;
                                    }
                                    break;
                                default:
                                    Toast.makeText(PsdRetrievalActivity.this, "验证码获取失败,错误码：" + resp.statusCode, Toast.LENGTH_SHORT)
                                            .show();
                                    break;
                            }
                        }
                    }).build().start();
        }
    }

    /**
     * 重置密码
     *
     * @param phoneNumStr
     * @param verificationCodeStr
     * @param newPsdStr
     */
    private void psdRetrieval(String phoneNumStr, String verificationCodeStr, String newPsdStr) {
        // Sends the phone, code and new password together; the HUD is shown here and cancelled at
        // the start of the callback.
        ProgressHUD.getInstance(PsdRetrievalActivity.this).show();
        new UCNetRequest()
                .action("mobile_reset_password")
                .paramKVs("mobile", phoneNumStr, "verify_code", verificationCodeStr, "password", newPsdStr)
                .listener(new NetControl.Listener() {

                    @Override
                    public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                        ProgressHUD.getInstance(PsdRetrievalActivity.this).cancel();
                        switch (resp.statusCode) {
                            case 200: // 成功
                                JSONObject response = resp.respJSON.getJSONObject("response");
                                int error_code = response.getInt("code");
                                // Code 0 closes the screen through Util.exitActivity; any other
                                // inner code keeps the form open so the user can retry.
                                if (error_code == 0) {
                                    Toast.makeText(PsdRetrievalActivity.this, "密码更改成功", Toast.LENGTH_SHORT).show();
                                    Util.exitActivity(PsdRetrievalActivity.this);
                                } else {
                                    Toast.makeText(PsdRetrievalActivity.this, "密码更改失败", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 214: // 用户不存在
                                Toast.makeText(PsdRetrievalActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
                                break;
                            case 252:// 验证码错误
                                Toast.makeText(PsdRetrievalActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                                break;
                            // 428 gives the same message as 252, so the user cannot tell the two
                            // statuses apart.
                            case 428:// 验证码错误
                                Toast.makeText(PsdRetrievalActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                                break;
                            // Any status not listed above is shown to the user as a number.
                            default:
                                Toast.makeText(PsdRetrievalActivity.this, "密码更改失败,错误码：" + resp.statusCode, Toast.LENGTH_SHORT)
                                        .show();
                                break;
                        }
                    }

                }).build().start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The screen also goes through Util.exitActivity after the default back handling.
        Util.exitActivity(PsdRetrievalActivity.this);
    }
}
