/*
 * Binds a phone number to the current user in two steps: request an SMS code for the number, then
 * submit the number and code together with the user token. A successful code request starts
 * Util.startVerifyTimer, which feeds countdown messages to handler. The handler relabels the
 * get-code button and keeps it disabled while startTimer is true, and startTimer also blocks
 * repeat requests. A successful bind sets RESULT_CODE_BIND_PHONE as the result and exits.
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
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.StringUtils;
import com.galnovio.sdk.util.Util;

/**
 * Describe:绑定手机号
 */
public class BindPhoneNumActivity extends BaseActivity {

	private TextView getCodeTV;
	/**
	 * True from a successful code request until handler receives a countdown message with arg1 <=
	 * 0.
	 */
	private boolean startTimer = false;
	/**
	 * Updated on every edit by comparing length only. The text is untrimmed here, so spaces count
	 * toward Constant.PHONE_NUM_LENGTH.
	 */
	private boolean isValidMobile = false;
	private String phoneNumStr;
	private String verificationCodeStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.fixedOrientation(this);
		setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_bind_phone_num_activity"));
		initView();
		setIsShowCancel(true);
	}

	private void initView() {
		final EditText phoneNumET = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_phone_num"));
		getCodeTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_get_code"));
		phoneNumET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.length() == Constant.PHONE_NUM_LENGTH) {
					isValidMobile = true;
				}else {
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
				if (isValidMobile) {
					phoneNumStr = phoneNumET.getText().toString().trim();
					getVerifyCode(phoneNumStr);
				} else {
					Toast.makeText(BindPhoneNumActivity.this, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
				}
			}
		});

		final EditText codeET = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_code"));
		TextView negativeTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_negative"));
		negativeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.exitActivity(BindPhoneNumActivity.this);
			}
		});
		TextView positiveTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_positive"));
		positiveTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				phoneNumStr = phoneNumET.getText().toString().trim();
				verificationCodeStr = codeET.getText().toString().trim();

				// Checks run in order: empty number, wrong length, empty code. The first failure
				// shows its error and stops, and only input that passes all three is sent.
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

	private void bindMobile(String phone, String verifyCode) {
		String currentUserToken = KVUtil.getCurrentUserToken(this);
		// With a null token no request is made and no message is shown.
		if (currentUserToken != null) {
			ProgressHUD.getInstance(this).show();
			new UCNetRequest().action("user_mobile_bind").paramKVs(
					"token", currentUserToken,
					"mobile", phone,
					"verify_code", verifyCode)
					.listener(new NetControl.Listener() {
						@Override
						public void onComplete(NetRequest req, NetResponse resp) throws Exception {
							ProgressHUD.getInstance(BindPhoneNumActivity.this).cancel();
							// Status 200 still needs response.code 0 to count as success. Statuses
							// 428 and 252 both report a wrong code, and any other status shows its
							// number.
							switch (resp.statusCode) {
								case 200:
									int code = resp.respJSON.getJSONObject("response").getInt("code");
									if (code == 0) {
										Toast.makeText(BindPhoneNumActivity.this, "绑定手机号成功", Toast.LENGTH_SHORT).show();
										// The result is set before exiting so the calling activity
										// receives RESULT_CODE_BIND_PHONE.
										setResult(Constant.RESULT_CODE_BIND_PHONE);
										Util.exitActivity(BindPhoneNumActivity.this);
									} else {
										Toast.makeText(BindPhoneNumActivity.this, "绑定手机号失败", Toast.LENGTH_SHORT).show();
									}
									break;
								case 428:
								case 252:
									Toast.makeText(BindPhoneNumActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
									break;
								default:
									Toast.makeText(BindPhoneNumActivity.this, "绑定失败，错误码" + resp.statusCode, Toast.LENGTH_SHORT).show();
							}
						}
					}).build().start();
		}
	}

	/**
	 * 获取手机验证码。请求路径：verify_code/mobile_verify_code
	 * 
	 * @param phoneNumberStr
	 */
	private void getVerifyCode(String phoneNumberStr) {
		// While the countdown runs, a click does nothing and shows no message.
		if (!startTimer) {
			ProgressHUD.getInstance(BindPhoneNumActivity.this).show();
			new UCNetRequest().action("verify_code/mobile_verify_code")
					.paramKVs("type", Constant.REQUEST_VERIFY_CODE_BIND_MOBILE, "mobile", phoneNumberStr)
					.listener(new NetControl.Listener() {
						@Override
						public void onComplete(NetRequest req, NetResponse resp) throws Exception {
							ProgressHUD.getInstance(BindPhoneNumActivity.this).cancel();
							switch (resp.statusCode) {
								case 200:
									int code = resp.respJSON.getJSONObject("response").getInt("code");
									if (code == 0) {
										// startTimer is set in the same callback, which also
										// disables the button on the next countdown message.
										Util.startVerifyTimer(handler, 1);
										startTimer = true;
									} else {
										Toast.makeText(BindPhoneNumActivity.this, "验证码获取失败", Toast.LENGTH_SHORT).show();
									}
									break;
								case 235:
									Toast.makeText(BindPhoneNumActivity.this, "手机号不合法", Toast.LENGTH_SHORT).show();
									break;
								default:
									Toast.makeText(BindPhoneNumActivity.this, "验证码获取失败,错误码：" + resp.statusCode, Toast.LENGTH_SHORT).show();
							}

						}
					}).build().start();
		}
	}

	/**
	 * Handles only what == 1, with arg1 as the seconds left. Example: arg1 = 5 shows "5s重新获取" and
	 * the button stays disabled. arg1 = 0 restores the label, clears startTimer and re-enables the
	 * button.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ignores messages that arrive before initView has found the button.
			if (getCodeTV == null) {
				return;
			}
			switch (msg.what) {
				case 1:
					if (msg.arg1 > 0) {
						getCodeTV.setText(msg.arg1 + "s重新获取");
					} else {
						// 恢复原来的状态
						getCodeTV.setText("获取验证码");
						startTimer = false;
					}
					getCodeTV.setEnabled(!startTimer);
					break;
			}
		}
	};

}
