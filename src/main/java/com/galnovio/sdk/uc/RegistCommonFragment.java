/*
 * Holds the ordinary account-registration form. registerJudge checks the account name, the
 * password and its confirmation, an optional phone number with its code, and optional real-name
 * details, stopping at the first failure. register then builds an alternating key/value list and
 * sends it. On success the credentials go back to the host activity as its result before the
 * activity exits. Code requests and the countdown work as a pair: getVerifyCode sets startTimer
 * after a successful request, and the handler updates tvGetCode and clears startTimer when the
 * count runs out.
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

import java.util.ArrayList;
import java.util.List;

public class RegistCommonFragment extends Fragment {

    private EditText nameET;// 姓名
    private EditText idET;// 身份证号
    private EditText et_username;
    private EditText et_password;
    private EditText et_password2;
    private EditText et_phonenumer;
    private EditText et_verifycode;
    private TextView tvRegist;
    private TextView cancelBtn;
    /**
     * Set by the phone field's watcher; only the length of the text decides it.
     */
    private boolean isValidMobile = false;
    private TextView tvGetCode;
    private String phoneNumer;
    private int rename = 0;
    /**
     * True while a countdown runs; getVerifyCode sends nothing while it is set, and the handler
     * clears it at a count of zero or less.
     */
    private boolean startTimer = false;
    private int type = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and every view id in initView are resolved by name through BaseUtils at run
        // time.
        View view = inflater.inflate(BaseUtils.get_R_Layout(getContext(),"gfan_common_regist_view"), container, false);
        this.initView(view);
        return view;

    }

    private void initView(View commonView) {
        et_username = (EditText) commonView.findViewById(BaseUtils.get_R_id(getContext(),"et_username"));
        et_phonenumer = (EditText) commonView.findViewById(BaseUtils.get_R_id(getContext(),"et_phonenumer"));
        et_password = (EditText) commonView.findViewById(BaseUtils.get_R_id(getContext(),"et_password"));
        et_password2 = (EditText) commonView.findViewById(BaseUtils.get_R_id(getContext(),"et_password2"));
        et_verifycode = (EditText) commonView.findViewById(BaseUtils.get_R_id(getContext(),"et_verifycode"));

        tvGetCode = (TextView) commonView.findViewById(BaseUtils.get_R_id(getContext(),"verifycodeBtn"));
        tvGetCode.setEnabled(true);
        tvGetCode.setText("获取验证码");

        nameET = (EditText) commonView.findViewById(BaseUtils.get_R_id(getContext(),"et_name"));
        idET = (EditText) commonView.findViewById(BaseUtils.get_R_id(getContext(),"et_id"));

        tvRegist = (TextView) commonView.findViewById(BaseUtils.get_R_id(getContext(),"registBtn"));
        cancelBtn = (TextView) commonView.findViewById(BaseUtils.get_R_id(getContext(),"cancelBtn"));

        et_phonenumer.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any characters count, provided the untrimmed text has exactly
                // Constant.PHONE_NUM_LENGTH of them.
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

        tvGetCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isValidMobile) {
                    phoneNumer = et_phonenumer.getText().toString().trim();
                    getVerifyCode(phoneNumer);
                } else {
                    Toast.makeText(RegistCommonFragment.this.getContext(), "请输入有效的手机号", Toast.LENGTH_SHORT).show();

                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Exits without setting a result, so the host activity receives none of the result
                // data from the success path.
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
    /** 注册方法 */
    private void register(final String userName, final String passWord, String phoneNumer, String verifyCode, String name, String idcard) {
        // The list alternates keys and values, the same pairing the other requests pass to
        // paramKVs directly, so each key added must be followed by its value.
        List<Object> paramsList = new ArrayList<Object>();
        paramsList.add("username");
        paramsList.add(userName);
        paramsList.add("password");
        paramsList.add(passWord);
        paramsList.add("rename");
        // Without a phone number, rename is 0 and no mobile or verify_code is sent, even if a code
        // was typed. With one, rename is 1 and both follow, e.g. "username, u, password, p,
        // rename, 1, mobile, m, verify_code, c".
        if (StringUtils.isEmpty(phoneNumer)) {
            paramsList.add(0);
        } else {
            paramsList.add(1);
            paramsList.add("mobile");
            paramsList.add(phoneNumer);
            paramsList.add("verify_code");
            paramsList.add(verifyCode);
        }
        String channel = StatisticUtil.getChannel(getContext());
        // channelTag is sent only when StatisticUtil reports a non-empty channel.
        if (!TextUtils.isEmpty(channel)) {
            paramsList.add("channelTag");
            paramsList.add(channel);
        }
        // Real-name data is sent only when both parts are present; an id card typed without a name
        // is dropped here.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idcard)) {
            paramsList.add("realname");
            paramsList.add(name);
            paramsList.add("idcard");
            paramsList.add(idcard);
        }

        ProgressHUD.getInstance(getContext()).show();
        new UCNetRequest().action("register_token").paramKVs(paramsList.toArray()).listener(new NetControl.Listener() {
            @Override
            public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                Log.d("LLS", "注册-----》普通注册");
                ProgressHUD.getInstance(getContext()).cancel();
                switch (resp.statusCode) {
                    case 200:
                        Intent intent = new Intent();
                        intent.putExtra("username", userName);
                        intent.putExtra("password", passWord);
                        // The result is set before Util.exitActivity, so the caller can receive
                        // the new username and password when the activity closes.
                        getActivity().setResult(Constant.RESULT_CODE_REGIST_COMMON, intent);
                        Toast.makeText(getContext(), "注册成功！！", Toast.LENGTH_SHORT).show();
                        Util.exitActivity(getActivity());
                        break;
                    // Each known status gets its own message; any other status falls to the
                    // default, which shows the number.
                    case 214:
                        Toast.makeText(getContext(), "用户名已存在", Toast.LENGTH_SHORT).show();
                        break;
                    case 212:
                        Toast.makeText(getContext(), "密码错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 252:
                        Toast.makeText(getContext(), "验证码错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 428:
                        Toast.makeText(getActivity(), "验证错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 213:
                        Toast.makeText(getContext(), "用户非法", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(getContext(), "注册失败：错误码" + resp.statusCode, Toast.LENGTH_SHORT).show();
                }
            }
        }).build().start();

    }


    /** 获取验证码 */
    private void getVerifyCode(String phoneNumer) {

        if (!startTimer) {
            ProgressHUD.getInstance(getActivity()).show();
            new UCNetRequest().action("verify_code/mobile_verify_code").paramKVs("type", Constant.REQUEST_VERIFY_CODE_REGIST, "mobile", phoneNumer)
                    .listener(new NetControl.Listener() {
                        @Override
                        public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                            ProgressHUD.getInstance(getActivity()).cancel();
                            switch (resp.statusCode) {
                                case 200:
                                    // Here an HTTP 200 alone starts the countdown; the response
                                    // body is not read, unlike the reset screen's code request.
                                    Util.startVerifyTimer(handler, 1);
                                    startTimer = true;
                                    break;
                                case 235:
                                    Toast.makeText(getActivity(), "手机号不合法", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(getActivity(), "验证码获取失败,错误码：" + resp.statusCode, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).build().start();
        }
    }

    // 验证码倒计时
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips messages that arrive before tvGetCode has been assigned.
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
     * Checks the fields in form order and returns at the first failure, so each tap shows one
     * error at most; register runs only when every check passes.
     */
    public void registerJudge() {
        Log.d("LS", "普通注册");
        String userName = et_username.getText().toString().trim();
        if (StringUtils.isEmpty(userName)) {
            Util.setErrorMessage(et_username, "请输入账号名");
            return;
        }
        // Both the account name here and the password below need at least 6 characters after
        // trimming.
        if (userName.length() < 6) {
            Util.setErrorMessage(et_username, "您输入的账户不可用，请重新输入");
            return;
        }
        String passWord = et_password.getText().toString().trim();
        if (StringUtils.isEmpty(passWord)) {
            Util.setErrorMessage(et_password, "请输入密码（6-16位）");
            return;
        }
        if (passWord.length() < 6) {
            Util.setErrorMessage(et_password, "您输入的密码不可用，请重新输入");
            return;
        }
        String passWord2 = et_password2.getText().toString().trim();

        if (StringUtils.isEmpty(passWord2)) {
            Util.setErrorMessage(et_password2, "请再次输入密码");
            return;
        }
        // A mismatch clears only the confirmation field and keeps the first password.
        if (!passWord2.equals(passWord)) {
            Toast.makeText(getActivity(), "两次填写的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
            et_password2.setText("");
            return;
        }

        // 手机和验证码
        String phoneNumer = et_phonenumer.getText().toString().trim();
        String verifyCode = et_verifycode.getText().toString().trim();
        // The phone number is optional. A code is required only when a number is given, and a code
        // without a number reaches register but is not sent.
        if (!StringUtils.isEmpty(phoneNumer) && StringUtils.isEmpty(verifyCode)) {
            Util.setErrorMessage(et_verifycode, "请输入验证码");
            return;
        }
        // 实名信息
        String name = nameET.getText().toString().trim();
        String id = idET.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            // Requires one Chinese character followed by 1 to 14 more, each of which may be
            // preceded by a single "·". So a name has 2 to 15 Chinese characters: one character
            // fails, and two characters joined by "·" pass.
            if (!name.matches("^[\\u4e00-\\u9fa5](·?[\\u4e00-\\u9fa5]){1,14}$")) {
                Util.setErrorMessage(nameET, "姓名为2~15位中文字符！");
                return;
            }
            // The id card becomes required only once a name is entered.
            if (TextUtils.isEmpty(id)) {
                Util.setErrorMessage(idET, "身份证号不能为空!");
                return;
            }
            // Only the length is tested, so any 18 characters pass this check.
            if (id.length() != 18) {
                Util.setErrorMessage(idET, "请输入有效的身份证号!");
                return;
            }

        }

        // name and id may both be empty here; register then omits the real-name fields.
        register(userName, passWord, phoneNumer, verifyCode, name, id);
    }

}
