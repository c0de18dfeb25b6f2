/*
 * Lets a user reset a forgotten password by phone. Once the phone field holds a full number, a
 * button unlocks that requests an SMS verification code. A confirm button checks the phone, the
 * code and the new password typed twice, then posts a reset request. After a code is sent, the
 * shared startTimer flag blocks more code requests and stops the text watcher from rewriting the
 * button label; the Handler receives countdown ticks and clears the flag when they reach zero.
 * Both network calls show a ProgressHUD, cancel it in their listener, then branch on the status
 * code and the inner response code.
 */
package com.galnovio.sdk.uc;

import android.os.Bundle;
import android.os.Handler;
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.fixedOrientation(this);
		// The layout is found from its name string through BaseUtils, as are all view ids below.
		setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_psd_retrieval_activity"));
		initView();
		setIsShowCancel(true);
	}

	/**
	 * These are filled with trimmed field text inside the click listeners, right before each
	 * request is sent.
	 */
	private String phoneNumStr;
	private String verificationCodeStr;// 验证码
	private String newPsdStr;
	private String newPsdAgainStr;//确认新密码
	/**
	 * Set true only after a code request succeeds, and set false again only by the handler when
	 * the countdown ends; the text watcher and getVerifyCode both read it.
	 */
	private boolean startTimer = false;
	private void initView() {
		final EditText phoneNumberEt = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_phonenumer"));
		phoneNumberEt.setHint("请输入绑定的手机号");
		getCodeTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "verifycodeBtn"));
		// The button stays disabled until the phone field holds Constant.PHONE_NUM_LENGTH
		// characters.
		getCodeTV.setEnabled(false);
		getCodeTV.setText("输入手机号");
		phoneNumberEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Enablement follows the trimmed length even during a countdown, but the label is
				// left alone then so the handler's remaining-seconds text is not overwritten.
				getCodeTV.setEnabled(s.toString().trim().length() == Constant.PHONE_NUM_LENGTH);
				if (startTimer)
					return;
				if (s.length() == Constant.PHONE_NUM_LENGTH) {
					getCodeTV.setText("获取验证码");
				} else {
					getCodeTV.setText("输入手机号");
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
		getCodeTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone is read again at click time; getVerifyCode ignores the click while a
				// countdown is running.
				phoneNumStr = phoneNumberEt.getText().toString().trim();
				getVerifyCode(phoneNumStr);
			}

		});
		final EditText newPsdET = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_password"));
		newPsdET.setHint("请输入新密码（6-16位）");
		final EditText newPsdAgainEt = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_password2"));
		newPsdAgainEt.setHint("请再次输入新密码（6-16位）");
		final EditText verifyEt = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_verifycode"));
		TextView negativeTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "cancelBtn"));
		negativeTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PsdRetrievalActivity.this.finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});

		TextView positiveTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "registBtn"));
		positiveTV.setText("确定");
		positiveTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in form order and stop at the first failure, so only one error shows
				// at a time: phone empty, phone length, code empty, new password empty, new
				// password too short, confirmation empty, confirmation mismatch.
				phoneNumStr = phoneNumberEt.getText().toString().trim();
				if (StringUtils.isEmpty(phoneNumStr)) {
					Util.setErrorMessage(phoneNumberEt, "请输入绑定的手机号", newPsdET,
							verifyEt, newPsdAgainEt);
					return;
				}
				if (phoneNumStr.length() != Constant.PHONE_NUM_LENGTH) {
					Util.setErrorMessage(phoneNumberEt, "手机号错误，请重新填写", newPsdET,
							verifyEt, newPsdAgainEt);
					return;
				}
				verificationCodeStr = verifyEt.getText().toString().trim();
				// 如果验证码不能为空
				if (StringUtils.isEmpty(verificationCodeStr)) {
					Util.setErrorMessage(verifyEt, "请输入验证码", newPsdET, newPsdAgainEt);
					return;
				}
				// 如果新密码不能为空
				newPsdStr = newPsdET.getText().toString().trim();
				if (StringUtils.isEmpty(newPsdStr)) {
					Util.setErrorMessage(newPsdET, "请输入新密码（6-16位）",
							newPsdAgainEt);
					return;
				}
				// Example: a 5-character password is rejected here, and a 6-character one passes
				// on to the confirmation checks.
				if(newPsdStr.length() < 6){
					Util.setErrorMessage(newPsdET, "您输入的密码不可用，请重新输入",
							newPsdAgainEt);
					return;
				}
				//确认新密码是否一致
				newPsdAgainStr = newPsdAgainEt.getText().toString().trim();
				if(StringUtils.isEmpty(newPsdAgainStr)){
					Util.setErrorMessage(newPsdAgainEt, "请再次输入新密码");
					return;
				}
				// On a mismatch only the confirmation field is cleared, so the user retypes it
				// while the new password stays.
				if(!newPsdAgainStr.equals(newPsdStr)){
					Toast.makeText(PsdRetrievalActivity.this,
							"两次填写的密码不一致，请重新输入", Toast.LENGTH_SHORT)
							.show();
					newPsdAgainEt.setText("");
					return;
				}
				psdRetrieval(phoneNumStr, verificationCodeStr, newPsdStr);

			}
		});

	}

	private TextView getCodeTV;
	/**
	 * Countdown ticks carry the remaining seconds in arg1: arg1 = 30 shows "30s重新获取". An arg1 of 0
	 * or less restores the label and clears startTimer, so a new code can be requested.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (getCodeTV != null) {
				if (msg.arg1 > 0) {
					getCodeTV.setText(msg.arg1 + "s重新获取");
				} else {
					getCodeTV.setText("获取验证码");
					startTimer = false;
				}
			}
		};
	};

	/**
	 * 获取验证码
	 */
	private void getVerifyCode(String phoneNumberStr) {
		// Stops a resend while the countdown from an earlier successful request is still running.
		if (startTimer) {
			return;
		}
		ProgressHUD.getInstance(this).show();
		new UCNetRequest()
				.action("verify_code/mobile_verify_code")
				.paramKVs("type", Constant.REQUEST_VERIFY_CODE_PSD_RETRIEVAL,
						"mobile", phoneNumberStr)
				.listener(new NetControl.Listener() {
					@Override
					public void onComplete(NetRequest req, NetResponse resp)
							throws Exception {
						ProgressHUD.getInstance(PsdRetrievalActivity.this).cancel();
						switch (resp.statusCode) {
						case 200:
							JSONObject jo = resp.respJSON
									.getJSONObject("response");
							int code = jo.getInt("code");
							// Only a 200 whose inner response.code is 0 starts the countdown; a
							// 200 with any other code just closes the HUD with no message.
							if (code == 0) {
								Util.startVerifyTimer(handler, 1);
								startTimer = true;
							}
							break;
						// Any non-200 status is shown with its number and leaves startTimer false,
						// so the user can retry at once.
						default:
							Toast.makeText(PsdRetrievalActivity.this,
									"验证码获取失败,错误码：" + resp.statusCode,
									Toast.LENGTH_SHORT).show();
							break;
						}
					}

				}).build().start();
	}

	/**
	 * 密码找回
	 */
	private void psdRetrieval(String phoneNumStr,
			String verificationCodeStr, String newPsdStr) {
		ProgressHUD.getInstance(this).show();
		new UCNetRequest()
				.action("mobile_reset_password")
				.paramKVs("mobile", phoneNumStr, "verify_code",
						verificationCodeStr, "password", newPsdStr)
				.listener(new NetControl.Listener() {
					@Override
					public void onComplete(NetRequest req, NetResponse resp)
							throws Exception {
						ProgressHUD.getInstance(PsdRetrievalActivity.this).cancel();
						switch (resp.statusCode) {
						case 200:
							JSONObject jo = resp.respJSON
									.getJSONObject("response");
							int code = jo.getInt("code");
							// Inner code 0 means the reset succeeded and the screen closes through
							// Util.exitActivity; any other inner code only shows a generic
							// failure.
							if (code == 0) {
								Toast.makeText(PsdRetrievalActivity.this,
										"密码更改成功", Toast.LENGTH_SHORT).show();
								Util.exitActivity(PsdRetrievalActivity.this);
							} else {
								Toast.makeText(PsdRetrievalActivity.this,
										"密码更改失败", Toast.LENGTH_SHORT)
										.show();
							}
							break;
						// Statuses 252 and 428 both show a wrong-verification-code message and 214
						// shows an unknown-user message; every other status shows a failure with
						// its number.
						case 252:
							Toast.makeText(PsdRetrievalActivity.this, "验证码错误",
									Toast.LENGTH_SHORT).show();
							break;
						case 428:
							Toast.makeText(PsdRetrievalActivity.this, "验证码错误",
									Toast.LENGTH_SHORT).show();
							break;
						case 214:
							Toast.makeText(PsdRetrievalActivity.this, "用户不存在",
									Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(PsdRetrievalActivity.this,
									"密码更改失败,错误码：" + resp.statusCode,
									Toast.LENGTH_SHORT).show();
							break;
						}
					}

				}).build().start();
	}

	@Override
	public void onBackPressed() {
		// Util.exitActivity runs after the default back handling, the same exit used after a
		// successful reset.
		super.onBackPressed();
		Util.exitActivity(this);
	}
}
