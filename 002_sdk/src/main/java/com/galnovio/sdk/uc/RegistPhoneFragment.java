/*
 * Phone-number registration screen: the user enters a mobile number, requests an SMS verification
 * code, types a password twice and submits. The code button calls getVerifyCode. A 200 response
 * starts a countdown whose ticks reach handler. Handler rewrites the button label on each tick and
 * clears startTimer at zero, which is what lets getVerifyCode send again. The submit button runs
 * registerJudge, which checks the fields in order and passes them to register; a 200 there returns
 * the mobile and password to the host activity as its result and closes it.
 */
package com.galnovio.sdk.uc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galnovio.sdk.util.StatisticUtil;
import com.galnovio.sdk.util.StringUtils;
import com.galnovio.sdk.util.Util;

public class RegistPhoneFragment extends Fragment {

    private EditText et_phonenumer;
    private EditText et_password;
    private EditText et_password2;
    private EditText et_verifycode;

    private TextView tvGetCode;
    private TextView tvRegist;
    private TextView cancelBtn;

    /**
     * Sent unchanged as the rename parameter of the register_token request; nothing in this class
     * modifies it.
     */
    private int rename = 1;
    /**
     * True from a successful code request until the countdown reaches zero; while it is set,
     * getVerifyCode sends nothing and handler keeps the code button disabled.
     */
    private boolean startTimer = false;
    /**
     * Recomputed on every edit of the phone field; it is true only when the text length equals
     * Constant.PHONE_NUM_LENGTH, so it checks length and not the characters themselves.
     */
    private boolean isVaildMobile = false;
    private int type=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids are looked up by name through BaseUtils, so each name used in
        // this class must match a resource that exists at run time.
        View view = inflater.inflate(BaseUtils.get_R_Layout(getContext(), "gfan_phone_regist_view"), container, false);
        initView(view);
        return view;
    }

    private void initView(View phoneView) {
        et_phonenumer = (EditText) phoneView.findViewById(BaseUtils.get_R_id(getContext(), "et_phonenumer"));
        et_password = (EditText) phoneView.findViewById(BaseUtils.get_R_id(getContext(), "et_password"));
        et_password2 = (EditText) phoneView.findViewById(BaseUtils.get_R_id(getContext(), "et_password2"));
        et_verifycode = (EditText) phoneView.findViewById(BaseUtils.get_R_id(getContext(), "et_verifycode"));

        tvGetCode = (TextView) phoneView.findViewById(BaseUtils.get_R_id(getContext(), "verifycodeBtn"));
        // Starts enabled with the default label; handler later toggles both while a countdown
        // runs.
        tvGetCode.setEnabled(true);
        tvGetCode.setText("获取验证码");

        tvRegist = (TextView) phoneView.findViewById(BaseUtils.get_R_id(getContext(), "registBtn"));

        cancelBtn = (TextView) phoneView.findViewById(BaseUtils.get_R_id(getContext(), "cancelBtn"));


        et_phonenumer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the raw text, including any spaces, while the click handler below trims
                // the text before sending it.
                if (s.length() == Constant.PHONE_NUM_LENGTH) {
                    isVaildMobile = true;
                } else {
                    isVaildMobile = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tvGetCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request depends only on the length flag; a number of the wrong length gets a
                // toast and no request.
                if (isVaildMobile) {
                    String phoneNumer = et_phonenumer.getText().toString().trim();
                    getVerifyCode(phoneNumer);
                } else {
                    Toast.makeText(getContext(), "请输入有效的手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the host activity through Util.exitActivity without setting any result
                // here.
                Util.exitActivity(getActivity());
            }
        });
        tvRegist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                registerJudge();
            }
        });
    }

    private void getVerifyCode(String phoneNumer) {
        // Taps while a countdown is running fall through and do nothing.
        if (!startTimer) {
            ProgressHUD.getInstance(getContext()).show();
            NetRequest request = new UCNetRequest().action("verify_code/mobile_verify_code")
                    .listener(new NetControl.Listener() {

                        @Override
                        public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                            Log.d("LLS", resp.statusCode + resp.respJSON.toString());
                            // The HUD is dismissed before the switch, so it closes on success and
                            // on every error code alike.
                            ProgressHUD.getInstance(getContext()).cancel();
                            switch (resp.statusCode) {
                                case 200:
                                    // Only a 200 starts the countdown; every other code shows a
                                    // toast and leaves startTimer false, so the user can retry at
                                    // once.
                                    Util.startVerifyTimer(handler, 1);
                                    startTimer = true;
                                    break;
                                case 253:
                                    Toast.makeText(getActivity(), "手机号已存在", Toast.LENGTH_SHORT).show();
                                    break;
                                case 235:
                                    Toast.makeText(getActivity(), "手机号不合法", Toast.LENGTH_SHORT).show();
                                    break;
                                case 428:
                                    Toast.makeText(getActivity(), "验证错误", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(getActivity(), "验证码获取失败,错误码：" + resp.statusCode, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });

            // channelTag is added only when a channel is known; an empty or null channel sends
            // just type and mobile.
            String channel = StatisticUtil.getChannel(getContext());
            if (TextUtils.isEmpty(channel)) {
                request.paramKVs("type", Constant.REQUEST_VERIFY_CODE_REGIST, "mobile", phoneNumer);
            } else {
                request.paramKVs("type", Constant.REQUEST_VERIFY_CODE_REGIST, "mobile", phoneNumer,"channelTag", StatisticUtil.getChannel(getContext()));
            }
            request.build().start();
        }
    }

    /**
     * Receives countdown ticks that carry the seconds left in arg1, and ignores msg.what. For
     * example, arg1 = 30 shows "30s重新获取" and keeps the button disabled because startTimer is still
     * true; arg1 = 0 restores the default label, clears startTimer and enables the button again.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Guards against ticks that arrive before initView has assigned the button.
            if (tvGetCode != null) {
                if (msg.arg1 > 0) {
                    tvGetCode.setText(msg.arg1 + "s重新获取");
                } else {
                    tvGetCode.setText("获取验证码");
                    startTimer = false;
                }
                tvGetCode.setEnabled(!startTimer);
            }
        }
    };

    /**
     * Checks the fields top to bottom and stops at the first failure, so only one error is raised
     * at a time: phone (empty or wrong length), then code (empty), then password (empty or shorter
     * than 6), then confirmation (empty or different). It checks the phone length itself rather
     * than reading isVaildMobile.
     */
    public void registerJudge() {
        String phoneNumStr = et_phonenumer.getText().toString().trim();
        if (StringUtils.isEmpty(phoneNumStr)) {
            Util.setErrorMessage(et_phonenumer, "请输入手机号", et_password, et_password2, et_verifycode);
            return;

        } else if (phoneNumStr.length() != Constant.PHONE_NUM_LENGTH) {
            Util.setErrorMessage(et_phonenumer, "手机号错误，请重新填写", et_password, et_password2, et_verifycode);
            return;

        }

        String verificationCodeStr = et_verifycode.getText().toString().trim();
        if (StringUtils.isEmpty(verificationCodeStr)) {
            Util.setErrorMessage(et_verifycode, "请输入验证码", et_password, et_password2);
            return;
        }

        String newPsdStr = et_password.getText().toString().trim();
        if (StringUtils.isEmpty(newPsdStr)) {
            Util.setErrorMessage(et_password, "请输入密码（6-16位）", et_password2);
            return;
        } else if (newPsdStr.length() < 6) {
            Util.setErrorMessage(et_password, "您输入的密码不可用，请重新输入", et_password2);
            return;
        }

        String newPsdAgainStr = et_password2.getText().toString().trim();
        if (StringUtils.isEmpty(newPsdAgainStr)) {
            Util.setErrorMessage(et_password2, "请再次输入密码");
            return;
        } else if (!newPsdAgainStr.equals(newPsdStr)) {
            Toast.makeText(getActivity(), "两次填写的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
            et_password2.setText("");
            return;
        }
        // The arguments go in the order password, phone, code, which matches register's parameter
        // order.
        register(newPsdStr, phoneNumStr, verificationCodeStr);
    }

    /**
     * Posts register_token with the rename value and Constant.REGISTER_MOBILE_VERIFY_CODE as
     * captchaType; it does not look at startTimer or at whether a code was requested on this
     * screen.
     */
    private void register(final String passWord, final String phoneNumer, String verifyCode) {
        ProgressHUD.getInstance(getActivity()).show();
        new UCNetRequest().action("register_token")
                .paramKVs("mobile", phoneNumer, "captcha", verifyCode, "password", passWord, "rename", rename, "captchaType", Constant.REGISTER_MOBILE_VERIFY_CODE)
                .listener(new NetControl.Listener() {

                    @Override
                    public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                        Log.i("LLS", "注册----》手机注册");
                        ProgressHUD.getInstance(getContext()).cancel();
                        switch (resp.statusCode) {
                            case 200:
                                // On success the mobile and password go back in the result intent
                                // under exactly these keys, with RESULT_CODE_REGIST_PHONE, and
                                // then the activity exits; whatever reads the result depends on
                                // these key names.
                                Intent intent = new Intent();
                                intent.putExtra("mobile", phoneNumer);
                                intent.putExtra("password", passWord);
                                getActivity().setResult(Constant.RESULT_CODE_REGIST_PHONE, intent);
                                Util.exitActivity(getActivity());
                                break;
                            // Error codes keep the screen open with the typed values intact, so
                            // the user can correct them and resubmit.
                            case 214:
                                Toast.makeText(getContext(), "用户已存在", Toast.LENGTH_SHORT).show();
                                break;
                            case 252:
                                Toast.makeText(getContext(), "验证错误", Toast.LENGTH_SHORT).show();
                                break;
                            case 428:
                                Toast.makeText(getContext(), "验证码错误", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(getContext(), "注册失败，错误码：" + resp.statusCode, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }).build().start();
    }

}
