/*
 * Phone-number registration screen: it collects a mobile number, an SMS code, a password typed
 * twice and an optional real name with ID number, checks them locally, then sends a registration
 * request. Tapping the code button calls getVerifyCode, whose 200 reply starts a countdown that
 * reaches the handler; the startTimer flag, shared by the request callback and the handler, blocks
 * repeat code requests and disables the button until the countdown ends. On successful
 * registration the mobile and password go back to the host activity as its result, and the
 * activity is closed.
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
import android.view.View.OnClickListener;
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

public class RegistPhoneFragment extends Fragment {

	private EditText et_phonenumer;
	private EditText et_password, et_password2;
	private EditText et_verifycode;
	private TextView tvGetCode;
	private TextView tvRegist;
	private TextView cancelBtn;
	/**
	 * Sent as the "rename" parameter on registration; never reassigned in this class.
	 */
	private int rename = 1;
	/**
	 * Set true after a 200 reply to the code request and false when the handler receives a count
	 * of zero or less; while true, getVerifyCode does nothing and the code button stays disabled.
	 */
	private boolean startTimer = false;
	/**
	 * Reflects only whether the field's length equals PHONE_NUM_LENGTH; the characters themselves
	 * are not checked.
	 */
	private boolean isVaildMobile = false;
	/**
	 * Also sent as "captchaType" during registration, so the code and the registration use the
	 * same code type.
	 */
	private int type = Constant.REQUEST_VERIFY_CODE_REGIST;//type 为验证码类型，0 为注册验证码

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(BaseUtils.get_R_Layout(getContext(), "gfan_phone_regist_view"), container, false);
		initView(view);
		return view;
	}

	/**
	 * Optional real-name fields; registerJudge checks them only when a name is entered.
	 */
	private EditText nameET;
	private EditText idET;
	private void initView(View phoneView) {

		et_phonenumer = (EditText) phoneView.findViewById(BaseUtils.get_R_id(getContext(), "et_phonenumer"));
		et_password = (EditText) phoneView.findViewById(BaseUtils.get_R_id(getContext(), "et_password"));
		et_password2 = (EditText) phoneView.findViewById(BaseUtils.get_R_id(getContext(), "et_password2"));
		et_verifycode = (EditText)  phoneView.findViewById(BaseUtils.get_R_id(getContext(), "et_verifycode"));
		tvGetCode = (TextView) phoneView.findViewById(BaseUtils.get_R_id(getContext(), "verifycodeBtn"));
		tvGetCode.setEnabled(true);
		tvGetCode.setText("获取验证码");

		nameET = (EditText) phoneView.findViewById(BaseUtils.get_R_id(getContext(), "et_name"));
		idET = (EditText) phoneView.findViewById(BaseUtils.get_R_id(getContext(), "et_id"));

		tvRegist = (TextView) phoneView.findViewById(BaseUtils.get_R_id(getContext(), "registBtn"));
		cancelBtn = (TextView)phoneView.findViewById(BaseUtils.get_R_id(getContext(), "cancelBtn"));

		et_phonenumer.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// s is the whole field after the edit, and its length is untrimmed, so surrounding
				// spaces count toward the length.
				if (s.length() == Constant.PHONE_NUM_LENGTH)
					isVaildMobile = true;
				else
					isVaildMobile = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		tvGetCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isVaildMobile) {
					String phoneNumer = et_phonenumer.getText().toString().trim();
					getVerifyCode(phoneNumer);
				} else {
					Toast.makeText(getContext(), "请输入有效的手机号", Toast.LENGTH_SHORT).show();
				}

			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without calling setResult here, unlike the success path in register.
				Util.exitActivity(getActivity());
			}
		});

		tvRegist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				registerJudge();
			}
		});
	}
	private void getVerifyCode(final String phoneNumer) {
		// Ignores taps while a countdown is running, so a second code request is not sent before
		// the handler resets the flag.
		if (startTimer == false) {
			ProgressHUD.getInstance(getContext()).show();
			NetRequest request = new UCNetRequest()
					.action("verify_code/mobile_verify_code")
					.listener(new NetControl.Listener() {
								@Override
								public void onComplete(NetRequest req, NetResponse resp) throws Exception {
									Log.d("LLS", resp.statusCode + resp.respJSON.toString());
									// The HUD is dismissed before the status switch, so every
									// outcome removes the spinner.
									ProgressHUD.getInstance(getContext()).cancel();
									switch (resp.statusCode) {
										case 200:
											// Only a 200 reply starts the countdown; any other
											// status leaves startTimer false, so the user can ask
											// again at once.
											Util.startVerifyTimer(handler, 1);
											startTimer = true;
											break;

										case 428:
											Toast.makeText(getActivity(), "验证错误", Toast.LENGTH_SHORT).show();
											break;
										case 253:
											Toast.makeText(getActivity(), "手机号已存在", Toast.LENGTH_SHORT).show();
											break;
										case 235:
											Toast.makeText(getActivity(), "手机号不合法", Toast.LENGTH_SHORT).show();
											break;
										default:
											Toast.makeText(getActivity(), "验证码获取失败,错误码：" + resp.statusCode, Toast.LENGTH_SHORT).show();
											break;
									}
								}
							});

			// Parameters are attached after the listener is set; build().start() sends the
			// request, and the reply arrives in onComplete.
			request.paramKVs("type", type, "mobile", phoneNumer);
			request.build().start();
		}
	}

	/**
	 * Receives countdown ticks; arg1 is read as the seconds remaining.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// tvGetCode is assigned only in initView, so ticks that arrive before the view exists
			// are ignored.
			if (tvGetCode != null) {
				if (msg.arg1 > 0) {
					tvGetCode.setText(msg.arg1 + "s重新获取");
				} else {
					tvGetCode.setText("获取验证码");
					startTimer = false;
				}
				// The button is enabled exactly when no countdown runs: arg1=30 shows "30s重新获取"
				// and stays disabled, while arg1=0 restores the label, clears startTimer and
				// enables it.
				tvGetCode.setEnabled(startTimer == true ? false : true);
			}
		}
	};

	/**
	 * Checks fields top to bottom and stops at the first failure, marking that field through
	 * Util.setErrorMessage; register runs only when every check passes.
	 */
	public void registerJudge() {

		final String phoneNumStr = et_phonenumer.getText().toString().trim();
		if (StringUtils.isEmpty(phoneNumStr)) {
			Util.setErrorMessage(et_phonenumer, "请输入手机号");
			return;
		} else if (phoneNumStr.length() != Constant.PHONE_NUM_LENGTH) {
			Util.setErrorMessage(et_phonenumer, "手机号错误，请重新填写");
			return;
		}
		final String verificationCodeStr = et_verifycode.getText().toString().trim();
		if (StringUtils.isEmpty(verificationCodeStr)) {
			Util.setErrorMessage(et_verifycode, "请输入验证码");
			return;
		}
		final String newPsdStr = et_password.getText().toString().trim();
		if (StringUtils.isEmpty(newPsdStr)) {
			Util.setErrorMessage(et_password, "请输入密码（6-16位）", et_password2);
			return;
		} else if (newPsdStr.length() < 6) {
			Util.setErrorMessage(et_password, "您输入的密码不可用，请重新输入");
			return;
		}

		final String newPsdAgainStr = et_password2.getText().toString().trim();
		if (StringUtils.isEmpty(newPsdAgainStr)) {
			Util.setErrorMessage(et_password2, "请再次输入密码");
			return;
		} else if (!newPsdAgainStr.equals(newPsdStr)) {
			// A mismatch clears only the confirmation field, so the first password is kept.
			Toast.makeText(getActivity(), "两次填写的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
			et_password2.setText("");
			return;
		}
		String name = nameET.getText().toString().trim();
		String idcard = idET.getText().toString().trim();
		// Name and ID rules apply only when a name is entered; an ID number typed without a name
		// passes here but is not sent, because register needs both.
		if (!TextUtils.isEmpty(name)) {
			// Requires one CJK ideograph followed by 1 to 14 more, each optionally preceded by a
			// single "·": "张三" passes, while "张" fails, as do a leading or trailing dot and two
			// dots in a row.
			if (!name.matches("^[\u4E00-\u9FA5]([·]?[\u4E00-\u9FA5]){1,14}$")) {
				Util.setErrorMessage(nameET, "姓名为2~15位中文字符！");
				return;
			}
			if (TextUtils.isEmpty(idcard)) {
				Util.setErrorMessage(idET, "身份证号不能为空!");
				return;
			} else if (idcard.length() != 18) {
				Util.setErrorMessage(idET, "请输入有效的身份证号!");
				return;
			}
		}
		register(newPsdStr, phoneNumStr, verificationCodeStr, name, idcard);
	}


	private void register(final String passWord , final String phoneNumer, String verifyCode, String name, String idcard) {
		ProgressHUD.getInstance(getActivity()).show();
		// Built as alternating key and value entries and passed to paramKVs as one array, so every
		// key must be followed by its value.
		List<Object> paramList = new ArrayList<>();
		paramList.add("mobile");
		paramList.add(phoneNumer);
		paramList.add("captcha");
		paramList.add(verifyCode);
		paramList.add("password");
		paramList.add(passWord);
		paramList.add("rename");
		paramList.add(rename);
		paramList.add("captchaType");
		paramList.add(type);
		String channel = StatisticUtil.getChannel(getContext());
		// channelTag is added only when a channel is found; StatisticUtil.getChannel is called a
		// second time to supply the value.
		if(!TextUtils.isEmpty(channel)){
			paramList.add("channelTag");
			paramList.add(StatisticUtil.getChannel(getContext()));
		}
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idcard)) {
			paramList.add("realname");
			paramList.add(name);
			paramList.add("idcard");
			paramList.add(idcard);
		}
		new UCNetRequest()
					.action("register_token")
					.paramKVs(paramList.toArray())
					.listener(
							new NetControl.Listener() {
								@Override
								public void onComplete(NetRequest req,
													   NetResponse resp) throws Exception {
									Log.i("LLS", "注册-----》手机注册");
									ProgressHUD.getInstance(getContext()).cancel();
									switch (resp.statusCode) {
										case 200:
											// Hands the new mobile and password back to the
											// activity that started this screen under
											// RESULT_CODE_REGIST_PHONE, then closes it.
											Intent intent = new Intent();
											intent.putExtra("mobile", phoneNumer);
											intent.putExtra("password", passWord);
											getActivity().setResult(Constant.RESULT_CODE_REGIST_PHONE, intent);
											Util.exitActivity(getActivity());
											break;
										// Every non-200 status only shows a toast and keeps the
										// form open with its input, so the user can correct it and
										// retry.
										case 252:
											Toast.makeText(getContext(), "验证错误",Toast.LENGTH_SHORT).show();
											break;
										case 214:
											Toast.makeText(getContext(), "用户已存在",Toast.LENGTH_SHORT).show();
											break;
										case 428:
											Toast.makeText(getContext(), "验证码错误",Toast.LENGTH_SHORT).show();
											break;
										default:
											Toast.makeText(getContext(), "注册失败，错误码：" + resp.statusCode, Toast.LENGTH_SHORT).show();
											break;
									}
								}

							}).build().start();

	}

}
