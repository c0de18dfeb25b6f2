/*
 * Real-name verification screen that collects a name and an ID number, checks them locally and
 * posts them with the current user token under the action "submit_realName_auth". The caller
 * passes a JSON string as the "DATA" extra through launch. onCreate parses it before setting the
 * cancel flag and building the views, because both read isCanExit. An auth_status of 0 lets the
 * user leave through the cancel icon, the negative button or the back key. Any other status hides
 * those exits and blocks the back key. A reply with code 1 closes the screen; otherwise a toast
 * shows the server's msg or a fallback text.
 */
package com.galnovio.sdk.uc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCJsonNetRequest;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证界面
 */

public class AutonymActivity extends BaseActivity {

	/**
	 * Text from the "msg" key; it is shown in tv_msg only when non-empty.
	 */
	private String message;
	/**
	 * optInt yields 0 when "auth_status" is absent, so a missing key still allows exit.
	 */
	private int status;
	/**
	 * Starts as true, so if the DATA string throws JSONException the screen stays dismissible.
	 */
	private boolean isCanExit = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(BaseUtils.get_R_Layout(this, "gfan_autonym_activity_layout"));
		// Must run before setIsShowCancel and initView, since both depend on isCanExit.
		parseData();
		// BaseActivity adds the cancel icon in onResume only when this is true.
		setIsShowCancel(isCanExit);
		initView();
	}

	private void parseData(){
		try {
			String data = getIntent().getStringExtra("DATA");
			JSONObject jsonObject = new JSONObject(data);
			status = jsonObject.optInt("auth_status");
			message = jsonObject.optString("msg");

			// Example: auth_status 0 gives true; 1 or any other non-zero value gives false and
			// forces the user to submit.
			isCanExit = status == 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	private void initView(){
		final EditText nameET = (EditText) findViewById(BaseUtils.get_R_id(this, "et_name"));
		final EditText idET   = (EditText) findViewById(BaseUtils.get_R_id(this, "et_id"));
		TextView positiveTV   = (TextView) findViewById(BaseUtils.get_R_id(this, "tv_positive"));
		TextView negativeTV   = (TextView) findViewById(BaseUtils.get_R_id(this, "tv_negative"));
		TextView msgTV   = (TextView) findViewById(BaseUtils.get_R_id(this, "tv_msg"));

		View view = findViewById(BaseUtils.get_R_id(this, "view"));
		// The divider view and the negative button are hidden together when leaving is not
		// allowed.
		view.setVisibility(isCanExit ? View.VISIBLE : View.GONE);
		negativeTV.setVisibility(isCanExit ? View.VISIBLE : View.GONE);

		//set data
		if (!TextUtils.isEmpty(message)) {
			msgTV.setText(message);
		}

		negativeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.exitActivity(AutonymActivity.this);
			}
		});

		positiveTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameET.getText().toString().trim();
				String id = idET.getText().toString().trim();

				if (TextUtils.isEmpty(name)){Util.setErrorMessage(nameET, "姓名不能为空!");}
				else if (!name.matches("^[\\u4e00-\\u9fa5](·?[\\u4e00-\\u9fa5]){1,14}$")){
					Util.setErrorMessage(nameET, "姓名为2~15位中文字符！");
				}else if (TextUtils.isEmpty(id)){Util.setErrorMessage(idET, "身份证号不能为空!");}
				else if (id.length()!=18){
					Util.setErrorMessage(idET, "请输入有效的身份证号!");
				}else {
					submitData(name,id);
				}

			}
		});
	}

	/**
	 * 提交实名认证信息
	 * @param name
	 * @param id
	 */
	private void submitData(String name, String id) {
		new UCJsonNetRequest().action("submit_realName_auth")
				.paramKVs("realname", name, "idcard", id, "token", KVUtil.getCurrentUserToken(this))
				.listener(new NetControl.Listener() {
					@Override
					public void onComplete(NetRequest req, NetResponse resp) throws Exception {
						// Code 1 means accepted: a success toast is shown and the screen closes.
						// Other codes show the server msg.
						if (resp.statusCode == 200) {
							int code = resp.respJSON.optInt("code");
							if (code == 1) {
								Toast.makeText(AutonymActivity.this, "信息提交成功！", Toast.LENGTH_SHORT).show();
								Util.exitActivity(AutonymActivity.this);
							} else {
								// The fallback text is used only when the reply has no "msg" key.
								String msg = resp.respJSON.optString("msg", "信息提交失败，请稍后再试！");
								Toast.makeText(AutonymActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(AutonymActivity.this, "信息提交失败，请稍后再试！", Toast.LENGTH_SHORT).show();
						}
					}
				})
				.build()
				.start();
	}

	/**
	 * data should be the JSON string that parseData reads, with auth_status and msg.
	 */
	public static void launch(Context context,String data){
		Intent intent = new Intent(context,AutonymActivity.class);
		intent.putExtra("DATA",data);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// When exit is not allowed, the back key does nothing. Otherwise BaseActivity's handler
		// also calls Util.exitActivity.
		if(isCanExit)
			super.onBackPressed();
	}
}
