/*
 * Shows a change-password form inside the floating panel, checks the three inputs locally, and
 * only then sends a change_password request for the stored current user. The confirm listener
 * copies the fields into the view's state and runs the checks in order, stopping at the first one
 * that fails. changePsd then shows the progress overlay and sends the request. Its callback hides
 * the overlay and reports the outcome; on success it also saves the new password locally and
 * closes the panel.
 */
package com.galnovio.sdk.floatview.floatpanel.panel.uc;

import android.content.Context;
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
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.StringUtils;
import com.galnovio.sdk.util.Util;

/**
 *用户修改密码界面
 */

public class ChangePsdView extends PanelView {

	private String oldPsd, newPsd, newAgainPsd;

	public ChangePsdView(Context context) {
		super(context);
        // Layout and ids are resolved by name through BaseUtils at runtime. The inflated layout
        // must contain every id looked up below, or the lookup returns null and the next call on
        // that view fails.
        LayoutInflater.from(getContext()).inflate(BaseUtils.get_R_Layout(getContext(), "gfan_change_psd_activity"), this);
        initView();
	}

	private void initView() {

        HeaderView headerView = (HeaderView) findViewById(BaseUtils.get_R_id(getContext(), "headerview"));
        headerView.getTitleTV().setText("修改密码");
        headerView.getLeftIV().setVisibility(View.VISIBLE);
        headerView.getLeftIV().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow and the cancel button both leave with false; only a successful
                // change passes true.
                exitViewByViewBack(v, false);
            }
        });

		final EditText oldPsdET = (EditText) findViewById(BaseUtils.get_R_id(
				getContext(), "et_old_psd"));
        oldPsdET.setOnKeyListener(this);
		final EditText newPsdET = (EditText) findViewById(BaseUtils.get_R_id(
				getContext(), "et_new_psd"));
        newPsdET.setOnKeyListener(this);
		final EditText newPsdAgainET = (EditText) findViewById(BaseUtils.get_R_id(
				getContext(), "et_new_psd_again"));
        newPsdAgainET.setOnKeyListener(this);

		TextView negativeTV = (TextView) findViewById(BaseUtils.get_R_id(getContext(),
				"tv_negative"));
		negativeTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				exitViewByViewBack(view, false);
			}
		});
		TextView positiveTV = (TextView) findViewById(BaseUtils.get_R_id(getContext(),
				"tv_positive"));
		positiveTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
                // Text is taken untrimmed, so spaces count toward the six-character minimum and
                // toward the match between the two new entries. For example, "ab cd " is six
                // characters long and passes the length check.
                oldPsd = oldPsdET.getText().toString();
                newPsd = newPsdET.getText().toString();
                newAgainPsd = newPsdAgainET.getText().toString();
				if (StringUtils.isEmpty(oldPsd))
					Util.setErrorMessage(oldPsdET, "旧密码不能为空", newPsdET,
							newPsdAgainET);
				else if (StringUtils.isEmpty(newPsd)) {
					Util.setErrorMessage(newPsdET, "请输入新密码(6-16位)",
							newPsdAgainET);
				} else if (newPsd.length() < 6) {
					Util.setErrorMessage(newPsdET, "您输入的密码不可用，请重新输入",
							newPsdAgainET);
				} else if (StringUtils.isEmpty(newAgainPsd)) {
					Util.setErrorMessage(newPsdAgainET, "请再次输入新密码");
				} else if (!newPsd.equals(newAgainPsd)) {
					Toast.makeText(getContext(), "两次填写的密码不一致，请重新输入",
							Toast.LENGTH_SHORT).show();
					// Only the repeat field is cleared, so the user retypes just the confirmation
					// and keeps the first new password.
					newPsdAgainET.setText("");
				} else {
					changePsd(oldPsd, newPsd);
				}

			}
		});
	}

	/**
	 * 修改密码
	 */
	private void changePsd(final String oldPassword, final String newPassword) {
		int uid = (int) KVUtil.getCurrentUserID(getContext());
		// The overlay is shown before the request and cancelled first in the callback, whatever
		// the status, so every outcome removes it.
		ProgressViewHUD.getInstance(getContext()).show();
        new UCNetRequest().action("change_password").paramKVs("uid", uid, "old_password", oldPassword, "new_password", newPassword).listener(new NetControl.Listener() {
            @Override
            public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                ProgressViewHUD.getInstance(getContext()).cancel();
                switch(resp.statusCode) {
                case 200:
                    Toast.makeText(getContext(), "修改密码成功", Toast.LENGTH_SHORT).show();
                    // The stored password is updated only on 200. Any other status leaves the
                    // panel open with a message, so the user can correct the old password and
                    // retry.
                    KVUtil.setCurrentUserPsd(getContext(), newPassword);
                    exitViewByViewBack(ChangePsdView.this, true);
                    break;
                case 212:
                    Toast.makeText(getContext(), "密码错误", Toast.LENGTH_SHORT).show();
                    break;
                case 217:
                    Toast.makeText(getContext(), "新密码不合法", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getContext(), "错误码" + resp.statusCode, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }).build().start();
	}
}
