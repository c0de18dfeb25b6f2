/*
 * Runs SDK start-up: init stores the context for the network layer and opens the splash screen,
 * while the constructor registers with the default EventBus so the splash-end string event reaches
 * onEventMainThread. The first matching event unregisters, so the listener fires at most once per
 * registration.
 */
package com.galnovio.sdk.init;

import android.content.Context;
import android.text.TextUtils;

import com.galnovio.sdk.network.NetControl;

import de.greenrobot.event.EventBus;

public class InitControl {
    private Listener listener;
    private Context context;

    /**
     * 初始化完成监听器
     */
    public interface Listener {
        void onComplete();
    }

    public InitControl(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        EventBus.getDefault().register(this);
    }

    public void init() {
        NetControl.init(context);
        SplashActivity.launch(context);
    }

    public void onEventMainThread(String event) {
        if (TextUtils.equals(event, SplashActivity.EVENTBUS_SPLASH_END)) {
            EventBus.getDefault().unregister(this);
            if (listener != null) {
                listener.onComplete();
            }
        }
    }
}
