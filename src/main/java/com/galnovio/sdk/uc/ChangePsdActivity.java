/*
 * Screen for changing the signed-in user's password. It has three entry fields and two buttons,
 * and the views are looked up by resource name in initView. On confirm, the inputs are checked
 * locally in a fixed order, and only when all checks pass does changePsd send a "change_password"
 * request with the stored user id. A progress HUD covers the request. The response status code
 * decides the outcome: success returns the new password to the calling activity and exits, while
 * any other code only shows a toast and leaves the screen open.
 */
package com.galnovio.sdk.uc;

import android.content.Intent;
import android.os.Bundle;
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

public class ChangePsdActivity extends BaseActivity{
	
    /**
     * These are refilled from the edit texts on every confirm tap, so they always hold the most
     * recently submitted values.
     */
    private String oldPsd;
    private String newPsd;
    private String newAgainPsd;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.fixedOrientation(this);
        setContentView(BaseUtils.get_R_Layout(
                getApplicationContext(), "gfan_change_psd_activity"));
        initView();
        this.setIsShowCancel(true);
    }
    
    
    
    
    private void initView() {
        // These are declared final so the anonymous confirm listener below can read them.
        final EditText oldPsdET = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_old_psd"));
        final EditText newPsdET = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_new_psd"));
        final EditText newPsdAgainET = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "et_new_psd_again"));
        
        TextView negativeTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_negative"));
        negativeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The transition is applied right after finish so the closing screen slides out to
                // the right.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        TextView positiveTV = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_positive"));
        positiveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	oldPsd = oldPsdET.getText().toString();
            	newPsd = newPsdET.getText().toString();
            	newAgainPsd = newPsdAgainET.getText().toString();
            	// The checks stop at the first failure, and nothing is sent until every check
            	// passes. For example, an old password "a" with a new password "abc12" (5
            	// characters) fails the length check, and the error is set on the new-password
            	// field. An equal pair of 6 or more characters falls through to changePsd.
            	if (StringUtils.isEmpty(oldPsd)) {
                    Util.setErrorMessage(oldPsdET, "旧密码不能为空", newPsdET, newPsdAgainET);
            	} else if (StringUtils.isEmpty(newPsd)) {
                    Util.setErrorMessage(newPsdET, "请输入新密码(6-16位)", newPsdAgainET);
            	} else if (newPsd.length() < 6) {
                    Util.setErrorMessage(newPsdET, "您输入的密码不可用，请重新输入", newPsdAgainET);
            	} else if (StringUtils.isEmpty(newAgainPsd)) {
                    Util.setErrorMessage(newPsdAgainET, "请再次输入新密码");
            	} else if (!newPsd.equals(newAgainPsd)) {
            		Toast.makeText(ChangePsdActivity.this, "两次填写的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
            		// Only the confirmation field is cleared, so the user retypes just the repeat
            		// and keeps the new password they entered.
            		newPsdAgainET.setText("");
            	} else {
            		changePsd(oldPsd, newPsd);
            	}
            }
        });
    }
    
    
    private void changePsd(String oldPsd, final String newPsd) {
    	// The current user id is read from stored key-value data and cast to int for the "uid"
    	// parameter.
    	int uid = (int) KVUtil.getCurrentUserID(this);
    	ProgressHUD.getInstance(this).show();
    	new UCNetRequest()
        .action("change_password")
        .paramKVs("uid", uid,
                "old_password", oldPsd,
                "new_password", newPsd)
        .listener(new NetControl.Listener() {
			@Override
			public void onComplete(NetRequest req, NetResponse resp) throws Exception {
				// The HUD is cancelled before the switch, so it closes for every status code, not
				// only on success.
				ProgressHUD.getInstance(ChangePsdActivity.this).cancel();
				switch (resp.statusCode) {
	            case 200: {
	                Toast.makeText(ChangePsdActivity.this, "修改密码成功",
	                        Toast.LENGTH_SHORT).show();
	                Intent intent = new Intent();
	                // The caller can read the new password from the result under
	                // "current_user_psd", paired with Constant.RESULT_CODE_CHANGE_PSD.
	                intent.putExtra("current_user_psd", newPsd);
	                ChangePsdActivity.this.setResult(Constant.RESULT_CODE_CHANGE_PSD, intent);
	                Util.exitActivity(ChangePsdActivity.this);
	                break;
	            }
	            case 212: {
	                Toast.makeText(ChangePsdActivity.this, "密码错误",
	                        Toast.LENGTH_SHORT).show();
	                break;
	            }
	            case 217: {
	                Toast.makeText(ChangePsdActivity.this, "新密码不合法",
	                        Toast.LENGTH_SHORT).show();
	                break;
	            }
	            // Any status other than 200, 212 or 217 is shown to the user as its raw numeric
	            // code.
	            default:
	                Toast.makeText(ChangePsdActivity.this, "错误码"
	                            + resp.statusCode, Toast.LENGTH_SHORT)
	                        .show();
	                break;
	            }
			}
        })
        .build().start();
    }
    
    

}
