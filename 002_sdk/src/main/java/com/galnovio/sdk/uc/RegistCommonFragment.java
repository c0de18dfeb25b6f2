/*
 * Shows the account-name registration form in a host activity: a username, a password entered
 * twice, and an optional phone number with a verification code. The phone watcher, the code
 * button, handler and startTimer work together: a successful code request starts a countdown and
 * blocks further requests until handler receives zero. The register button calls registerJudge,
 * which checks the fields in order and then calls register. On success, register hands the
 * credentials back to the host activity as its result and closes it.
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

public class RegistCommonFragment extends Fragment {
	/**
	 * Assigned in initView during onCreateView; null before the view is created.
	 */
	private EditText et_username, et_phonenumer, et_password, et_password2, et_verifycode;
	private TextView tvGetCode, tvRegist,cancelBtn;
	private boolean isValidMobile = false;
    private String phoneNumer;
    private int rename = 0;
    /**
     * True from a successful code request until handler receives a zero count; it blocks
     * getVerifyCode and keeps tvGetCode disabled.
     */
    private boolean startTimer = false;
    private int type = 0;
	/**
	 * Reads msg.arg1 as the seconds left; for example, 3 shows "3s重新获取" with the button disabled,
	 * and 0 restores the label, clears startTimer and enables the button.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != tvGetCode) {
				if (msg.arg1 > 0) {
					tvGetCode.setText(msg.arg1 + "s重新获取");
				} else {
					tvGetCode.setText("获取验证码");
					startTimer = false;
				}
				tvGetCode.setEnabled(!startTimer);
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		View view = inflater.inflate(BaseUtils.get_R_Layout(
				getContext(), "gfan_common_regist_view"), container, false);
		initView(view);
		return view;
	}

	private void initView(View commonView) {
		et_username = (EditText) commonView.findViewById(BaseUtils
				.get_R_id(getContext(), "et_username"));

		et_phonenumer = (EditText) commonView.findViewById(BaseUtils
				.get_R_id(getContext(), "et_phonenumer"));

		et_password = (EditText) commonView.findViewById(BaseUtils
				.get_R_id(getContext(), "et_password"));

		et_password2 = (EditText) commonView.findViewById(BaseUtils
				.get_R_id(getContext(), "et_password2"));

		et_verifycode = (EditText) commonView.findViewById(BaseUtils
				.get_R_id(getContext(), "et_verifycode"));

		tvGetCode = (TextView) commonView.findViewById(BaseUtils
				.get_R_id(getContext(), "verifycodeBtn"));
		tvGetCode.setEnabled(true);
		tvGetCode.setText("获取验证码");

		tvRegist = (TextView) commonView.findViewById(BaseUtils
				.get_R_id(getContext(), "registBtn"));
		cancelBtn = (TextView) commonView.findViewById(BaseUtils
				.get_R_id(getContext(), "cancelBtn"));

        et_phonenumer.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The untrimmed length is compared with Constant.PHONE_NUM_LENGTH; the characters
                // are not checked.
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
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is requested only for a phone of valid length; otherwise a toast is
                // shown and nothing is sent.
                if (isValidMobile) {
                    phoneNumer = et_phonenumer.getText().toString().trim();
                    getVerifyCode(phoneNumer);
                } else {
                    Toast.makeText(getContext(), "请输入有效的手机号", Toast.LENGTH_SHORT).show();
                }

            }
        });
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Cancel closes the whole host activity, not just this fragment.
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



	/**普通注册
	 * 
	 * @param userName
	 * @param passWord
	 */
	private void register(final String userName, final String passWord, String phoneNumer, String verifyCode) {
        ProgressHUD.getInstance(getContext()).show();
		// The listener is attached first and the parameters only afterwards, because the parameter
		// set depends on the channel and the phone.
		NetRequest request=new UCNetRequest()
                .action("register_token")
                .listener(new NetControl.Listener() {

                    @Override
                    public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                        Log.d("LLS", "注册-----》普通注册");
                        ProgressHUD.getInstance(getContext()).cancel();
                        switch (resp.statusCode) {
                            case 200: // 成功
                                // A success returns the username and password as Intent extras
                                // under RESULT_CODE_REGIST_COMMON. The result is set before
                                // Util.exitActivity so it is in place when the host closes.
                                Intent intent = new Intent();
                                intent.putExtra("username", userName);
                                intent.putExtra("password", passWord);
                                getActivity().setResult(Constant.RESULT_CODE_REGIST_COMMON, intent);
                                Toast.makeText(getContext(), "注册成功！！", Toast.LENGTH_SHORT).show();
                                Util.exitActivity(getActivity());
                                break;
                            case 212: // 密码错误
                                Toast.makeText(getContext(), "密码错误", Toast.LENGTH_SHORT).show();
                                break;
                            case 213:// 用户非法
                                Toast.makeText(getContext(), "用户非法", Toast.LENGTH_SHORT).show();
                                break;
                            case 214: // 用户名已存在
                                Toast.makeText(getContext(), "用户名已存在", Toast.LENGTH_SHORT).show();
                                break;
                            case 252: // 验证码错误
                                Toast.makeText(getContext(), "验证码错误", Toast.LENGTH_SHORT).show();
                                break;
                            case 428:// 验证错误
                                Toast.makeText(getActivity(), "验证错误", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(getContext(), "注册失败：错误码" + resp.statusCode, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                });

        // Chooses one of four parameter sets. Example: with no channel and an empty phone, the
        // request sends username, password and rename 0. With channel "x" and a phone, it also
        // sends mobile, verify_code, rename 1 and channelTag "x".
        String channel = StatisticUtil.getChannel(getContext());
        if(TextUtils.isEmpty(channel))
        {
            Object[] kvs;
            if (StringUtils.isEmpty(phoneNumer)) {
                // Without a phone, rename is 0 and neither mobile nor verify_code is sent.
                kvs=new Object[]{"username", userName, "password", passWord, "rename",0};

            } else {
                // With a phone, rename is 1 and the verification code goes with the mobile.
                kvs=new Object[]{"username", userName, "password", passWord, "mobile", phoneNumer, "verify_code", verifyCode, "rename", 1};
            }
            request.paramKVs(kvs);
        }else{

            Object[] kvs;
            if (StringUtils.isEmpty(phoneNumer)) {
                // channelTag comes from a second getChannel call rather than the channel value
                // checked above.
                kvs=new Object[]{"username", userName, "password", passWord, "rename",0, "channelTag", StatisticUtil.getChannel(getContext())};

            } else {
                kvs=new Object[]{"username", userName, "password", passWord, "mobile", phoneNumer, "verify_code", verifyCode, "rename", 1, "channelTag", StatisticUtil.getChannel(getContext())};
            }
            request.paramKVs(kvs);
        }
        // build and start run only after paramKVs, so the request carries the parameters chosen
        // above.
        request.build().start();

	}

    /**获取验证码
     *
     * @param phoneNumer  手机号
     */
    private void getVerifyCode(final String phoneNumer) {
        // While the countdown runs, repeat clicks send no request and show no HUD.
        if (!startTimer) {
            ProgressHUD.getInstance(getActivity()).show();
            new UCNetRequest().action("verify_code/mobile_verify_code").paramKVs("type", Constant.REQUEST_VERIFY_CODE_REGIST, "mobile", phoneNumer)
                    .listener(new NetControl.Listener() {
                        @Override
                        public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                            ProgressHUD.getInstance(getActivity()).cancel();
                            switch (resp.statusCode) {
                                // A status of 200 alone starts the countdown here; the response
                                // body's inner code is not read, unlike
                                // PsdRetrievalActivity.getVerifyCode.
                                case 200: // 成功
                                    Util.startVerifyTimer(handler, 1);
                                    startTimer = true;
                                    break;
                                // 235 is reported as an invalid phone number; the countdown does
                                // not start, so the user can request again at once.
                                case 235:
                                    Toast.makeText(getActivity(), "手机号不合法", Toast.LENGTH_SHORT).show();
                                    break;
                                 default:
                                    Toast.makeText(getActivity(), "验证码获取失败,错误码：" + resp.statusCode, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }).build().start();
        }
    }
    
    /**
     * Reads every field untrimmed and checks them in this order, stopping at the first failure:
     * username empty, username shorter than 6, password empty, password shorter than 6,
     * confirmation empty, mismatch, then a missing code when a phone is given.
     */
    public void registerJudge(){

        //普通注册
        Log.d("LS", "普通注册");
        String userName, phoneNumer, passWord, passWord2, verifyCode;
        userName = et_username.getText().toString();
        // This local shadows the phoneNumer field, so the number registered is the field text now,
        // not necessarily the one a code was sent to.
        phoneNumer = et_phonenumer.getText().toString();
        passWord = et_password.getText().toString();
        passWord2 = et_password2.getText().toString();
        verifyCode = et_verifycode.getText().toString();

        if (StringUtils.isEmpty(userName)) {
            Util.setErrorMessage(et_username, "请输入账号名", et_password, et_password2);
        } else {
            // Spaces count toward this minimum, because the text is not trimmed.
            if (userName.length() < 6) {
                Util.setErrorMessage(et_username, "您输入的账户不可用，请重新输入", et_password, et_password2);
            } else {
                if (StringUtils.isEmpty(passWord)) {
                    Util.setErrorMessage(et_password, "请输入密码（6-16位）", et_password2);
                } else {
                    // Only the minimum of 6 is enforced; the upper limit of 16 from the message
                    // text is not checked here.
                    if (passWord.length() < 6) {
                        Util.setErrorMessage(et_password, "您输入的密码不可用，请重新输入", et_password2);
                    } else {
                        if (StringUtils.isEmpty(passWord2)) {
                            Util.setErrorMessage(et_password2, "请再次输入密码");
                        } else {
                            if (!passWord2.equals(passWord)) {
                                Toast.makeText(getActivity(), "两次填写的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                                // Only the confirmation field is cleared, so the user retypes it.
                                et_password2.setText("");
                            } else {
                                 // The phone is optional; a non-empty phone of any length just
                                 // needs a code, because its length is not checked again here.
                                 if (!StringUtils.isEmpty(phoneNumer)) {
                                     if (StringUtils.isEmpty(verifyCode)) {
                                         Util.setErrorMessage(et_verifycode, "请输入验证码");
                                         // return stops before register, so no request is sent
                                         // without the code.
                                         return;
                                     }

                                }
                                // With an empty phone, register takes the branch without mobile or
                                // verify_code.
                                register(userName, passWord, phoneNumer, verifyCode);
                            }
                        }
                    }
                }
            }
        }

    }}
