/*
 * Shows a single shared progress dialog, built from style and layout resources looked up by name
 * through BaseUtils. Callers get it from getInstance, may move it with setPosition, and pair show
 * with cancel. destory only drops the shared reference, so the next getInstance builds a fresh
 * dialog.
 */
package com.galnovio.sdk.HUD;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galnovio.sdk.util.BaseUtils;

public class ProgressViewHUD {
    private Context context;
    private Dialog dialog;
    private int retaincount;

    private static ProgressViewHUD progressViewHUD;

    /**
     * Only the context of the first getInstance call is used; later calls with another context get
     * this same dialog.
     */
    private ProgressViewHUD(Context context) {
        dialog = new Dialog(context, BaseUtils.get_R_Style(context, "gfan_progress_hud"));
        dialog.setContentView(View.inflate(context, BaseUtils.get_R_Layout(context, "gfan_progress_hud_view"), null));
        dialog.setCanceledOnTouchOutside(true);
        this.context = context;
    }

    /**
     * x is an offset from the left edge of the screen, because the gravity set here is LEFT.
     */
    public ProgressViewHUD setPosition(int x) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.x = x;

        dialogWindow.setGravity(Gravity.LEFT | Gravity.CENTER);

        dialogWindow.setAttributes(lp);
        return this;
    }

    /**
     * 唯一初始化方法
     * @param context
     * @return 获取对象
     */
    public static synchronized ProgressViewHUD getInstance(Context context) {
        if (progressViewHUD == null) progressViewHUD = new ProgressViewHUD(context);
        return progressViewHUD;
    }

    /**
     * 显示窗体，已显示时不再显示
     */
    public void show() {
        if (!dialog.isShowing()) dialog.show();
    }

    /**
     * 取消窗体，未显示时不做处理
     */
    public void cancel() {
        if (dialog.isShowing()) dialog.cancel();
    }

    /**
     * 消毁对象
     */
    public void destory() {
        progressViewHUD = null;
    }

}
