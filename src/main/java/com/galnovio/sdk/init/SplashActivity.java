/*
 * Startup screen that makes sure a channel tag is known for statistics, then closes itself.
 * onCreate branches on the package type: empty packages fetch a missing tag from the server,
 * status packages open InviteActivity when no tag is stored, and channel packages just close.
 * Automatic closes go through finishSplash after a fixed delay, while the InviteActivity result
 * closes at once. Every finish() posts EVENTBUS_SPLASH_END on the default EventBus so listeners
 * learn the screen has ended. Back is swallowed, so the user cannot skip it.
 */
package com.galnovio.sdk.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.StatisticUtil;
import com.galnovio.sdk.util.Util;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 统计启动页，按包类型处理渠道标识后关闭
 *
 */
public class SplashActivity extends Activity {

    /**
     * 3 * 1000 ms, the 3-second wait finishSplash applies before closing.
     */
    private final long DELAYED_TIME = 3 * 1000L;
    /**
     * The posted event is this String itself, so subscribers receive it as a String.
     */
    public static final String EVENTBUS_SPLASH_END = "eventbus_splash_end";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.fixedOrientation(this);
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
     * 有标识包的启动
     */
    private void statusTagPackage() {
        String channel = StatisticUtil.getChannel(this);
        if(TextUtils.isEmpty(channel)) {
            // Whatever InviteActivity returns, onActivityResult closes this screen right away,
            // without the delay.
            startActivityForResult(new Intent(SplashActivity.this, InviteActivity.class), 0);
        } else {
            finishSplash();
        }
    }

    /**
     * 空包的启动
     */
    public void emptyPackage() {
        String channel = StatisticUtil.getChannel(this);
        //channel是有值，则直接跳出；否则由于网络等情况没有能够获取到channel，需要重新获取
        if(TextUtils.isEmpty(channel)) {
            // Sends the package name and Util.getSimulationIMEI(). On status 200 the channelTag is
            // stored; optString yields "" when it is absent. Any other status closes without
            // storing, so a later launch retries.
            new UCNetRequest().action("get_channel_tag_by_device")
                    .paramKVs("packageName", getPackageName(), "imei", Util.getSimulationIMEI())
                    .listener(new NetControl.Listener() {

                        @Override
                        public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                            if (resp.statusCode == 200) {
                                JSONObject jsonObject = resp.respJSON.optJSONObject("response");
                                String channel = jsonObject.optString("channelTag");
                                StatisticUtil.setChannel(SplashActivity.this, channel);
                                finishSplash();
                            } else {
                                finishSplash();
                            }
                        }
                    }).build().start();
        } else {
            finishSplash();
        }
    }

    /**
     * 延时销毁页面
     */
    public void finishSplash() {
        // Each call schedules one delayed finish on a Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, DELAYED_TIME);
    }

    /**
     * 启动统计页
     *
     * @param context 用于启动页面的Context
     */
    public static void launch(Context context) {
        // No new-task flag is added, so the context should be an Activity.
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }

    @Override
    public void finish() {
        // Every call posts the event once, including the call from onActivityResult.
        super.finish();
        //在销毁后，发出Post事件
        EventBus.getDefault().post(EVENTBUS_SPLASH_END);
    }

    /**
     * 不给返回以屏蔽此页面
     */
    @Override
    public void onBackPressed() {

    }
}
