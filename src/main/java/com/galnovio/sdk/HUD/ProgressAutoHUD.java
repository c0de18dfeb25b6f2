/*
 * Shows a progress dialog, keeping one instance per Context in a static map. getInstance creates
 * or reuses the instance, and show and cancel keep a count so nested callers share one dialog. The
 * map entry is dropped by cancel once the dialog is no longer showing.
 */
package com.galnovio.sdk.HUD;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovio.sdk.util.BaseUtils;

import java.util.HashMap;
import java.util.Map;

public class ProgressAutoHUD {
    private Dialog dialog;
    private Context context;
    private int retaincount;
    /**
     * Created lazily in getInstance; both it and cancel touch the map under the class lock.
     */
    private static Map<Context, ProgressAutoHUD> progressHUDMap;

    private ProgressAutoHUD(Context context) {
        dialog = new Dialog(context, BaseUtils.get_R_Style(context,
                "gfan_progress_hud"));
        View view = View.inflate(context, BaseUtils.get_R_Layout(context,
                "gfan_progress_hud_view"), null);
        dialog.setContentView(view);
        // A touch outside closes the dialog without calling cancel(), so the map entry stays until
        // cancel() is next called.
        dialog.setCanceledOnTouchOutside(true);
        this.context = context;

    }

    /**
     * Views are resolved with the given Context rather than the stored one; a null argument leaves
     * the style unchanged.
     */
    public void setAutoLoginStyle(Context AutoContext) {
        if (AutoContext != null) {
            // 登录时蓝色样式
            LinearLayout promptLayout = (LinearLayout) dialog
                    .findViewById(BaseUtils.get_R_id(AutoContext,
                            "promptLayout"));
            TextView promptText = (TextView) dialog.findViewById(BaseUtils
                    .get_R_id(AutoContext, "promptText"));
            promptLayout.setBackgroundResource(BaseUtils.get_R_Drawable(
                    AutoContext, "gfan_progress_hud_blue_icon"));
            promptText.setTextColor(Color.parseColor("#00b0ff"));
            promptText.setText("自动登录中...");
        }
    }

    public static synchronized ProgressAutoHUD getInstance(Context context) {
        if (progressHUDMap == null)
            progressHUDMap = new HashMap<Context, ProgressAutoHUD>();
        if (progressHUDMap.containsKey(context)) {
            return progressHUDMap.get(context);
        } else {
            ProgressAutoHUD progressHUD = new ProgressAutoHUD(context);
            progressHUDMap.put(context, progressHUD);
            return progressHUD;
        }
    }

    /**
     * Two calls in a row give retaincount 2, and the second call does not show the dialog again.
     */
    public void show() {
        if (dialog.isShowing()) {
            retaincount++;
        } else {
            retaincount = 1;
            dialog.show();
        }
    }

    /**
     * Only the cancel that brings the count to zero hides the dialog, so two shows need two
     * cancels. Once hidden, the Context's instance is released.
     */
    public void cancel() {
        if (dialog.isShowing()) {
            retaincount--;
            if (retaincount <= 0) {
                dialog.cancel();
            }
        }
        synchronized (ProgressAutoHUD.class) {
            // The identity check keeps a newer instance registered for the same Context from being
            // removed.
            if (!dialog.isShowing() && progressHUDMap.get(context) == this) {
                progressHUDMap.remove(context);
            }
        }
    }
}
