/*
 * A splash screen that settles the app's channel tag before start-up completes. onCreate branches
 * on the package type from StatisticUtil: an Empty package looks the tag up by device, a Status
 * package without a stored tag opens InviteActivity for a result, and a Channel package finishes
 * at once. Every path ends in finish, which posts the end event that InitControl waits for.
 */
package com.galnovio.sdk.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.StatisticUtil;
import com.galnovio.sdk.util.Util;

import de.greenrobot.event.EventBus;

public class SplashActivity extends Activity {
    public static final String EVENTBUS_SPLASH_END = "eventbus_splash_end";
    /**
     * The delay in milliseconds before finishSplash closes the screen, so those paths keep the
     * splash visible for one second.
     */
    private final long DELAYED_TIME = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.fixedOrientation(this);
        Log.d("lssss", getPackageName());
        Log.d("lssss", "packagename=" + BaseUtils.getPackageName(getApplicationContext()));
        Log.d("lssss", "" + BaseUtils.get_R_Layout(getApplicationContext(), "gfan_splash_activity"));
        BaseUtils.get_R_id(getApplicationContext(), "gfan_splash_activity");
        setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_splash_activity"));
        switch (StatisticUtil.getPackageType(this)) {
            case Empty:
                emptyPackage();
                break;
            case Status:
                statusTagPackage();
                break;
            case Channel:
                finishSplash();
                break;
        }
    }

    /**
     * Any non-empty stored channel skips the invite screen, and the request code 0 is not checked
     * when the result comes back.
     */
    private void statusTagPackage() {
        String channel = StatisticUtil.getChannel(this);
        if (TextUtils.isEmpty(channel)) {
            startActivityForResult(new Intent(this, InviteActivity.class), 0);
        } else {
            finishSplash();
        }
    }

    public void emptyPackage() {
        String channel = StatisticUtil.getChannel(this);
        if (TextUtils.isEmpty(channel)) {
            // The device lookup is keyed by package name and IMEI; on a 200 reply the channelTag
            // inside the response object is stored before finishing.
            new UCNetRequest().action("get_channel_tag_by_device").paramKVs("packageName", getPackageName(), "imei", Util.getSimulationIMEI()).listener(new NetControl.Listener() {
                @Override
                public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                    if (resp.statusCode == 200) {
                        String channel = resp.respJSON.optJSONObject("response")
                                .optString("channelTag");
                        StatisticUtil.setChannel(SplashActivity.this, channel);
                        finishSplash();
                    } else {
                        // The channel stays empty, so the next start asks again.
                        finishSplash();
                    }
                }
            }).build().start();
        } else {
            finishSplash();
        }
    }

    public void finishSplash() {
        // The no-argument Handler binds to the calling thread's looper, so finish runs one second
        // later on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, DELAYED_TIME);
    }

    /**
     * Back is swallowed, so the splash cannot be dismissed before the end event is posted.
     */
    @Override
    public void onBackPressed() {
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SplashActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever InviteActivity returns, the splash closes immediately, without the one-second
        // delay.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Because the event is posted here after super.finish, every exit path notifies
        // InitControl, including the delayed path and the result-driven path.
        EventBus.getDefault().post(EVENTBUS_SPLASH_END);
    }
}
