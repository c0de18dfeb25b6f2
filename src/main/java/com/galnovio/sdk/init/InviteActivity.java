/*
 * An invite-code screen that obtains a channel tag when the splash finds none. The OK button sends
 * the typed code to the key lookup, while Skip and Back both fall through to the device lookup, so
 * the user cannot leave until a request completes. Each request shows the shared progress HUD and
 * cancels it in the callback, and stores channelTag on success. Finishing returns control to
 * SplashActivity's onActivityResult.
 */
package com.galnovio.sdk.init;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galnovio.sdk.HUD.ProgressHUD;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.StatisticUtil;
import com.galnovio.sdk.util.Util;

public class InviteActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.fixedOrientation(this);
        setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_invite_activity"));
        // Skip reuses the Back path instead of finishing, so it also triggers the device lookup.
        findViewById(BaseUtils.get_R_id(getApplicationContext(), "skipBtn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(BaseUtils.get_R_id(getApplicationContext(), "okBtn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time, so the code sent is whatever is typed when OK
                // is pressed.
                EditText inviteEdit = (EditText) findViewById(BaseUtils.get_R_id(getApplicationContext(), "inviteEdit"));
                String inviteNum = inviteEdit.getText().toString();
                inviteChannel(inviteNum);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it closes once the device lookup returns.
        requestChannel();
    }

    /**
     * The progress HUD stays up until the reply arrives. On a non-200 status the activity shows a
     * toast and closes without a channel, so the next start asks again.
     */
    public void requestChannel() {
        ProgressHUD.getInstance(this).show();
        new UCNetRequest().action("get_channel_tag_by_device").paramKVs("packageName", getPackageName(), "imei", Util.getSimulationIMEI()).listener(new NetControl.Listener() {
            @Override
            public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                ProgressHUD.getInstance(InviteActivity.this).cancel();
                if (resp.statusCode == 200) {
                    String channel = resp.respJSON.optJSONObject("response")
                            .optString("channelTag");
                    StatisticUtil.setChannel(InviteActivity.this, channel);
                    finish();
                } else {
                    Toast.makeText(InviteActivity.this, "网络异常，请重试！", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }).build().start();
    }

    public void inviteChannel(String inviteNum) {
        // An empty code returns without a request or message, leaving the screen open.
        if (TextUtils.isEmpty(inviteNum)) return;
        ProgressHUD.getInstance(this).show();
        // The key lookup sends the same package and IMEI pair as the device lookup, plus the typed
        // code under channelKey.
        new UCNetRequest().action("get_channel_tag_by_key").paramKVs("packageName", getPackageName(), "imei", Util.getSimulationIMEI(), "channelKey", inviteNum).listener(new NetControl.Listener() {
            @Override
            public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                ProgressHUD.getInstance(InviteActivity.this).cancel();
                if (resp.statusCode == 200) {
                    int code = resp.respJSON.optJSONObject("response")
                            .optInt("code");
                    // A code of 0 keeps the screen open with an invalid-code toast, and any other
                    // value saves the tag and closes.
                    if(code == 0) {
                        Toast.makeText(InviteActivity.this, "邀请码无效，请重新输入", Toast.LENGTH_LONG).show();
                    }else {
                        String channel = resp.respJSON.optJSONObject("response")
                                .optString("channelTag");
                        StatisticUtil.setChannel(InviteActivity.this, channel);
                        finish();
                    }
                } else {
                    // Unlike requestChannel, a failed key lookup leaves the activity open so the
                    // user can retry.
                    Toast.makeText(InviteActivity.this, "网络异常，请重试！", Toast.LENGTH_LONG).show();
                }
            }
        }).build().start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decor view is hidden while paused and shown again in onResume, so the window content
        // is invisible whenever the activity is not in the foreground.
        getWindow().getDecorView().setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This only delegates to the superclass, with no extra handling of configuration changes.
        super.onConfigurationChanged(newConfig);
    }

}
