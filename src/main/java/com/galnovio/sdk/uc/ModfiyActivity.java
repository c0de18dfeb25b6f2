/*
 * Lets a signed-in user fill in a username and password, optionally with a mobile number and SMS
 * verification code, and sends them to the user-center "change_user_info" action. initView binds
 * the fields and wires three buttons: the code button calls getVerifyCode, and the confirm button
 * runs registerJudge, which calls completeInfo once its checks pass. getVerifyCode and the handler
 * share the startTimer flag, which blocks repeat code requests until the countdown ends. On
 * success the new name and password are stored through KVUtil, and the activity exits with
 * Constant.RESULT_CODE_MODIFY_INFO.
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

import org.json.JSONObject;

public class ModfiyActivity extends BaseActivity{

	// 用户名
	private EditText et_username;
	// 手机号
	private EditText et_phonenumer;
	// 密码
	private EditText et_password;
	
	private EditText et_password2;
	// 验证码
	private EditText et_verifycode;
	// 获取验证码
	private TextView tvGetCode;
	private TextView tvRegist;
	private TextView cancelBtn;

	/**
	 * True from a successful code request until the handler sees a countdown of zero or less;
	 * while it is true, getVerifyCode returns at once and the code button stays disabled.
	 */
	private boolean startTimer = false;
	/**
	 * Set only by the phone field's watcher, which compares the length alone against
	 * Constant.PHONE_NUM_LENGTH and does not look at the characters.
	 */
	private boolean isValidMobile = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(BaseUtils.get_R_Layout(
				this.getApplicationContext(),
				"gfan_modfiy_activity"));
		this.initView();
		setIsShowCancel(true);
	}

	private void initView() {
		et_username = (EditText) this.findViewById(BaseUtils.get_R_id(
				this.getApplicationContext(), "et_username"));
		et_phonenumer = (EditText) this.findViewById(BaseUtils.get_R_id(
				this.getApplicationContext(), "et_phonenumer"));
		et_password = (EditText) this.findViewById(BaseUtils.get_R_id(
				this.getApplicationContext(), "et_password"));
		et_password2 = (EditText) this.findViewById(BaseUtils.get_R_id(
				this.getApplicationContext(), "et_password2"));
		et_verifycode = (EditText) this.findViewById(BaseUtils.get_R_id(
				this.getApplicationContext(), "et_verifycode"));
		tvGetCode = (TextView) this.findViewById(BaseUtils.get_R_id(
				this.getApplicationContext(), "verifycodeBtn"));
		tvGetCode.setEnabled(true);
		tvGetCode.setText("获取验证码");

		tvRegist = (TextView) this.findViewById(BaseUtils.get_R_id(
				this.getApplicationContext(), "registBtn"));
		tvRegist.setText("确定");
		cancelBtn = (TextView) this.findViewById(BaseUtils.get_R_id(
				this.getApplicationContext(), "cancelBtn"));

		// Recomputed on every edit, so deleting one digit from a full-length number clears the
		// flag again.
		et_phonenumer.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == Constant.PHONE_NUM_LENGTH) {
					isValidMobile = true;
				} else {
					isValidMobile = false;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// A number of the wrong length is rejected here with a toast and never reaches the server.
		tvGetCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isValidMobile) {
					String phoneNumer = et_phonenumer.getText().toString();
					getVerifyCode(phoneNumer);
				} else {
					Toast.makeText(ModfiyActivity.this, "请输入有效的手机号",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Util.exitActivity(ModfiyActivity.this);

			}
		});

		tvRegist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("LS", "完善个人信息");

				String userName = et_username.getText().toString();
				String phoneNumer = et_phonenumer.getText().toString();
				String passWord = et_password.getText().toString();
				String passWord2 = et_password2.getText().toString();
				String verifyCode = et_verifycode.getText().toString();

				registerJudge();
			}
		});

	}

	/**
	 * Builds the request's key/value list as pairs. The mobile and verify_code pairs are sent only
	 * when both values are non-empty, so a blank phone or a blank code sends just token, username
	 * and password. The token is read from KVUtil at call time, and the progress HUD shown here is
	 * cancelled first in the callback, before any status branch.
	 */
	public void completeInfo(final String userName, final String userPsd, String mobile, String verifyCode) {
		ProgressHUD.getInstance(this).show();
		String token = KVUtil.getCurrentUserToken(this);
		Object[] params;
		if (!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(verifyCode)) {
			params = new Object[] {
					"token", token,
					"username", userName,
					"mobile", mobile,
					"verify_code", verifyCode,
					"password", userPsd
					};
		} else {
			params = new Object[] {
					"token", token,
					"username", userName,
					"password", userPsd
					};
		}
		new UCNetRequest()
				.action("change_user_info")
				.paramKVs(params)
				.listener(new NetControl.Listener() {
					@Override
					public void onComplete(NetRequest req, NetResponse resp)
							throws Exception {
						ProgressHUD.getInstance(ModfiyActivity.this).cancel();
						switch (resp.statusCode) {
						case 200:
							Log.d("whl", resp.respJSON.toString());
							JSONObject info = resp.respJSON.getJSONObject("response"); 
							// A 200 status is not enough: the inner response object must also
							// carry code 0 before the new name and password are saved locally and
							// the result code is set.
							if (info.getInt("code") == 0) {
								Toast.makeText(ModfiyActivity.this, "完善个人信息成功", Toast.LENGTH_SHORT).show();
								KVUtil.setCurrentUserName(ModfiyActivity.this, userName);
								KVUtil.setCurrentUserPsd(ModfiyActivity.this, userPsd);
								// PersonalCenterActivity answers this result code by fetching the
								// user info again.
								setResult(Constant.RESULT_CODE_MODIFY_INFO);
								Util.exitActivity(ModfiyActivity.this);
							} else {
								Toast.makeText(ModfiyActivity.this, "完善个人信息失败", Toast.LENGTH_SHORT).show();
							}
							break;
						// Both statuses show the same wrong-verification-code message.
						case 252:
						case 428:
							Toast.makeText(ModfiyActivity.this, "验证码错误",
									Toast.LENGTH_SHORT).show();
							break;
						case 213:
							Toast.makeText(ModfiyActivity.this, "用户名不合法",
									Toast.LENGTH_SHORT).show();
							break;
						case 214:
							Toast.makeText(ModfiyActivity.this, "用户名已经存在",
									Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(ModfiyActivity.this,
									"错误码" + resp.statusCode,
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}).build().start();
	}

	/**
	 * Returns early while a countdown is running, so repeated taps send no second request.
	 */
	private void getVerifyCode(String phoneNumberStr) {
		if (startTimer)
			return;
		ProgressHUD.getInstance(this).show();

		new UCNetRequest()
				.action("verify_code/mobile_verify_code").paramKVs("type", Constant.REQUEST_VERIFY_CODE_COMPLETE_INFO, "mobile", phoneNumberStr)
				.listener(new NetControl.Listener() {
					@Override
					public void onComplete(NetRequest req, NetResponse resp)
							throws Exception {
						Log.d("whl", resp.statusCode + resp.respJSON.toString());
						ProgressHUD.getInstance(ModfiyActivity.this).cancel();
						switch (resp.statusCode) {
						case 200:
							// The countdown starts only on a 200 status; on failure startTimer
							// stays false and the button can be tapped again.
							Util.startVerifyTimer(handler, 1);
							startTimer = true;
							break;
						case 235:
							Toast.makeText(ModfiyActivity.this, "手机号不合法",
									Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(ModfiyActivity.this,
									"验证码获取失败,错误码：" + resp.statusCode,
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}).build().start();
	}

	/**
	 * Reads the seconds left from arg1. A positive value shows the countdown on the button; zero
	 * or less restores the label and clears startTimer. The button is enabled exactly when
	 * startTimer is false, and nothing is updated while the button field is unset.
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

				tvGetCode.setEnabled(!startTimer);
			}
		}
	};

	/**
	 * Checks the fields in order and reports only the first failure: empty username, username
	 * under 6 characters, empty password, password under 6, empty confirmation, then a mismatch.
	 * Phone and code are not checked here; completeInfo decides whether to send them. Example:
	 * username "abcdef" with passwords "123456" and "12345" passes every check up to the mismatch,
	 * which shows a toast and clears the confirmation field.
	 */
	public void registerJudge() {
		Log.d("LS", "完善个人中心");
		String userName = et_username.getText().toString();
		String phoneNumer = et_phonenumer.getText().toString();
		String passWord = et_password.getText().toString();
		String passWord2 = et_password2.getText().toString();
		String verifyCode = et_verifycode.getText().toString();

		if (StringUtils.isEmpty(userName)) {
			Util.setErrorMessage(et_username, "请输入账号名",et_password,et_password2);
		}

		else if (userName.length() < 6) {
			Util.setErrorMessage(et_username, "您输入的账户不可用，请重新输入",et_password,et_password2);
		}

		else if (StringUtils.isEmpty(passWord)) {
			Util.setErrorMessage(et_password, "请输入密码（6-16位）",et_password2);

		}

		else if (passWord.length() < 6) {
			Util.setErrorMessage(et_password, "您输入的密码不可用，请重新输入",et_password2);
		}

		else if (StringUtils.isEmpty(passWord2)) {
			Util.setErrorMessage(et_password2, "请再次输入密码");
		}
		else if (!passWord2.equals(passWord)) {
			Toast.makeText(this, "两次填写的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
			et_password2.setText("");
		} else {
			completeInfo(userName, passWord, phoneNumer, verifyCode);
		}
	}
	
}
