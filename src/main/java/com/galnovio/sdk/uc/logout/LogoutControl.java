/*
 * Logs the current user out by removing the floating button, wiping the stored current-user
 * preferences and emptying three cache files, then reports the outcome through Listener. The cache
 * file paths are set by PathUtil.init, so that must have run before logout is called.
 */
package com.galnovio.sdk.uc.logout;

import android.app.Activity;

import com.galnovio.sdk.floatview.floatbutton.FloatButton;
import com.galnovio.sdk.util.IOUtil;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.PathUtil;

public class LogoutControl {
    private Listener listener;
    private Activity activity;

    public LogoutControl(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * An exception in any step skips the remaining steps and reports false. No callback is made
     * when no listener was given.
     */
    public void logout() {
        try {
            FloatButton.getInstance(activity).destory();

            KVUtil.clearCurrentUserInfo(activity);
            IOUtil.writeFile(PathUtil.AFFICHE_CONTENT, "");
            IOUtil.writeFile(PathUtil.AFFICHE_VERSION, "");
            IOUtil.writeFile(PathUtil.FLOAT_PANEL_MENU, "");

            if (listener != null) {
                listener.logout(true);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.logout(false);
            }
        }
    }

    public interface Listener {

        void logout(boolean result);
    }
}
