/*
 * Lets the signed-in user unbind a phone number: they type the number, request a verification
 * code, then submit the number and code. A text watcher enables the code button only when the
 * trimmed number has Constant.PHONE_NUM_LENGTH characters. getVerifyCode sends the code request
 * and, on status 200, starts a countdown whose ticks arrive through handler. The startTimer flag
 * is shared by the watcher, getVerifyCode and handler: it blocks repeat code requests and keeps
 * the countdown label from being overwritten. The confirm button validates input and calls
 * unBindMobile, whose listener on 200 sets Constant.RESULT_CODE_UNBIND_PHONE as the result and
 * closes the screen.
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

public class UnBindPhoneActivity extends BaseActivity {

	/**
	 * Trimmed input, read again from the fields on each button click before use.
	 */
	private String phoneNumStr;

	private String verificationCodeStr;

	private TextView getCodeTV;

	/**
	 * True from a 200 reply to the code request until handler sees the countdown reach zero.
	 */
	private boolean startTimer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(BaseUtils.get_R_Layout(getApplicationContext(),
				"gfan_un_bind_phone_activity"));
		initView();
		setIsShowCancel(true);
	}

	private void initView() {

		final EditText phoneNumET = (EditText) findViewById(BaseUtils.get_R_id(
				getApplicationContext(), "et_phone_num"));
		getCodeTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(),
				"tv_get_code"));

		phoneNumET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is trimmed before measuring, so " 123 " counts as 3 characters.
				boolean phoneNumValidate = s.toString().trim().length() == Constant.PHONE_NUM_LENGTH;
				getCodeTV.setEnabled(phoneNumValidate);// 手机号是否合法,设置获取验证码按钮是否可点击
				// The enabled state always follows validity, but the label is left alone during a
				// countdown so the remaining seconds stay visible.
				if (!startTimer) {
					if (phoneNumValidate) {
						getCodeTV.setText("获取验证码");
					} else {
						getCodeTV.setText("输入手机号");
					}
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
		getCodeTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneNumStr = phoneNumET.getText().toString().trim();
				getVerifyCode(phoneNumStr);
			}
		});

		final EditText codeET = (EditText) findViewById(BaseUtils.get_R_id(
				getApplicationContext(), "et_code"));

		TextView negativeTV = (TextView) findViewById(BaseUtils.get_R_id(
				getApplicationContext(), "tv_negative"));
		negativeTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The slide animation is set after finish() so it applies to this screen's exit,
				// matching onBackPressed.
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
		TextView positiveTV = (TextView) findViewById(BaseUtils.get_R_id(
				getApplicationContext(), "tv_positive"));
		positiveTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneNumStr = phoneNumET.getText().toString().trim();
				verificationCodeStr = codeET.getText().toString().trim();
				// Checks run in order: empty number, wrong length, empty code; the request is sent
				// only when all three pass.
				if (phoneNumStr != null && !phoneNumStr.equals("")) {
					if (phoneNumStr.length() != Constant.PHONE_NUM_LENGTH) {
						Util
								.setErrorMessage(phoneNumET, "手机号错误,请重新填写",
										codeET);
					} else if (verificationCodeStr == null
							|| verificationCodeStr.equals("")) {
						Util.setErrorMessage(codeET, "请输入验证码");
					} else {
						unBindMobile(phoneNumStr, verificationCodeStr);
					}
				} else {
					Util
							.setErrorMessage(phoneNumET, "请输入绑定的手机号",
									codeET);
				}
			}
		});
	}

	/**
	 * Sends the change request with the stored user token; if no token is stored, nothing is sent
	 * and no message is shown.
	 */
	private void unBindMobile(String phoneNum, String verificationCode) {
		String token = KVUtil.getCurrentUserToken(UnBindPhoneActivity.this);
		if (token != null) {
			ProgressHUD.getInstance(UnBindPhoneActivity.this).show();
			new UCNetRequest().action("user_mobile_change").paramKVs("token",
					token, "mobile", phoneNum, "verify_code", verificationCode)
					.listener(unBindListener).build().start();
		}
	}

	private NetControl.Listener unBindListener = new NetControl.Listener() {

		@Override
		public void onComplete(NetRequest req, NetResponse resp)
				throws Exception {
			ProgressHUD.getInstance(UnBindPhoneActivity.this).cancel();
			Log.d("LLS", "code-------" + resp.statusCode);
			Log.d("LLS", resp.respJSON.toString());
			ProgressHUD.getInstance(UnBindPhoneActivity.this).cancel();
			// Statuses 428 and 252 both mean a wrong code; any other non-200 status is shown in
			// the toast text.
			switch (resp.statusCode) {
			case 200:// 解绑成功,设置结果进去
				Toast.makeText(UnBindPhoneActivity.this, "解绑手机号成功", Toast.LENGTH_SHORT).show();
				// The result code is set before exiting so the calling screen can tell that the
				// phone was unbound.
				setResult(Constant.RESULT_CODE_UNBIND_PHONE);
				Util.exitActivity(UnBindPhoneActivity.this);
				break;
			case 428:// 验证码错误
			case 252:// 验证码错误
				Toast.makeText(UnBindPhoneActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(UnBindPhoneActivity.this,
						"解绑失败，错误码" + resp.statusCode, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void getVerifyCode(String phoneNum) {
		// While a countdown runs, further code requests are ignored.
		if (startTimer)
			return;
		ProgressHUD.getInstance(this).show();
		new UCNetRequest().action("verify_code/mobile_verify_code").paramKVs(
				"type", Constant.REQUEST_VERIFY_CODE_UNBIND_MOBILE, "mobile", phoneNum).listener(new NetControl.Listener() {
			@Override
			public void onComplete(NetRequest req, NetResponse resp)
					throws Exception {
				Log.d("whl", resp.statusCode + resp.respJSON.toString());
				ProgressHUD.getInstance(UnBindPhoneActivity.this).cancel();
				switch (resp.statusCode) {
				case 200:
					// The 1 passed here is the same value that handler checks in msg.what.
					Util.startVerifyTimer(handler, 1);
					startTimer = true;
					break;
				case 235:
					Toast.makeText(UnBindPhoneActivity.this, "手机号不合法", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(UnBindPhoneActivity.this,
							"验证码获取失败,错误码：" + resp.statusCode, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}).build().start();
	}

	// Updates the countdown shown on the "get code" button
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only messages with what == 1 are handled; arg1 is the seconds left, e.g. 5 shows
			// "5s" plus the retry label, and 0 or less restores the original label and clears
			// startTimer so a new code can be requested.
			if (getCodeTV != null && msg.what == 1) {
				if (msg.arg1 > 0) {
					getCodeTV.setText(msg.arg1 + "s重新获取");
				} else {
					getCodeTV.setText("获取验证码");
					startTimer = false;
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

}
