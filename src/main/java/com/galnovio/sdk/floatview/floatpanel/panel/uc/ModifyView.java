/*
 * Shows a form where the current account sets a username and password and can optionally bind a
 * mobile number with an SMS code. A text watcher keeps isValidMobile in step with the phone
 * field's length, and that flag gates the code request. A successful code request starts a
 * countdown that the handler draws on the code button, and startTimer blocks repeat requests until
 * it reaches zero. The confirm button runs registerJudge, which validates the trimmed inputs and
 * calls completeInfo to send change_user_info. On confirmed success it saves the new name,
 * password and a Common login type before closing the panel.
 */
package com.galnovio.sdk.floatview.floatpanel.panel.uc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.galnovio.sdk.uc.LoginResult;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.Constant;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.StringUtils;
import com.galnovio.sdk.util.Util;

/**
 * 完善用户信息界面
 */
public class ModifyView extends PanelView {

    private EditText et_username, et_password, et_password2, et_phonenumer,
            et_verifycode;
    private TextView tvRegist, cancelBtn;
    private TextView tvGetCode;
    /**
     * Set in the code-request callback once the server accepts, and cleared by the handler when
     * the countdown reaches zero. While it is set, getVerifyCode sends nothing and the button
     * stays disabled.
     */
    private boolean startTimer = false;
    /**
     * Reflects only whether the phone field's length equals Constant.PHONE_NUM_LENGTH; no digit or
     * prefix check is made.
     */
    private boolean isValidMobile = false;

    public ModifyView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(BaseUtils.get_R_Layout(getContext(), "gfan_modfiy_activity"),this);
        initView();
    }

    private void initView() {
        
        HeaderView headerView = (HeaderView) findViewById(BaseUtils.get_R_id(getContext(), "headerview"));
        headerView.getTitleTV().setText("完善个人信息");
        headerView.getLeftIV().setVisibility(View.VISIBLE);
        headerView.getLeftIV().setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                exitViewByViewBack(v, false);
            }
        });

        et_username = (EditText) findViewById(BaseUtils.get_R_id(getContext(),
                "et_username"));
        et_username.setOnKeyListener(this);
        et_phonenumer = (EditText) findViewById(BaseUtils.get_R_id(getContext(),
                "et_phonenumer"));
        et_phonenumer.setOnKeyListener(this);
        et_password = (EditText) findViewById(BaseUtils.get_R_id(getContext(),
                "et_password"));
        et_password.setOnKeyListener(this);
        et_password2 = (EditText) findViewById(BaseUtils.get_R_id(getContext(),
                "et_password2"));
        et_password2.setOnKeyListener(this);
        et_verifycode = (EditText) findViewById(BaseUtils.get_R_id(getContext(),
                "et_verifycode"));
        et_verifycode.setOnKeyListener(this);
        tvGetCode = (TextView) findViewById(BaseUtils.get_R_id(getContext(),
                "verifycodeBtn"));
        // The button starts enabled with its default label; the handler later switches it between
        // the countdown text and this label.
        tvGetCode.setEnabled(true);
        tvGetCode.setText("获取验证码");
        tvRegist = (TextView) findViewById(BaseUtils.get_R_id(getContext(), "registBtn"));
        tvRegist.setText("确定");

        cancelBtn = (TextView) findViewById(BaseUtils.get_R_id(getContext(), "cancelBtn"));
        // 用于判断是否是手机号
        et_phonenumer.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Recomputed on every edit, so deleting one digit from a complete number at once
                // makes the code button refuse with a toast.
                if (s.length() == Constant.PHONE_NUM_LENGTH) {
                    isValidMobile = true;
                } else {
                    isValidMobile = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 获取验证码
        tvGetCode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isValidMobile) {
                    String phoneNumer = et_phonenumer.getText().toString();
                    ModifyView.this.getVerifyCode(phoneNumer);
                } else
                    Toast.makeText(getContext(), "请输入有效的手机号",
                            Toast.LENGTH_SHORT).show();
            }
        });

        // 取消
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exitViewByViewBack(v, false);
            }
        });

        // 确定
        tvRegist.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                registerJudge();
            }
        });
    }

    /**
     * 完善用户信息
     */
    public void completeInfo(final String username,final String passWord,
            final String phoneNumber, final String verifyCode) {
        ProgressViewHUD.getInstance(getContext()).show();
        final String token = KVUtil.getCurrentUserToken(getContext());
        // Mobile and verify code are sent only when both are non-empty. With a phone typed but no
        // code, the request carries just token, username and password, and the number is not
        // bound.
        Object[] params = null;
        if (!StringUtils.isEmpty(phoneNumber) && !StringUtils.isEmpty(verifyCode)) {
            params = new Object[] { "token", token, "username", username, "mobile", phoneNumber, "verify_code", verifyCode, "password", passWord };
        } else {
            params = new Object[] { "token", token, "username", username, "password", passWord };
        }
        // The arrays above alternate key and value, the same pairing passed to paramKVs elsewhere,
        // so new entries must keep that order.
        new UCNetRequest().action("change_user_info").paramKVs(params).listener(new NetControl.Listener(){
            @Override
            public void onComplete(NetRequest req, NetResponse resp)
                    throws Exception {
                ProgressViewHUD.getInstance(getContext()).cancel();
                switch(resp.statusCode) {
                case 200:
                    Log.d("whl", resp.respJSON.toString());
                    // A 200 status alone is not success here: the nested response code must also
                    // be 0 before anything is saved. Otherwise a failure message shows and the
                    // panel stays open.
                    if (resp.respJSON.getJSONObject("response").getInt("code") == 0) {
                        Toast.makeText(getContext(), "完善个人信息成功",
                                Toast.LENGTH_SHORT).show();
                        KVUtil.setCurrentUserName(getContext(), username);
                        KVUtil.setCurrentUserPsd(getContext(), passWord);
                        // The name and password just sent are stored along with a Common login
                        // type, so later reads of the stored user see the new credentials.
                        KVUtil.setCurrentUserType(getContext(), LoginResult.LoginType.Common.toString());
                        exitViewByViewBack(ModifyView.this, true);
                    } else {
                        Toast.makeText(getContext(), "完善个人信息失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 428:
                // Both codes share the verify-code message. As with every non-200 result, the
                // panel stays open for another try.
                case 252:
                    Toast.makeText(getContext(), "验证码错误", Toast.LENGTH_SHORT)
                        .show();
                    break;
                case 214:
                    Toast.makeText(getContext(), "用户名已经存在", Toast.LENGTH_SHORT).show();
                    break;
                case 213:
                    Toast.makeText(getContext(), "用户名不合法", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getContext(), "错误码" + resp.statusCode, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }).build().start();
    }

    /**
     * Created without a Looper argument, so it handles messages on the looper of the thread that
     * constructs the view and updates the button there. Each message's arg1 is the seconds left.
     * With 59 the button shows "59s重新获取" and stays disabled; with 0 or less the label is restored,
     * startTimer is cleared and the button is re-enabled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (tvGetCode != null) {
                if (msg.arg1 > 0) {
                    tvGetCode.setText(msg.arg1 + "s重新获取");
                } else {
                    tvGetCode.setText("获取验证码");
                    startTimer = false;
                }
                // The enabled state follows startTimer, so it is applied after the reset above to
                // re-enable the button on the final tick.
                tvGetCode.setEnabled(!startTimer);
            }
        }
    };

    /**
     * 通过手机获取验证码
     */
    private void getVerifyCode(final String phoneNumberStr) {
        // Repeat taps while a countdown is running do nothing, not even show a toast.
        if (!startTimer) {
            ProgressViewHUD.getInstance(getContext()).show();
            new UCNetRequest().action("verify_code/mobile_verify_code")
                    .paramKVs("type", Constant.REQUEST_VERIFY_CODE_COMPLETE_INFO, "mobile", phoneNumberStr)
                    .listener(new NetControl.Listener() {

                        @Override
                        public void onComplete(NetRequest req,
                                NetResponse resp) throws Exception {
                            Log.d("whl", resp.statusCode + resp.respJSON.toString());
                            ProgressViewHUD.getInstance(getContext()).cancel();
                            switch(resp.statusCode) {
                            case 200:
                                // The timer is given this handler so its ticks arrive in
                                // handleMessage. startTimer is set only after a 200, so a failed
                                // request leaves the button usable for an immediate retry.
                                Util.startVerifyTimer(handler, 1);
                                startTimer = true;
                                break;
                            case 235:
                                Toast.makeText(getContext(), "手机号不合法",
                                    Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(getContext(), "验证码获取失败,错误码："
                                        + resp.statusCode, Toast.LENGTH_SHORT)
                                        .show();
                                break;
                            }
                        }
                    }).build().start();
        }
    }

    /**
     * 校验输入后完善用户信息
     */
    public void registerJudge() {
        Log.d("LS", "完善个人中心");
        // Every field is trimmed, so leading or trailing spaces neither count toward the
        // six-character minimums nor reach the server.
        String userName = et_username.getText().toString().trim();
        String phoneNumer = et_phonenumer.getText().toString().trim();
        String passWord = et_password.getText().toString().trim();
        String passWord2 = et_password2.getText().toString().trim();
        String verifyCode = et_verifycode.getText().toString().trim();
        // Checks run in order and stop at the first failure. For example, the name "alice" with
        // password "secret1" stops at the length check, because the name is five characters.
        if (StringUtils.isEmpty(userName)) {
            Util.setErrorMessage(et_username, "请输入账号名", et_password, et_password2);
        } else if (userName.length()<6) {
            Util.setErrorMessage(et_username, "您输入的账户不可用，请重新输入", et_password, et_password2);
        } else if (StringUtils.isEmpty(passWord)) {
            Util.setErrorMessage(et_password, "请输入密码（6-16位）", et_password2);
        } else if (passWord.length()<6) {
            Util.setErrorMessage(et_password, "您输入的密码不可用，请重新输入", et_password2);
        } else if (StringUtils.isEmpty(passWord2)) {
            Util.setErrorMessage(et_password2, "请再次输入密码");
        } else if (!passWord2.equals(passWord)) {
            Toast.makeText(getContext(), "两次填写的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
            // Only the confirmation is cleared on a mismatch, leaving the first password for the
            // user to retype against.
            et_password2.setText("");
        } else {
            // Phone and code are not validated here; completeInfo decides from whether they are
            // empty whether to include them in the request.
            completeInfo(userName, passWord, phoneNumer, verifyCode);
        }
    }
}
