/*
 * Runs a screen where the signed-in user completes their account with a username, a password and,
 * optionally, a mobile number with a verification code. Tapping the code button requests a code.
 * On success, Util.startVerifyTimer drives the handler, which counts the button label down and
 * clears startTimer at the end. The text watcher, getVerifyCode and the handler all share
 * startTimer. The confirm button runs registerJudge, which validates the fields before
 * completeInfo sends change_user_info with the stored user token. On success, completeInfo saves
 * the new username, sets a result code for the caller and closes the screen.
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
import com.galnovio.sdk.util.StringUtils;
import com.galnovio.sdk.util.Util;

public class ModfiyActivity extends BaseActivity {

	private EditText et_username;
	private EditText et_phonenumer;
	private EditText et_password;
	private EditText et_password2;
	private EditText et_verifycode;
	private TextView tvRegist;
	private TextView cancelBtn;
	private TextView tvGetCode;

	/**
	 * True from a successful code request until the handler receives arg1 <= 0; while true, the
	 * watcher leaves the button label alone and getVerifyCode does nothing.
	 */
	private boolean startTimer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(BaseUtils.get_R_Layout(getApplicationContext(),
				"gfan_modfiy_activity"));
		initView();
		setIsShowCancel(true);
	}

	private void initView() {
		et_username = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(),
						"et_username"));
		et_phonenumer = (EditText) findViewById(BaseUtils.get_R_id(
				getApplicationContext(), "et_phonenumer"));
		et_password = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(),
						"et_password"));
		et_password2 = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(),
						"et_password2"));
		et_verifycode = (EditText) findViewById(BaseUtils.get_R_id(
				getApplicationContext(), "et_verifycode"));
		tvGetCode = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(),
				"verifycodeBtn"));
		tvRegist = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(),
				"registBtn"));
		// The shared layout's submit button is relabelled to the Chinese for "confirm".
		tvRegist.setText("确定");
		cancelBtn = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(),
				"cancelBtn"));
		et_phonenumer.addTextChangedListener(new TextWatcher() {		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Enablement is refreshed on every edit, even during a countdown; only the label
				// below is held back while startTimer is set.
				tvGetCode.setEnabled(s.toString().trim().length() == Constant.PHONE_NUM_LENGTH);
				// During a countdown the handler owns the label, so overwriting it here would hide
				// the remaining seconds.
				if(!startTimer){
					if(s.length()==Constant.PHONE_NUM_LENGTH){
						tvGetCode.setText("获取验证码");
					}else{
						tvGetCode.setText("输入手机号");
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
		tvGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNumer = et_phonenumer.getText().toString();
				getVerifyCode(phoneNumer);
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.exitActivity(ModfiyActivity.this);
			}
		});

		tvRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("LS", "完善个人信息");
				String username = et_username.getText().toString();
				String phonenumer = et_phonenumer.getText().toString();
				String password = et_password.getText().toString();
				String password2 = et_password2.getText().toString();
				String verify_code = et_verifycode.getText().toString();

				// registerJudge reads every field again itself.
				registerJudge();
			}
		});
	}

	/**
	 * Sends mobile and verify_code only when both are non-empty; for example, a mobile number with
	 * an empty code sends just token, username and password.
	 */
	public void completeInfo(final String userName, String userPsd,
			String mobile, String verifyCode) {
		// Each status branch starts by cancelling this HUD in the listener.
		ProgressHUD.getInstance(this).show();
		Object[] params=null;
		String token = KVUtil.getCurrentUserToken(this);
		if (!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(verifyCode)) {
			params = new Object[] { "token", token, "username",
					userName, "mobile", mobile, "verify_code",
					verifyCode, "password", userPsd };
		} else {
			params = new Object[] { "token", token, "username",
					userName, "password", userPsd };
		}
		new UCNetRequest().action("change_user_info").paramKVs(params)
				.listener(new NetControl.Listener() {
					@Override
					public void onComplete(NetRequest req, NetResponse resp)
							throws Exception {
						ProgressHUD.getInstance(ModfiyActivity.this).cancel();			
						switch (resp.statusCode) {
						case 200:	
							Log.d("whl", resp.respJSON.toString());
							// An HTTP 200 can still report failure; only response.code 0 counts as
							// success.
							int code = resp.respJSON.getJSONObject("response").getInt("code");
								if(code == 0){
									Toast.makeText(ModfiyActivity.this, "完善个人信息成功", Toast.LENGTH_SHORT).show();
									// Storing the name locally lets later reads of the current
									// user see the new username.
									KVUtil.setCurrentUserName(ModfiyActivity.this, userName);
									// The caller can check Constant.RESULT_CODE_MODIFY_INFO to
									// know the profile changed.
									ModfiyActivity.this.setResult(Constant.RESULT_CODE_MODIFY_INFO);
									Util.exitActivity(ModfiyActivity.this);
								}else{ 
									Toast.makeText(ModfiyActivity.this, "完善个人信息失败", Toast.LENGTH_SHORT).show();
								}
							break;
						case 213:
							Toast.makeText(ModfiyActivity.this, "用户名不合法",Toast.LENGTH_SHORT).show();
							break;
						case 214:
							Toast.makeText(ModfiyActivity.this, "用户名已经存在",Toast.LENGTH_SHORT).show();
							break;
						// Statuses 428 and 252 both report a wrong verification code.
						case 428:
						case 252:
							Toast.makeText(ModfiyActivity.this, "验证码错误",Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(ModfiyActivity.this, "错误码" + resp.statusCode,
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}).build().start();
	}

	/**
	 * Ignored while a countdown runs. The timer starts only on status 200, so after a failed
	 * request the button can be tapped again.
	 */
	private void getVerifyCode(String phoneNumberStr) {
		if (!startTimer) {
			ProgressHUD.getInstance(this).show();
			new UCNetRequest().action("verify_code/mobile_verify_code")
					.paramKVs("type", Constant.REQUEST_VERIFY_CODE_COMPLETE_INFO, "mobile", phoneNumberStr)
					.listener(new NetControl.Listener() {
						@Override
						public void onComplete(NetRequest req, NetResponse resp)
								throws Exception {
							Log.d("whl", resp.statusCode + resp.respJSON.toString());
							ProgressHUD.getInstance(ModfiyActivity.this).cancel();
							switch (resp.statusCode) {
							case 200:
								// The handler reads arg1 from the timer's messages as the seconds
								// left, for example showing "30s重新获取" and then resetting the label
								// once arg1 reaches 0.
								Util.startVerifyTimer(handler, 1);
								startTimer = true;
								break;
							case 235:
								Toast.makeText(ModfiyActivity.this, "手机号不合法",
										Toast.LENGTH_SHORT).show();
								break;

							default:
								Toast.makeText(
										ModfiyActivity.this,
										"验证码获取失败,错误码："
												+ resp.statusCode,
										Toast.LENGTH_SHORT).show();
								break;
							}
						}
					}).build().start();
		}
	}

	/**
	 * Checks run in order and only the first failure is reported. For example, username "abc"
	 * fails the length check, and no password checks run. Username and password must each be at
	 * least 6 characters. Phone and code are not checked here; completeInfo decides whether to
	 * send them.
	 */
	public void registerJudge() {
		Log.d("LS", "完善个人中心");
		final String username = et_username.getText().toString();
		String phonenumer = et_phonenumer.getText().toString();
		String password = et_password.getText().toString();
		String password2 = et_password2.getText().toString();
		String verify_code = et_verifycode.getText().toString();

		if (StringUtils.isEmpty(username)) {
			Util.setErrorMessage(et_username, "请输入账号名", et_password,
					et_password2);
		} else if (username.length() < 6) {
			Util.setErrorMessage(et_username, "您输入的账户不可用，请重新输入",
					et_password, et_password2);
		} else if (StringUtils.isEmpty(password)) {
			Util.setErrorMessage(et_password, "请输入密码（6-16位）", et_password2);
		} else if (password.length() < 6) {
			Util.setErrorMessage(et_password, "您输入的密码不可用，请重新输入",
					et_password2);
		} else if (StringUtils.isEmpty(password2)) {
			Util.setErrorMessage(et_password2, "请再次输入密码");
		} else if (!password2.equals(password)) {
			Toast.makeText(this, "两次填写的密码不一致，请重新输入", Toast.LENGTH_SHORT)
					.show();
			// Only the confirmation field is cleared, so the user retypes it against the kept
			// password.
			et_password2.setText("");
		} else {
			completeInfo(username, password, phonenumer, verify_code);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so label
	 * updates run on that thread.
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
					// Clearing the flag here re-enables getVerifyCode and returns label control to
					// the text watcher.
					startTimer = false;
				}
			}
		}
	};

}
