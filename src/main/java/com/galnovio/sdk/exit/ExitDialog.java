/*
 * Dialog that shows an ad image and opens its click URL in a viewer when the image is tapped. The
 * constructor sizes the window and looks up the views. ExitControl then fills it with setData and
 * wires the cancel and exit views it gets from the two getters.
 */
package com.galnovio.sdk.exit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovio.sdk.util.BaseUtils;
import com.squareup.picasso.Picasso;

/**
 * 退出游戏广告Dialog
 * {@link android.app.Dialog}
 */

public class ExitDialog extends Dialog {

	private String clickUrl;
	private ImageView cancelIV, picIV;
	private TextView exitTV;

	public ExitDialog(@NonNull Context context) {
		this(context, BaseUtils.get_R_Style(context, "gfan_progress_hud"));
	}

	public ExitDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
		Window window = getWindow();
		window.setContentView(BaseUtils.get_R_Layout(getContext(), "gfan_exit_dialog_layout"));
		WindowManager.LayoutParams lp = window.getAttributes();
		// The width is 80% of the shorter screen side, so it fits in either orientation; for a
		// 1080 by 1920 screen it is 864 pixels.
		int min = Math.min(context.getResources().getDisplayMetrics().widthPixels,context.getResources().getDisplayMetrics().heightPixels);
		lp.width = (int)(min * 0.8);
		window.setAttributes(lp);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		initView();
	}

	private void initView() {
		cancelIV = (ImageView) findViewById(BaseUtils.get_R_id(getContext(), "iv_cancel"));
		exitTV = (TextView) findViewById(BaseUtils.get_R_id(getContext(), "tv_exit"));
		picIV = (ImageView) findViewById(BaseUtils.get_R_id(getContext(), "gfan_exit_pic"));
		picIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(clickUrl)) {
					Uri uri = Uri.parse(clickUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					getContext().startActivity(intent);
				}
			}
		});
	}

	/**
	 * An empty image URL leaves the picture as the layout defines it. The click URL is stored as
	 * given, so an empty one makes a tap on the image do nothing.
	 */
	public void setData(String url, String cUrl) {
		if (!TextUtils.isEmpty(url))
			Picasso.with(getContext()).load(url).into(picIV);
		clickUrl = cUrl;
	}

	public ImageView getCancelIV() {
		return cancelIV;
	}

	public TextView getExitTV() {
		return exitTV;
	}
}
