/*
 * Builds the panel that removes the phone number from the signed-in account: the user types the
 * number, asks for a verification code, then submits the number and the code. The phone field's
 * watcher keeps isValidMobile matched to the typed length, and that flag gates the code request. A
 * successful code request starts a countdown through handler and sets startTimer, which blocks
 * further requests until handler receives a zero count. On submission both fields are checked
 * locally before unBindMobile sends them along with the stored user token.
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
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.Constant;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.Util;

/*
 * 描述：解绑手机号
 */
public class UnBindMobileView extends PanelView {
	/**
	 * Both are read again from the text fields at click time, so they hold the last values read,
	 * not the live text.
	 */
	private String phoneNumStr, verificationCodeStr;
	/**
	 * Set to true only after a code request gets a 200 reply, and cleared by handler on a zero
	 * count; getVerifyCode does nothing while it is true.
	 */
	private boolean startTimer = false;
	private TextView getCodeTV;
	/**
	 * Records only whether the untrimmed phone text has exactly Constant.PHONE_NUM_LENGTH
	 * characters; no digit check is made.
	 */
	private boolean isValidMobile = false;
	
	public UnBindMobileView(Context context) {
		super(context);
		// The layout must be inflated before initView, because every lookup there finds views
		// inside this inflated layout.
		LayoutInflater.from(getContext()).inflate(BaseUtils.get_R_Layout(getContext(), "gfan_un_bind_phone_activity"), this);
		initView();
	}

	private void initView() {
		HeaderView headerView = (HeaderView) findViewById(BaseUtils.get_R_id(getContext(), "headerview"));
		headerView.getTitleTV().setText("解绑手机号");
		headerView.getLeftIV().setVisibility(VISIBLE);
		headerView.getLeftIV().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				exitViewByViewBack(v, false);
			}
			
		});
		
		final EditText phoneNumET = (EditText) findViewById(BaseUtils.get_R_id(getContext(), "et_phone_num"));
		// Key events from both input fields go to this panel itself, which acts as their key
		// listener.
		phoneNumET.setOnKeyListener(this);
		getCodeTV = (TextView) findViewById(BaseUtils.get_R_id(getContext(), "tv_get_code"));
		phoneNumET.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,	int before, int count) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start,	int before, int count) {
				// The length is measured on the raw text, while the click handler sends the
				// trimmed text.
				if (charSequence.length() == Constant.PHONE_NUM_LENGTH) {
					isValidMobile = true;
				} else {
					isValidMobile = false;
				}
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
			}
			
		});
		
		getCodeTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (isValidMobile) {
					phoneNumStr = phoneNumET.getText().toString().trim();
					getVerifyCode(phoneNumStr);
				} else {
					Toast.makeText(getContext(), "请输入有效的手机号", Toast.LENGTH_SHORT).show();
				}
			}
		});
		final EditText codeET = (EditText) findViewById(BaseUtils.get_R_id(getContext(), "et_code"));
		codeET.setOnKeyListener(this);
		
		TextView negativeTV = (TextView) findViewById(BaseUtils.get_R_id(getContext(), "tv_negative"));
		negativeTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				exitViewByViewBack(view, false);
			}
		});
		TextView positiveTV = (TextView) findViewById(BaseUtils.get_R_id(getContext(), "tv_positive"));
		positiveTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				phoneNumStr = phoneNumET.getText().toString().trim();
				verificationCodeStr = codeET.getText().toString().trim();
				// The checks run in order and stop at the first failure: empty number, wrong
				// length, then empty code; the request is sent only when all three pass.
				if (phoneNumStr == null || phoneNumStr.equals("")) {
					Util.setErrorMessage(phoneNumET, "请输入绑定的手机号", codeET);
				} else if (phoneNumStr.length() != Constant.PHONE_NUM_LENGTH) {
					Util.setErrorMessage(phoneNumET, "手机号错误,请重新填写", codeET);
				} else if (verificationCodeStr == null || verificationCodeStr.equals("")) {
					Util.setErrorMessage(codeET, "请输入验证码");
				} else {
					unBindMobile(phoneNumStr, verificationCodeStr);
				}
			}
		});
		
	}
	
	private void unBindMobile(String phoneNumStr, String verificationCodeStr) {
		String token = KVUtil.getCurrentUserToken(getContext());
		// Without a stored token the method returns silently: no progress indicator, no request
		// and no message.
		if (token != null) {
			ProgressViewHUD.getInstance(getContext()).show();
		    new UCNetRequest().action("user_mobile_change").paramKVs("token", token, "mobile", phoneNumStr, "verify_code", verificationCodeStr)
					.listener(new NetControl.Listener() {
				
				@Override
				public void onComplete(NetRequest req, NetResponse resp) throws Exception {
					// The progress indicator is dismissed before the switch, so it closes on every
					// status, including the error branches.
					ProgressViewHUD.getInstance(getContext()).cancel();
					Log.d("LLS", "code-------" + resp.statusCode);
					switch (resp.statusCode) {
					case 200:
						Toast.makeText(getContext(), "解绑手机号成功", Toast.LENGTH_SHORT).show();
						// true is passed only here, on success; both cancel paths pass false.
						exitViewByViewBack(UnBindMobileView.this, true);
						break;
					// Statuses 252 and 428 both mean the code was rejected and leave the panel
					// open for another try; any other status that is not 200 shows its number in
					// the message.
					case 252:
					case 428:
						Toast.makeText(getContext(), "验证码错误", Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(getContext(), "解绑失败，错误码" + resp.statusCode, Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}).build().start();
		}
		
	}
	
	/**
	 * Drives the countdown label. For a message with what == 1, a positive arg1 is shown as the
	 * seconds left, for example 5 gives "5s重新获取", and the button stays disabled. An arg1 of 0 or
	 * less restores the label, clears startTimer and enables the button again.
	 */
	private Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        if (getCodeTV == null) {
	            return;
	        }
	        if (msg.what == 1) {
	            if (msg.arg1 > 0) {
	                getCodeTV.setText(msg.arg1 + "s重新获取");
	            } else {
	                getCodeTV.setText("获取验证码");
	                startTimer = false;
	            }
	            // The enabled state follows startTimer, so the button comes back only on the
	            // zero-count message that cleared the flag.
	            getCodeTV.setEnabled(!startTimer);
	        }
	    }
	};
	
	private void getVerifyCode(String phoneNumberStr) {
		// Taps are ignored while a countdown runs; the flag is set only once a 200 reply arrives.
		if (!startTimer) {
			ProgressViewHUD.getInstance(getContext()).show();
			new UCNetRequest().action("verify_code/mobile_verify_code").paramKVs("type", Constant.REQUEST_VERIFY_CODE_UNBIND_MOBILE, "mobile", phoneNumberStr).listener(new NetControl.Listener() {
				
				@Override
				public void onComplete(NetRequest req, NetResponse resp) throws Exception {
					Log.d("whl", resp.statusCode + resp.respJSON.toString());
					ProgressViewHUD.getInstance(getContext()).cancel();
					switch (resp.statusCode) {
					case 200:
					    // The countdown starts only after the server accepts the request; status
					    // 235 and the other failures leave the button usable.
					    Util.startVerifyTimer(handler, 1);
					    startTimer = true;
						break;
					case 235:
						Toast.makeText(getContext(), "手机号不合法", Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(getContext(), "验证码获取失败,错误码：" + resp.statusCode, Toast.LENGTH_SHORT).show();
						break;
					}
					
				}
			}).build().start();
		}
	}

}
