/*
 * Drives the account login screen and finishes with a logged-in UserBean posted on EventBus. On
 * creation it reads the saved current account through KVUtil, and if it is a Common account it
 * fills the fields and logs in after a delay. Any touch or a back press cancels that pending
 * login. Manual login, visitor registration-then-login, and results returned from the register
 * screen all go through logIn. A popup lists up to five recent accounts, kept as JSON entries in a
 * private SharedPreferences file.
 */
package com.galnovio.sdk.uc;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.sdk.HUD.ProgressAutoHUD;
import com.galnovio.sdk.HUD.ProgressHUD;
import com.galnovio.sdk.kit.CustomDialog;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCJsonNetRequest;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.Constant;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.SecretUtil;
import com.galnovio.sdk.util.StatisticUtil;
import com.galnovio.sdk.util.StringUtils;
import com.galnovio.sdk.util.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Every view and resource is looked up by name through BaseUtils, so the layout and drawable names
 * used here must exist in the host resources.
 */
public class LoginActivity extends BaseActivity {

	/** 是否正在显示历史账号 */
	private boolean isShowHistory = false;

	/**
	 * Keys in this preferences file are user names; each value is a JSON string with "time" in
	 * epoch millis and an encoded "psd".
	 */
	public static final String SP_USERNAMEHISTORY = "gfan_UserNameHistory";
	private EditText userNameET;// 用户名输入框
	private EditText userPsdET;// 密码输入框
	private PopupWindow popupWindow;
	private LinearLayout layout;
	/**
	 * Shared with the adapter and changed in place: it is refilled from preferences on each popup
	 * show, and the delete handler removes rows from it.
	 */
	private List<UserBean> datas;
	private PopListAdapter adapter;
	/**
	 * Stays 0 in this code, so the popup is exactly as wide as the layout it drops from and has no
	 * horizontal offset.
	 */
	private int space = 0;
	private View historyView;
	/** 填写历史记录 */
	private ImageView historyIV;
	/** 自动登录时间 */
	private final int AUTO_LOGIN_TIME = 3000;
	/** 历史记录长度 */
	private final int HISTORY_LENGTH = 5;

	/**
	 * Created on every onCreate, even when nothing is scheduled, so onDestroy can always cancel
	 * it.
	 */
	private Timer autoLoginTimer;
	/**
	 * True only while a delayed auto-login is pending; cancelAutoLogIn clears it, which makes
	 * later calls no-ops.
	 */
	private boolean isAutoLogin = false;
	private RelativeLayout relativeLayout;

	private static final int REQUEST_CODE = 1;
	/**
	 * Reassigned to the newest instance each time onCreate runs.
	 */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Util.fixedOrientation(this);
        setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_login_activity"));
		// initView must run before initHistoryData and autoLogIn, because both use the view fields
		// it fills.
		setVersion();
		initView();
		initHistoryData();
		autoLogIn();
		setIsShowCancel(false);
	}

	/***
	 * 自动登陆
	 */
	public void autoLogIn() {
		autoLoginTimer = new Timer();
		// All three values must be present; visitor (Quick) accounts never auto-login.
		String userName = KVUtil.getCurrentUserName(this);
		String userPsd = KVUtil.getCurrentUserPsd(this);
		String userType = KVUtil.getCurrentUserType(this);
		// 用户名或密码为空，或不是普通账号，则不自动登录
		if (userName == null || userPsd == null || !LoginResult.LoginType.Common.toString().equals(userType)) {
			return;
		}
		// 延时后自动登录
		userNameET.setText(userName);
		isAutoLogin = true;
		userPsdET.setText(userPsd);
		// Moves focus onto the container rather than a text field while the countdown runs.
		getFocuse(relativeLayout);
		// The TimerTask runs on the Timer's own thread after 3000 ms, so logIn is posted back to
		// the UI thread because it touches views and HUDs.
		autoLoginTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						logIn(userName, userPsd, LoginResult.LoginType.Common, isAutoLogin);
					}
				});
			}
		}, AUTO_LOGIN_TIME);
	}

	private void setVersion() {
		TextView versionTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_version_code"));
		// The label is fixed text, not read from the package.
		versionTV.setText("V5.0.0");
	}

	private void initView() {
		userNameET = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_name"));// 用户名输入框
		userPsdET = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_psd"));// 密码输入框
		relativeLayout = (RelativeLayout) findViewById(BaseUtils.get_R_id(getApplicationContext(),
				"login_relative_layout"));
		historyIV = (ImageView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "iv_history"));
		historyIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow icon and flag are flipped together; the popup's dismiss listener also
				// resets both when it closes by other means.
				if (!isShowHistory) {
                    historyIV.setImageResource(BaseUtils.get_R_Drawable(getApplicationContext(), "gfan_history_up_arrow"));
					showHistoryDialog();
				} else {
                    historyIV.setImageResource(BaseUtils.get_R_Drawable(getApplicationContext(), "gfan_history_down_arrow"));
					popupWindow.dismiss();
				}
				isShowHistory = !isShowHistory;
			}
		});
		TextView forgetPsdTV = (TextView) findViewById(BaseUtils
                .get_R_id(getApplicationContext(), "tv_forget_psd"));
		forgetPsdTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpToActivity(PsdRetrievalActivity.class);
			}
		});

		TextView logInTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_login"));
		logInTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = userNameET.getText().toString();
				String psd = userPsdET.getText().toString();
				// Name is checked first; an empty password is only reported once a name is given,
				// and only then is a non-auto Common login sent.
				if (StringUtils.isEmpty(userName)) {
					Util.setErrorMessage(userNameET, "用户名不能为空", userPsdET);
				} else if (StringUtils.isEmpty(psd)) {
					Util.setErrorMessage(userPsdET, "密码不能为空");
				} else {
					logIn(userName, psd, LoginResult.LoginType.Common, false);
				} 
			}
		});

		//游客登陆
		final TextView visitorTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_visitor"));
		// Recolors on press and release and returns false, so the event is not consumed and the
		// click listener still fires.
		visitorTV.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (MotionEvent.ACTION_DOWN == event.getAction()) {
					visitorTV.setTextColor(getResources().getColor(BaseUtils.get_R_Color(getApplicationContext(), "gfan_col_0099ff"))); 
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					visitorTV.setTextColor(getResources().getColor(BaseUtils.get_R_Color(getApplicationContext(), "gfan_col_ffffff")));
				}
				return false;
			}
		});
		visitorTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				oneKeyLogin();
			}
		});


		final TextView registerTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(),"tv_register"));
		registerTV.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (MotionEvent.ACTION_DOWN == event.getAction()) {
					registerTV.setTextColor(getResources().getColor(BaseUtils.get_R_Color(getApplicationContext(), "gfan_col_0099ff")));
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					registerTV.setTextColor(getResources().getColor(BaseUtils.get_R_Color(getApplicationContext(), "gfan_col_ffffff")));
				}
				return false;
			}
		});

		registerTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpToActivity(RegisterActivity.class);
			}
		});
	}

	private void oneKeyLogin(){
		final String userName = Util.getVisitorName();
		// Only the first 16 characters of the visitor password are used, for both the registration
		// and the login that follows.
		final String userPsd = Util.getVisitorPsd().substring(0, 16);

		NetRequest request = new UCNetRequest().action("register_token").listener(
				new NetControl.Listener() {
                       @Override
                       public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                           // Status 200 and 214 both continue to a Quick login with the same
                           // credentials; any other status only shows its code.
                           switch (resp.statusCode) {
                               case 200:
                                   logIn(userName, userPsd, LoginResult.LoginType.Quick, false);
                                   break;
                               case 214:
                                   logIn(userName, userPsd, LoginResult.LoginType.Quick, false);
                                   break;
                               default:
                                   Toast.makeText(LoginActivity.this,"登录失败,错误码:" + resp.statusCode, Toast.LENGTH_SHORT).show();
                                   break;
                           }
                       }

                       });
		// "channelTag" is sent only when a channel is known; "rename" is always 1. Nothing is sent
		// until build().start().
		String channel = StatisticUtil.getChannel(LoginActivity.this);
        if(TextUtils.isEmpty(channel)){
            request.paramKVs("username",userName , "password", userPsd,"rename",1);
        }else{
            request.paramKVs("username",userName , "password", userPsd,"rename",1,"channelTag",StatisticUtil.getChannel(LoginActivity.this));
        }
        request.build().start();
	}

	/***
	 * 跳转到指定界面
	 */
	private void jumpToActivity(Class cls) {
		Intent intent = new Intent(this, cls);
		// Uses REQUEST_CODE so that onActivityResult can pick up a finished registration and log
		// in with it.
		startActivityForResult(intent, REQUEST_CODE);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/** 初始化本地历史账号数据 */
	private void initHistoryData() {
		datas = new ArrayList<>();
		// Copies the truncated history into a list owned by the adapter.
		datas.addAll(readHistoryUserName());
		layout = (LinearLayout) findViewById(BaseUtils.get_R_id(getApplicationContext(), "login_num_layout"));
		// 读取布局文件
		historyView = LayoutInflater.from(this).inflate(
                BaseUtils.get_R_Layout(getApplicationContext(), "gfan_history_pop_layout"), null);
		ListView listView = (ListView) historyView.findViewById(BaseUtils.get_R_id(getApplicationContext(),
				"pop_listView"));

		adapter = new PopListAdapter(this, datas, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row position is read from the view tag, and the user name is captured before
				// the dialog opens.
				final int position = (Integer) v.getTag();
				final String userName = datas.get(position).getName();
				final CustomDialog dialog = new CustomDialog(LoginActivity.this, true);
				dialog.setTitle("删除账号");
				dialog.setMessage("你确定删除账号:" + userName + "?");
				dialog.setOnClickListener(new CustomDialog.CustomClickListener() {

					@Override
					public void positiveClick() {
						// Removes the entry from preferences first, then removes the same row from
						// datas so the list and storage stay aligned.
						getSharedPreferences(SP_USERNAMEHISTORY, Context.MODE_PRIVATE).edit().remove(userName).commit();
						datas.remove(position);
						adapter.notifyDataSetChanged();
						// Closes the popup when the last account has been deleted.
						if (datas.size() == 0) {
							popupWindow.dismiss();
						}
						dialog.getDialog().dismiss();
					}

					@Override
					public void negativeClick() {
						dialog.getDialog().dismiss();
					}

					@Override
					public void cancelClick() {

					}
				});

			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads preferences again and indexes by position; this matches the shown row
				// because datas was filled from the same newest-first list.
				String userName = readHistoryUserName().get(position).getName();
				userNameET.setText(userName);
				getFocuse(userNameET);
				// The stored password is decoded back into the password field, so picking an entry
				// is enough to log in.
				userPsdET.setText(readHistoryUserName().get(position).getPsd());
				popupWindow.dismiss();
			}
		});

	}

	/***
	 * 显示用户填写历史
	 */
	private void showHistoryDialog() {
		// Refilled on every show so that accounts saved since the last show appear.
		datas.clear();
		datas.addAll(readHistoryUserName());
		adapter.notifyDataSetChanged();
		// A new popup is built each time; width is layout width minus space, e.g. 600 - 0 = 600
		// px.
		popupWindow = new PopupWindow(historyView, layout.getWidth() - space, LayoutParams.WRAP_CONTENT, false);
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Handles outside taps and item picks as well, so the arrow and isShowHistory never stay
		// in the open state.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
                historyIV.setImageResource(BaseUtils.get_R_Drawable(getApplicationContext(), "gfan_history_down_arrow"));
				isShowHistory = false;
			}
		});
		// 以下拉方式显示popupwindow
		popupWindow.showAsDropDown(layout, space / 2, 2);
	}

	/***
	 * 登录方法
	 * 
	 * @param userName
	 *            用户名，邮箱
	 * @param psd
	 *            密码
	 * @param type
	 *            登录方式
	 * @param isAutoLogin
	 *            是否为自动登录
	 */
	private void logIn(final String userName, final String psd, final LoginResult.LoginType type,final boolean isAutoLogin) {
		// The HUD is picked by the parameter, not the field, and onComplete cancels the same one
		// using the same flag.
		if(!isAutoLogin){
			ProgressHUD.getInstance(this).show();
		}else{
			ProgressAutoHUD progressHUD = ProgressAutoHUD.getInstance(this);
			progressHUD.setAutoLoginStyle(this);
			progressHUD.show();
		}
		
		new UCNetRequest().action("login_token")
				.paramKVs("username", userName, "password", psd)
				.listener(new NetControl.Listener() {

					@Override
					public void onComplete(NetRequest req, NetResponse resp) throws Exception {
						if(isAutoLogin){
							ProgressAutoHUD.getInstance(LoginActivity.this).cancel();
						}else{
							ProgressHUD.getInstance(LoginActivity.this).cancel();
						}

						switch (resp.statusCode) {
						case 200:
							UserBean userInfo = new UserBean();
							userInfo.setLoginType(type);
							// The "response" object is parsed into the bean, which carries the
							// login type on to LoginControl.
							userInfo.parseJSON(resp.respJSON.getJSONObject("response"));
							// 保存登录成功的用户信息
							if (LoginResult.LoginType.Common == type) {
								saveHistoryUserName(LoginActivity.this, userName, psd);
							}
							KVUtil.saveCurrentUserInfo(LoginActivity.this, userInfo, psd);
							// 实名查询要用刚保存的token
							getAutonymState();

							//EventBus发送消息
							EventBus.getDefault().post(userInfo);
							// The activity exits right after posting; the real-name check answers
							// later and may still launch AutonymActivity.
							Util.exitActivity(LoginActivity.this);
							break;
						case 211:
							Toast.makeText(LoginActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
							break;
						case 212:
							Toast.makeText(LoginActivity.this, "用户密码错误", Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(LoginActivity.this, "登录失败，错误码：" + resp.statusCode, Toast.LENGTH_SHORT).show();
							break;
						}

					}

				}).build().start();
	}

	/**
	 * AutonymActivity is launched only when the HTTP status is 200, "code" is 1, and "auth_status"
	 * is not 1; it receives the "data" object as a string.
	 */
	private void getAutonymState(){
		new UCJsonNetRequest().paramKVs("token", KVUtil.getCurrentUserToken(this)).
				  action("is_realName_auth").listener(new NetControl.Listener() {
					  @Override
					  public void onComplete(NetRequest req, NetResponse resp) throws Exception {
						  if (resp.statusCode == 200) {
							  int code = resp.respJSON.optInt("code");
							  if (code == 1) {
								  JSONObject dataJson = resp.respJSON.getJSONObject("data");
								  int status = dataJson.optInt("auth_status");
								  if (status != 1) {
									  AutonymActivity.launch(LoginActivity.this, dataJson.toString());
								  }
							  }
						  }
					  }
				  }).build().start();
	}

	/**
	 * 读取本地保存的历史用户名
	 */
	private List<UserBean> readHistoryUserName() {
		// Every value written by saveHistoryUserName is a String, which the cast relies on.
		Map<String, String> spMap = (Map<String, String>) getSharedPreferences(SP_USERNAMEHISTORY, Context.MODE_PRIVATE).getAll();
		List<UserBean> datas = new ArrayList<UserBean>();
		for (Map.Entry<String, String> entry : spMap.entrySet()) {
			UserBean user = new UserBean();
			user.setName(entry.getKey());

			com.alibaba.fastjson.JSONObject jsdonObject = com.alibaba.fastjson.JSONObject.parseObject(entry.getValue());
			long saveTime = jsdonObject.getLong("time");
			String encryptedPsd = jsdonObject.getString("psd");
			user.setSaveTime(saveTime);
			// Must use the same key as saveHistoryUserName, or the decoded password will not
			// match.
			user.setPsd(SecretUtil.dencrypt_base64(encryptedPsd, "sdk_galnovio_201008"));
			datas.add(user);
		}

		// Newest first; Long.compare avoids the overflow that subtracting two times could cause.
		Collections.sort(datas, new Comparator<UserBean>() {

			@Override
			public int compare(UserBean lhs, UserBean rhs) {
				return Long.compare(rhs.getSaveTime(), lhs.getSaveTime());
			}
		});
		// Keeps the five newest entries: 7 saved gives 5, 3 saved gives 3. Older entries remain in
		// preferences and are only hidden.
		return datas.subList(0, datas.size() > HISTORY_LENGTH ? HISTORY_LENGTH : datas.size());
	}

	/**
	 * 保存用户名到历史
	 * 
	 * @param userName
	 */
	private void saveHistoryUserName(Context context, String userName, String psd) {
		com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
		jsonObject.put("time", System.currentTimeMillis());
		jsonObject.put("psd", SecretUtil.encrypt_base64(psd, "sdk_galnovio_201008"));
		// Re-saving an existing name overwrites its entry, so the new time moves that account to
		// the top of the list.
		context.getSharedPreferences(SP_USERNAMEHISTORY, Context.MODE_PRIVATE).edit().putString(userName, jsonObject.toJSONString()).commit();
	}

	@Override
	public void onBackPressed() {
		cancelAutoLogIn();
	}

	/* 取消自动登陆 */
	public void cancelAutoLogIn() {
		// Cancelling the Timer drops the scheduled task before it runs; focus then goes to the
		// name field so the user can edit.
		if (isAutoLogin) {
			if (autoLoginTimer != null) {
				autoLoginTimer.cancel();
				getFocuse(userNameET);
				isAutoLogin = false;
			}
		}
	}

	/**
	 * 获取焦点，光标移至最后方
	 */
	public void getFocuse(View view) {
		// The container is made focusable first so that requestFocus can succeed on it; for an
		// EditText the cursor is placed after the last character.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		if (view instanceof EditText) {
			EditText et = (EditText) view;
			et.setSelection(et.getText().length());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放自动登录的Timer线程
		autoLoginTimer.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the two registration result codes are handled; phone registration logs in with the
		// "mobile" extra as the user name. The window is hidden while that login runs.
		if (requestCode == REQUEST_CODE) {
			switch (resultCode) {
			case Constant.RESULT_CODE_REGIST_COMMON:
				setVisible(false);
				logIn(data.getStringExtra("username"), data.getStringExtra("password"), LoginResult.LoginType.Common,false);
				break;
			case Constant.RESULT_CODE_REGIST_PHONE:
				setVisible(false);
				logIn(data.getStringExtra("mobile"), data.getStringExtra("password"), LoginResult.LoginType.Common,false);
				break;
			}
		}
	}

	/**
	 * 取消自动登录
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before normal dispatch, so any touch stops a pending auto-login while the touch
		// still reaches its view.
		cancelAutoLogIn();
		return super.dispatchTouchEvent(ev);
	}

}
