/*
 * Connects a caller to the login screen: the constructor subscribes the instance to EventBus,
 * login() opens LoginActivity, and the UserBean posted after a successful login comes back through
 * onEventMainThread. Only the most recently built instance stays subscribed, so one login gives
 * one callback.
 */
package com.galnovio.sdk.uc;

import android.app.Activity;
import android.content.Intent;

import com.galnovio.sdk.Gfan;

import de.greenrobot.event.EventBus;

public class LoginControl {

    public LoginControl(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        // 再次调用登录时，注销上一次未完成的登录，一次登录只回调一次
        if (pending != null) {
            EventBus.getDefault().unregister(pending);
        }
        pending = this;
        EventBus.getDefault().register(this);
    }

    private static LoginControl pending;

    private Activity activity;

    private Listener listener;

    public void login() {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * Runs on the main thread; it unsubscribes first so that a second UserBean post is not
     * delivered here again.
     */
    public void onEventMainThread(UserBean event) {
        EventBus.getDefault().unregister(this);
        pending = null;
        Gfan.showFloatView(activity);

        if (listener != null) {
            // The uid is passed as a string, together with the login type, name and token from the
            // bean.
            listener.onComplete(new LoginResult(event.getLoginType(), String.valueOf(event
                    .getUid()), event.getName(), event.getToken()));
        }
    }

    public interface Listener {

        public void onComplete(LoginResult result);
    }
}
