/*
 * Lets a user reset a forgotten password by phone. A text watcher on the phone field tracks
 * whether its length is right. The code button then requests a verification code, and the confirm
 * button checks the four fields in order before it sends the reset request. A successful code
 * request starts a countdown whose messages reach the shared handler, which relabels the code
 * button. getVerifyCode and the handler share startTimer: getVerifyCode sends nothing while it is
 * true, and the handler clears it when the count runs out.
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

import com.galnovio.sdk.HUD.ProgressHUD;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.Constant;
import com.galnovio.sdk.util.StringUtils;
import com.galnovio.sdk.util.Util;

import org.json.JSONObject;

public class PsdRetrievalActivity extends BaseActivity {

    private String phoneNumStr;// 手机号码
    private String verificationCodeStr;// 验证码
    private String newPsdStr;// 新密码
    private String newPsdAgainStr;// 再次输入密码
    /**
     * Recomputed on every change to the phone field, so it always reflects the current text length
     * rather than the text at the last click.
     */
    private boolean isValidMobile = false;
    /**
     * True from a successful code request until the handler receives a count of zero or less;
     * while true, taps on the code button send no request and the button stays disabled.
     */
    private boolean startTimer = false;
    private TextView getCodeTV;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.fixedOrientation(this);
        // The layout and, in initView, every view id are looked up by name through BaseUtils at
        // run time, so renaming a resource breaks the lookup without a compile error.
        setContentView(BaseUtils.get_R_Layout(getApplicationContext() , "gfan_psd_retrieval_activity"));
        // initView must follow setContentView, because its findViewById calls search the layout
        // set here.
        initView();
        setIsShowCancel(true);
    }

    private void initView() {
        final EditText phoneNumberEt = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_phonenumer"));
        phoneNumberEt.setHint("请输入绑定的手机号");
        
        getCodeTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "verifycodeBtn"));
        // Starts enabled with the idle label; the handler changes both once a countdown runs.
        getCodeTV.setEnabled(true);
        getCodeTV.setText("获取验证码");
        
        phoneNumberEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length of the raw, untrimmed text is compared, so any characters of
                // that length count as valid, and a trailing space makes an otherwise correct
                // number fail.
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
                if (isValidMobile) {
                    // The number is read again here because the watcher records only whether it is
                    // valid, not the text.
                    phoneNumStr = phoneNumberEt.getText().toString().trim();
                    getVerifyCode(phoneNumStr);
                } else {
                    Toast.makeText(PsdRetrievalActivity.this, "请输入有效的手机号", Toast.LENGTH_SHORT).show();

                }
            }
        });
        final EditText newPsdET = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_password"));
        newPsdET.setHint("请输入新密码（6-16位）");

        final EditText newPsdAgainEt = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_password2"));
        newPsdAgainEt.setHint("请再次输入新密码（6-16位）");

        final EditText verifyEt = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_verifycode"));
        
        final TextView negativeTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "cancelBtn"));
        negativeTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // Called after finish so that closing the screen slides out instead of using the
                // default transition.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        final TextView positiveTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "registBtn"));
        positiveTV.setText("确定");
        positiveTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in field order and return at the first failure, so each tap
                // reports at most one problem.
                phoneNumStr = phoneNumberEt.getText().toString().trim();
                if (StringUtils.isEmpty(phoneNumStr)) {
                    Util.setErrorMessage(phoneNumberEt, "请输入绑定的手机号", newPsdET, verifyEt, newPsdAgainEt);
                    return;
                }
                if (phoneNumStr.length() != Constant.PHONE_NUM_LENGTH) {
                    Util.setErrorMessage(phoneNumberEt, "手机号错误，请重新填写", newPsdET, verifyEt, newPsdAgainEt);
                    return;
                }
                verificationCodeStr = verifyEt.getText().toString().trim();
                if (StringUtils.isEmpty(verificationCodeStr)) {
                    Util.setErrorMessage(verifyEt, "请输入验证码", newPsdET, newPsdAgainEt);
                    return;
                }
                newPsdStr = newPsdET.getText().toString().trim();
                if (StringUtils.isEmpty(newPsdStr)) {
                    Util.setErrorMessage(newPsdET, "请输入新密码（6-16位）", newPsdAgainEt);
                    return;
                }
                // Only the minimum length is tested here, e.g. a 5-character password is rejected
                // and a 6-character one passes.
                if (newPsdStr.length() < 6) {
                    Util.setErrorMessage(newPsdET, "您输入的密码不可用，请重新输入", newPsdAgainEt);
                    return;
                }

                newPsdAgainStr = newPsdAgainEt.getText().toString().trim();
                if (StringUtils.isEmpty(newPsdAgainStr)) {
                    Util.setErrorMessage(newPsdAgainEt, "请再次输入新密码");
                    return;
                }
                // Both values are trimmed before comparing, so "abc123 " matches "abc123"; on a
                // mismatch only the confirmation field is cleared.
                if (!newPsdAgainStr.equals(newPsdStr)) {
                    Toast.makeText(PsdRetrievalActivity.this, "两次填写的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                    newPsdAgainEt.setText("");
                    return;
                }
                psdRetrieval(phoneNumStr, verificationCodeStr, newPsdStr);
            }
        });

    }
    /** 获取验证码 */
    private void getVerifyCode(String phoneNumberStr) {
        if (!startTimer) {
            // The progress HUD is cancelled first thing in the callback, whatever status comes
            // back.
            ProgressHUD.getInstance(this).show();
            new UCNetRequest().action("verify_code/mobile_verify_code").paramKVs("type", Constant.REQUEST_VERIFY_CODE_PSD_RETRIEVAL, "mobile", phoneNumberStr)
                    .listener(new NetControl.Listener() {
                        @Override
                        public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                            ProgressHUD.getInstance(PsdRetrievalActivity.this).cancel();
                            switch (resp.statusCode) {
                                case 200:
                                    // An HTTP 200 alone is not success here: the body's
                                    // response.code must be 0. If either key is missing, the
                                    // org.json getters throw JSONException, which onComplete is
                                    // declared to pass on.
                                    JSONObject response = resp.respJSON.getJSONObject("response");
                                    int state = response.getInt("code");
                                    if (state == 0) {
                                        Util.startVerifyTimer(handler, 1);
                                        // From here on, code requests are blocked until the
                                        // handler receives a count of zero or less.
                                        startTimer = true;
                                    } else {
                                        Toast.makeText(PsdRetrievalActivity.this, "获取失败,请稍后再试,", Toast.LENGTH_SHORT).show();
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
    /** 找回密码 */
    private void psdRetrieval(String phoneNumStr, String verificationCodeStr, String newPsdStr) {
        ProgressHUD.getInstance(this).show();
        new UCNetRequest().action("mobile_reset_password")
                .paramKVs("mobile", phoneNumStr, "verify_code", verificationCodeStr, "password", newPsdStr)
                .listener(new NetControl.Listener() {
                    @Override
                    public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                        ProgressHUD.getInstance(PsdRetrievalActivity.this).cancel();
                        switch (resp.statusCode) {
                            // On 200 the result again depends on response.code; codes 252 and 428
                            // both show the wrong-code message, and 214 reports an unknown user.
                            case 200:
                                JSONObject response = resp.respJSON.getJSONObject("response");
                                int state = response.getInt("code");
                                if (state == 0) {
                                    Toast.makeText(PsdRetrievalActivity.this, "密码更改成功", Toast.LENGTH_SHORT).show();
                                    // The screen closes only on success; every failure path leaves
                                    // the form filled in so the user can retry.
                                    Util.exitActivity(PsdRetrievalActivity.this);
                                } else {
                                    Toast.makeText(PsdRetrievalActivity.this, "密码更改失败", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 252:
                                Toast.makeText(PsdRetrievalActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                                break;
                            case 214:
                                Toast.makeText(PsdRetrievalActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
                                break;
                            case 428:
                                Toast.makeText(PsdRetrievalActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(PsdRetrievalActivity.this, "密码更改失败,错误码：" + resp.statusCode, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }).build().start();
    }
    /**
     * arg1 is the remaining count: a positive value shows it on the button, e.g. 30 gives
     * "30s重新发送", and zero or less restores the idle label and clears startTimer. The enabled state
     * then follows startTimer, so the button is disabled while counting and enabled afterwards.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips messages that arrive before getCodeTV has been assigned in initView.
            if (getCodeTV != null) {
                if (msg.arg1 > 0) {
                    getCodeTV.setText(msg.arg1 + "s重新发送");
                } else {
                    getCodeTV.setText("获取验证码");
                    startTimer = false;
                }
                getCodeTV.setEnabled(!startTimer);
            }
        };
    };
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so Util.exitActivity is applied on top of it.
        Util.exitActivity(this);
    }
}
