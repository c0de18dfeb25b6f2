/*
 * A RelativeLayout that inflates the menu item layout into itself, looking the layout up by name
 * at runtime.
 */
package com.galnovio.sdk.floatview.floatpanel.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.galnovio.sdk.util.BaseUtils;

/**
 * 悬浮窗 扩展信息
 */

public class MenuItemView extends RelativeLayout {
    public MenuItemView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(BaseUtils.get_R_Layout(getContext(), "gfan_float_menu_itemview"), this);
    }
}
