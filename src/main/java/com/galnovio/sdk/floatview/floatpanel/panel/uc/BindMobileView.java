/*
 * Panel where a signed-in user binds a phone number in two steps. The number counts as valid only
 * at exactly Constant.PHONE_NUM_LENGTH characters, and only then does the get-code text request a
 * verification code. On success, a countdown delivered through handler keeps that button disabled
 * until it reaches zero. The confirm button checks both fields and posts the number and code; a
 * successful bind exits with needRefresh true. Both network callbacks cancel the shared progress
 * HUD before branching on the status code.
 */
package com.galnovio.sdk.floatview.floatpanel.panel.uc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.sdk.HUD.ProgressViewHUD;
import com.galnovio.sdk.floatview.floatpanel.panel.HeaderView;
import com.galnovio.sdk.floatview.floatpanel.panel.PanelView;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.Constant;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.StringUtils;
import com.galnovio.sdk.util.Util;

/**
 * 绑定手机号
 */
public class BindMobileView extends PanelView {
    /**
     * Hold the last values read from the fields. Each tap re-reads the EditTexts, so the values
     * sent are current.
     */
    private String verificationCodeStr;
    private String phoneNumStr;

    public BindMobileView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(BaseUtils.get_R_Layout(getContext(), "gfan_bind_phone_num_activity"), this);
        initView();
    }

    /**
     * Kept as a field because the countdown handler rewrites its text and enabled state.
     */
    private TextView getCodeTV;
    /**
     * True while a countdown runs. getVerifyCode refuses new requests while it is set, and the
     * handler clears it when the count reaches zero.
     */
    private boolean startTimer = false;

    private void initView() {
        HeaderView headerView = (HeaderView) findViewById(BaseUtils.get_R_id(getContext(), "headerview"));
        headerView.getTitleTV().setText("绑定手机号");
        headerView.getLeftIV().setVisibility(View.VISIBLE);
        headerView.getLeftIV().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitViewByViewBack(v, false);
            }
        });

        final EditText phoneNumET = (EditText) findViewById(BaseUtils.get_R_id(getContext(), "et_phone_num"));
        // Routes back-key releases on this field to PanelView.onKey, so pressing back while typing
        // exits the panel.
        phoneNumET.setOnKeyListener(this);

        getCodeTV = (TextView) findViewById(BaseUtils.get_R_id(getContext(), "tv_get_code"));
        phoneNumET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only the length is compared here, so any text of that length enables the code
                // request.
                if (charSequence.length() == Constant.PHONE_NUM_LENGTH) {
                    isValidMobile = true;
                } else {
                    isValidMobile = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        getCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests a code only when the length check passed; otherwise a toast asks for a
                // valid number.
                if (isValidMobile) {
                    phoneNumStr = phoneNumET.getText().toString().trim();
                    getVerifyCode(phoneNumStr);
                } else {
                    Toast.makeText(getContext(), "请输入有效的手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });

        final EditText codeET = (EditText) findViewById(BaseUtils.get_R_id(getContext(), "et_code"));
        codeET.setOnKeyListener(this);

        TextView negativeTV = (TextView) findViewById(BaseUtils.get_R_id(getContext(), "tv_negative"));
        negativeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitViewByViewBack(view, false);
            }
        });

        TextView positiveTV = (TextView) findViewById(BaseUtils.get_R_id(getContext(), "tv_positive"));
        positiveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneNumStr = phoneNumET.getText().toString().trim();
                verificationCodeStr = codeET.getText().toString().trim();
                // Checks run in order: number present, number of the right length, code present.
                // The first failure marks its field through Util.setErrorMessage, and no request
                // is sent.
                if (StringUtils.isEmpty(phoneNumStr)) {
                    Util.setErrorMessage(phoneNumET, "请输入绑定的手机号", codeET);
                } else if (phoneNumStr.length() != Constant.PHONE_NUM_LENGTH) {
                    Util.setErrorMessage(phoneNumET, "手机号错误,请重新填写", codeET);
                } else if (StringUtils.isEmpty(verificationCodeStr)) {
                    Util.setErrorMessage(codeET, "请输入验证码");
                } else {
                    bindMobile(phoneNumStr, verificationCodeStr);
                }
            }
        });
    }

    /**
     * Without a stored token nothing happens, not even a message. With one, the HUD is shown and
     * the request carries token, mobile and verify_code.
     */
    private void bindMobile(String mobile, String verificationCodeStr) {
        String token = KVUtil.getCurrentUserToken(getContext());
        if (token != null) {
            ProgressViewHUD.getInstance(getContext()).show();
            new UCNetRequest().action("user_mobile_bind").paramKVs("token", token, "mobile", mobile, "verify_code", verificationCodeStr)
                    .listener(new NetControl.Listener() {
                        @Override
                        public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                            ProgressViewHUD.getInstance(getContext()).cancel();
                            // A 200 status alone is not success: response.code in the JSON must
                            // also be 0. Statuses 428 and 252 are both shown as a wrong code, and
                            // any other status is shown with its number.
                            switch (resp.statusCode) {
                                case 200:
                                    if (resp.respJSON.getJSONObject("response").getInt("code") == 0) {
                                        Toast.makeText(getContext(), "绑定手机号成功", Toast.LENGTH_SHORT).show();
                                        // Passes true for needRefresh, so the listener can tell a
                                        // completed bind from the cancel and back paths, which
                                        // pass false.
                                        exitViewByViewBack(BindMobileView.this, true);
                                    } else {
                                        Toast.makeText(getContext(), "绑定手机号失败", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 428:
                                case 252:
                                    Toast.makeText(getContext(), "验证码错误", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(getContext(), "绑定失败，错误码" + resp.statusCode, Toast.LENGTH_SHORT).show();

                            }
                        }
                    })
                    .build()
                    .start();
        }
    }

    /**
     * Written by the number field's text watcher and read by the get-code click handler.
     */
    private boolean isValidMobile = false;
    /**
     * Created without a Looper, so it binds to the thread that builds the view. Its messages
     * therefore run where getCodeTV can be updated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Handles only messages whose what is 1, treating arg1 as the seconds left. For
            // example, arg1 = 30 shows "30s重新获取" with the button disabled, while arg1 = 0 restores
            // the label, clears startTimer and re-enables the button.
            if (getCodeTV != null && msg.what == 1) {
                if (msg.arg1 > 0) {
                    getCodeTV.setText(msg.arg1 + "s重新获取");
                } else {
                    getCodeTV.setText("获取验证码");
                    startTimer = false;
                }
                getCodeTV.setEnabled(!startTimer);
            }
        }
    };


    //--------------------------------验证手机号部分--------------------------------

    private void getVerifyCode(String phoneNumberStr) {
        // Blocks a repeat request while a countdown is still running.
        if (!startTimer) {
            ProgressViewHUD.getInstance(getContext()).show();
            new UCNetRequest().action("verify_code/mobile_verify_code").paramKVs("type", Constant.REQUEST_VERIFY_CODE_BIND_MOBILE, "mobile", phoneNumberStr)
                    .listener(new NetControl.Listener() {
                        @Override
                        public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                            ProgressViewHUD.getInstance(getContext()).cancel();
                            switch (resp.statusCode) {
                                case 200:
                                    if (resp.respJSON.getJSONObject("response").getInt("code") == 0) {
                                        // startTimer is set only after the server confirms, so a
                                        // failed request leaves the button usable for a retry.
                                        Util.startVerifyTimer(handler, 1);
                                        startTimer = true;
                                    } else {
                                        Toast.makeText(getContext(), "验证码获取失败", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                // Status 235 is reported to the user as an invalid phone number.
                                case 235:
                                    Toast.makeText(getContext(), "手机号不合法", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(getContext(), "验证码获取失败,错误码：" + resp.statusCode, Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
            .build()
            .start();
        }
    }


}
