/*
 * Floating "hide" target whose icon and text colour change while something is dragged over it.
 * Each construction overwrites the static width and height with the hide text view's declared
 * layout size, so all instances share the values of the most recently built one.
 */
package com.galnovio.sdk.floatview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovio.sdk.util.BaseUtils;

public class HideFloatLayout extends LinearLayout{
	public static int width;
	public static int height;
	private TextView hideTV;	// 悬浮窗(hide)
	private LinearLayout hideLayout;


	public HideFloatLayout(final Context context) {
		super(context);
		LayoutInflater.from(context).inflate(BaseUtils.get_R_Layout(context, "gfan_float_hide_layout"), this);
		hideTV = (TextView) findViewById(BaseUtils.get_R_id(context, "hide_tv"));
		hideLayout = (LinearLayout) findViewById(BaseUtils.get_R_id(context, "hide_layout"));
		// These are the layout values as declared, so WRAP_CONTENT or MATCH_PARENT would show up
		// as Android's negative constants, not pixel sizes.
		width = hideTV.getLayoutParams().width;
		height = hideTV.getLayoutParams().height;
	}

	public void updateHideStatus(boolean isEnter) {
		if(isEnter) {
			Drawable enterDraw = getResources().getDrawable(BaseUtils.get_R_Drawable(getContext(), "gfan_cancel_blue_bg"));
			// setCompoundDrawables draws nothing without bounds, so each drawable gets its minimum
			// size as bounds first.
			enterDraw.setBounds(0, 0, enterDraw.getMinimumWidth(), enterDraw.getMinimumHeight());
			hideTV.setTextColor(Color.parseColor("#10B2FE"));
			hideTV.setCompoundDrawables(null, enterDraw, null, null);
		} else {
			Drawable levelDraw = getResources().getDrawable(BaseUtils.get_R_Drawable(getContext(), "gfan_cancel_bg"));
			levelDraw.setBounds(0, 0, levelDraw.getMinimumWidth(), levelDraw.getMinimumHeight());
			hideTV.setCompoundDrawables(null, levelDraw, null, null);
			hideTV.setTextColor(Color.WHITE);
		}
	}

}
