/*
 * Shows the signed-in user's profile with a list of account features, and lets some users rename
 * themselves inline. onCreate builds the list, then requestData fetches the user info with the
 * stored token; parseUserType fills the header and classifies the user, and updateView trims the
 * list to match. Tapping a row opens another activity for a result, and onActivityResult either
 * fetches again or stores data, depending on the result code. Renaming runs through edit mode: the
 * edit icon enters it, a touch on the layout or Back opens the confirm dialog, and changeUserName
 * sends the new name.
 */
package com.galnovio.sdk.uc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.sdk.HUD.ProgressHUD;
import com.galnovio.sdk.kit.CustomDialog;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.Constant;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.StringUtils;
import com.galnovio.sdk.util.Util;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterActivity extends BaseActivity {

	private CircleImageView userIconIV;
	private TextView userNameTV;
	private TextView userMobileTV;
	private ListView featureList;
	private List<FeatureBean> datas;
	private FeatureAdapter adapter;
	/**
	 * Every launch in jumpToActivity uses this code, and onActivityResult acts only on results
	 * that carry it.
	 */
	private final int REQUEST_CODE = 11;
	/**
	 * Stays 0 until the first successful parseUserType; after that it holds one of the four
	 * constants below.
	 */
	private int userType = 0;
	private final int USER_COMPLETE = 1;
	private final int USER_MOBILE = 2;
	private final int USER_COMMON = 3;
	private final int USER_ONEKEY = 4;

	/**
	 * Kept as fields so updateView can pass these same objects to List.remove after addData has
	 * recreated them.
	 */
	private FeatureBean bindMobileBean;
	private FeatureBean unBindMobileBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.fixedOrientation(this);
		this.setContentView(BaseUtils.get_R_Layout(this
				.getApplicationContext(), "gfan_personal_center_activity"));
		this.initView();
		// initView runs first because requestData's callback writes into the views and into the
		// list adapter that initView creates.
		requestData();
		setIsShowCancel(true);
	}

	/**
	 * Set by requestData and reused by changeUserName, so a rename sends the token read at the
	 * last fetch.
	 */
	private String token;

	private void requestData() {
		token = KVUtil.getCurrentUserToken(this);
		ProgressHUD.getInstance(this).show();
		new UCNetRequest().action("get_user_info")
				.paramKVs("token", token).listener(new NetControl.Listener() {
					@Override
					public void onComplete(NetRequest req, NetResponse resp)
							throws Exception {
						ProgressHUD.getInstance(PersonalCenterActivity.this)
								.cancel();

						switch (resp.statusCode) {
						case 200:
							parseUserType(resp.respJSON.getJSONObject("response"));
							break;
						default:
							Toast.makeText(PersonalCenterActivity.this,
									"错误码" + resp.statusCode,
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}).build().start();
	}

	private void initView() {
		userIconIV = (CircleImageView) this.findViewById(BaseUtils.get_R_id(
				this.getApplicationContext(), "user_icon"));
		userNameET = (EditText) this.findViewById(BaseUtils.get_R_id(
				this.getApplicationContext(), "user_name_edit"));
		userNameTV = (TextView) this.findViewById(BaseUtils.get_R_id(
				this.getApplicationContext(), "user_name"));
		userEditIV = (ImageView) this.findViewById(BaseUtils.get_R_id(
				this.getApplicationContext(), "user_edit"));
		LinearLayout layout = (LinearLayout)this.findViewById(BaseUtils.get_R_id(
				this.getApplicationContext(), "personal_Layout"));
		// Returning false leaves the touch unconsumed, and showDialog does nothing outside edit
		// mode.
		layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog();
				return false;
			}
		});
		
		userEditIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeEditMode(true);
			}
		});
		userMobileTV = (TextView) this.findViewById(BaseUtils.get_R_id(
				this.getApplicationContext(), "user_mobile"));

		featureList = (ListView) this.findViewById(BaseUtils.get_R_id(
				this.getApplicationContext(), "user_listView"));
		featureList.setFocusable(false);

		initData();

	}

	private ImageView userEditIV;
	private EditText userNameET;

	private boolean editMode = false;

	/**
	 * Acts only in edit mode. A trimmed name that is empty is flagged on the field. Otherwise a
	 * confirm dialog offers the name: positive sends it through changeUserName, which dismisses
	 * the dialog only on success; negative dismisses it and leaves edit mode; cancel leaves edit
	 * mode.
	 */
	private void showDialog() {

		if (editMode) {

			final String editName = userNameET.getText().toString().trim();

			if (StringUtils.isEmpty(editName)) {
				Util.setErrorMessage(userNameET, "用户名不能为空");
			} else {

				final CustomDialog dialog = new CustomDialog(this, false);
				dialog.setTitle("温馨提示");
				dialog.setMessage("确定修改用户名：" + editName);
				dialog.setOnClickListener(new CustomDialog.CustomClickListener() {

					@Override
					public void positiveClick() {
						changeUserName(editName, dialog);

					}

					@Override
					public void negativeClick() {
						dialog.getDialog().dismiss();
						changeEditMode(false);
					}

					@Override
					public void cancelClick() {
						changeEditMode(false);
					}
				});
			}
		}
	}

	/**
	 * Switches between the name label with its edit icon and the edit field. Entering edit mode
	 * copies the label text into the field, puts the caret after it (for "abc", at index 3),
	 * focuses the field and toggles the soft keyboard.
	 */
	private void changeEditMode(boolean isEditMode) {
		editMode = isEditMode;

		if (!editMode) {
			userNameET.setVisibility(View.GONE);
			userNameTV.setVisibility(View.VISIBLE);
			userEditIV.setVisibility(View.VISIBLE);
		} else {
			userNameTV.setVisibility(View.GONE);
			String userName = userNameTV.getText().toString();
			userNameET.setText(userName);
			userNameET.setSelection(userName.length());
			userNameET.setVisibility(View.VISIBLE);
			userNameET.setFocusable(true);
			userNameET.setFocusableInTouchMode(true);
			userNameET.requestFocus();
			userEditIV.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Leaves edit mode first, so the header shows its label again when this screen returns. The
	 * card box target also gets an intent_url extra. The screen is hidden after the launch and
	 * made visible again in onActivityResult.
	 */
	private void jumpToActivity(Class aClass) {
		if (editMode) {
			changeEditMode(false);
		}
		Intent intent = new Intent(this, aClass);
		if (aClass == CardsBoxActivity.class) {
			intent.putExtra("intent_url",
					CardsBoxActivity.VALUE_URL_CARD_BOX);
		}

		startActivityForResult(intent, REQUEST_CODE);
		overridePendingTransition(
				android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		setVisible(false);
	}

	private void initData() {
		datas = new LinkedList<FeatureBean>();
		addData();
		adapter = new FeatureAdapter(this, datas);
		featureList.setAdapter(adapter);
		featureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// One-key users go to ModfiyActivity whichever row they tap. For others the row's
				// case ID picks the target, and an unknown ID opens nothing.
				Class target = null;
				FeatureBean bean = datas.get(position);
				if (userType == USER_ONEKEY) {
					target = ModfiyActivity.class;
				}

				else {
					switch (bean.getCaseID()) {
					case Constant.CASE_CHANGE_PSD:
						target = ChangePsdActivity.class;
						break;
					case Constant.CASE_BIND_MOBILE:
						target = BindPhoneNumActivity.class;
						break;
					case Constant.CASE_UNBIND_MOBILE:
						target = UnBindPhoneActivity.class;
						break;
					case Constant.CASE_PERSONAL_TICKETS:
						target = MyGfanTicket.class;
						break;
					case Constant.CASE_CONSUME_RECORD:
						target = RecordsOfConsumptionActivity.class;
						break;
					case Constant.CASE_CARD_BOX:
						target = CardsBoxActivity.class;
						break;

					default:
						break;
					}
				}

				if (target != null) {
					jumpToActivity(target);
					return;
				}
			}
		});
	}

	/**
	 * Adds fresh beans in a fixed order and reassigns the bind and unbind fields; callers clear
	 * the list first so rows are not duplicated.
	 */
	private void addData() {
		datas.add(new FeatureBean(BaseUtils.get_R_Drawable(
				getApplicationContext(), "gfan_change_psd"), 0, "修改密码"));
		bindMobileBean = new FeatureBean(BaseUtils.get_R_Drawable(
				getApplicationContext(), "gfan_bind_mobile"), 1, "绑定手机号");
		datas.add(bindMobileBean);

		unBindMobileBean = new FeatureBean(BaseUtils.get_R_Drawable(
				getApplicationContext(), "gfan_unbind_mobile"), 2, "解绑手机号");
		datas.add(unBindMobileBean);
		datas.add(new FeatureBean(BaseUtils.get_R_Drawable(
				getApplicationContext(), "gfan_personal_tickets"), 3, "我的机锋券"));
		datas.add(new FeatureBean(BaseUtils.get_R_Drawable(
				getApplicationContext(), "gfan_consume_record"), 4, "消费记录"));
		datas.add(new FeatureBean(BaseUtils.get_R_Drawable(
				getApplicationContext(), "gfan_card_box"), 5, "存卡箱"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setVisible(true);
		switch (requestCode) {
		case REQUEST_CODE:
			switch (resultCode) {
			case Constant.RESULT_CODE_CHANGE_PSD:
				// Stores the password the child activity returns in its current_user_psd extra.
				KVUtil.setCurrentUserPsd(this, data.getStringExtra("current_user_psd"));
				break;
			case Constant.RESULT_CODE_UNBIND_PHONE:
			// These results change mobile or profile data, so the user info is fetched again,
			// which also recomputes the user type and the list.
			case Constant.RESULT_CODE_BIND_PHONE:
			case Constant.RESULT_CODE_MODIFY_INFO:
				requestData();
				break;
			}
			break;
		}
	}

	public void parseUserType(JSONObject json) {
		Log.d("whl", json.toString());
		try {
			String userAvatar = json.optString("user_avatar");
			// username, mobile and rename use the throwing getters before any view is touched, so
			// a missing key jumps to the catch block and leaves the header and list as they were;
			// a missing avatar only yields an empty string.
			String userName = json.getString("username");
			String mobile = json.getString("mobile");

			int rename = json.getInt("rename");
			userNameTV.setText(userName);
			if (StringUtils.isEmpty(mobile)) {
				userMobileTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				userMobileTV.setText("温馨提示：手机号是找回密码的唯一途径，请尽快绑定。");
				userMobileTV.setVisibility(View.VISIBLE);
			} else {
				userMobileTV.setVisibility(View.VISIBLE);
				userMobileTV.setText("手机号：" + mobile);
			}

			if (!StringUtils.isEmpty(userAvatar)) {
				Picasso.with(this)
				.load(userAvatar)
				.placeholder(BaseUtils.get_R_Drawable(getApplicationContext(), "gfan_floatview_icon"))
				.error(BaseUtils.get_R_Drawable(getApplicationContext(), "gfan_floatview_icon"))
				.into(userIconIV);
			}

			// 根据服务器返回的信息来判断用户类型
			if (rename == 0 && StringUtils.isEmpty(mobile)) {
				// The four branches cover rename 0 or 1 crossed with an empty or non-empty mobile:
				// 0 without mobile is common, 0 with mobile is complete, 1 with mobile is mobile,
				// and 1 without is one-key. Any other rename value leaves userType as it was, and
				// updateView then applies that old value.
				userType = USER_COMMON;

			} else if (rename == 0 && !StringUtils.isEmpty(mobile)) {
				userType = USER_COMPLETE;

			} else if (rename == 1 && !StringUtils.isEmpty(mobile)) {
				userType = USER_MOBILE;

			} else if (rename == 1 && StringUtils.isEmpty(mobile)) {
				userType = USER_ONEKEY;
			}
			updateView(userType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the list through addData each time, then removes rows by type: one-key and common
	 * users lose unbind, complete users lose bind, and mobile users lose both. Only mobile users
	 * see the edit icon, and one-key users get a fixed display name. A type of 0 keeps all six
	 * rows. The adapter is notified last so the ListView shows the changes.
	 */
	public void updateView(int userType) {
		Log.d("whl", "------------" + userType);
		datas.clear();
		addData();

		switch (userType) {
		case USER_ONEKEY:
			userNameTV.setText("机锋网友");
			userEditIV.setVisibility(View.INVISIBLE);
			datas.remove(unBindMobileBean);
			break;
		case USER_COMMON:
			userEditIV.setVisibility(View.INVISIBLE);
			datas.remove(unBindMobileBean);
			break;
		case USER_COMPLETE:
			userEditIV.setVisibility(View.INVISIBLE);
			datas.remove(bindMobileBean);
			break;

		case USER_MOBILE:
			userEditIV.setVisibility(View.VISIBLE);
			datas.remove(bindMobileBean);
			datas.remove(unBindMobileBean);
			break;

		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// In edit mode Back opens the confirm dialog for the typed name instead of leaving the
		// screen.
		if (editMode) {
			showDialog();
		} else {
			super.onBackPressed();
		}
	}

	public void changeUserName(final String userName, final CustomDialog dialog) {

		final String userPsd = KVUtil.getCurrentUserPsd(this);

		ProgressHUD.getInstance(this).show();
		new UCNetRequest().action("change_user_info")
				.paramKVs("token", token, "username", userName)
				.listener(new NetControl.Listener() {
					@Override
					public void onComplete(NetRequest req, NetResponse resp)
							throws Exception {
						ProgressHUD.getInstance(PersonalCenterActivity.this)
								.cancel();
						switch (resp.statusCode) {
						// On success the dialog closes, edit mode ends and the info is fetched
						// again so the header shows the server's copy; the name is also saved
						// locally. On failure the dialog stays open.
						case 200:
							dialog.getDialog().dismiss();
							changeEditMode(false);
							requestData();
							KVUtil.setCurrentUserName(PersonalCenterActivity.this, userName);
							break;
						default:
							Toast.makeText(PersonalCenterActivity.this,
									"更改名称失败，错误码" + resp.statusCode,
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}).build().start();
	}

}
