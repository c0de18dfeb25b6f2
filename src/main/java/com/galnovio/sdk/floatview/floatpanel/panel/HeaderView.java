/*
 * Title bar for float-panel screens. It inflates its layout into itself and exposes the title text
 * and the back image, so each panel can set the text, show the arrow and attach its own click
 * handler.
 */
package com.galnovio.sdk.floatview.floatpanel.panel;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovio.sdk.util.BaseUtils;

/**
 * 悬浮窗 标题栏
 */

public class HeaderView extends RelativeLayout {
    private TextView titleTV;
    private ImageView leftIV;

    /**
     * Delegates with null attributes, so code-built and XML-built instances share the same
     * inflation.
     */
    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(BaseUtils.get_R_Layout(getContext(), "gfan_float_headerview"), this);
        initView();
    }

    private void initView() {
        titleTV = (TextView) findViewById(BaseUtils.get_R_id(getContext(), "tv_title"));
        leftIV = (ImageView) findViewById(BaseUtils.get_R_id(getContext(), "iv_back"));
    }

    public ImageView getLeftIV() {
        return leftIV;
    }

    public TextView getTitleTV() {
        return titleTV;
    }
}
