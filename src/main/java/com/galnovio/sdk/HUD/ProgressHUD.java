/*
 * Keeps one progress dialog per Context in a static map; getInstance creates it on first use. show
 * and cancel are counted so nested callers share one dialog. For example, show, show, cancel
 * leaves it visible with a count of 1, and a second cancel closes it and drops the map entry.
 */
package com.galnovio.sdk.HUD;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galnovio.sdk.util.BaseUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载进度框，每个Context一个实例
 */
public class ProgressHUD {
    private Dialog dialog;
    private Context context;
    private int retaincount;
    private static Map<Context, ProgressHUD> progressHUDMap = new HashMap<Context, ProgressHUD>();

    private ProgressHUD(Context context) {
        dialog = new Dialog(context, BaseUtils.get_R_Style(context, "gfan_progress_hud"));
        View view = View.inflate(context, BaseUtils.get_R_Layout(context, "gfan_progress_hud_view"), null);
        dialog.setContentView(view);
        // A touch outside closes the dialog without going through cancel, so the entry stays in
        // the map until the next cancel finds it closed and removes it.
        dialog.setCanceledOnTouchOutside(true);
        this.context = context;
    }

    public static synchronized ProgressHUD getInstance(Context context) {
        ProgressHUD progressHUD = progressHUDMap.get(context);
        if (progressHUD == null) {
            progressHUD = new ProgressHUD(context);
            progressHUDMap.put(context, progressHUD);
        }
        return progressHUD;
    }

    /**
     * 已显示时只增加计数
     */
    public void show() {
        // The count follows isShowing, so after the dialog was closed some other way the next show
        // restarts the count at 1.
        if (dialog.isShowing()) {
            retaincount++;
        } else {
            retaincount = 1;
            dialog.show();
        }
    }

    /**
     * 计数减到0时关闭，并释放该Context的实例；未显示时不做任何事
     */
    public void cancel() {
        if (dialog.isShowing()) {
            if (--retaincount > 0) {
                return;
            }
            dialog.cancel();
        }
        // Removes the entry only when it still maps to this instance, so a cancel on an older
        // instance cannot evict a newer one for the same Context.
        synchronized (ProgressHUD.class) {
            if (progressHUDMap.get(context) == this) {
                progressHUDMap.remove(context);
            }
        }
    }
}
