/*
 * Shows a process-wide singleton dialog asking whether to hide the floating view, and reports the
 * user's choice through a Listener. The dialog is built once, from the first context passed to
 * getInstance. Its buttons only notify the listener and never close the dialog, so the caller must
 * call cancel. show clears the "don't remind" checkbox on every call.
 */
package com.galnovio.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovio.sdk.util.BaseUtils;

public class HideFloatDialog extends LinearLayout {
	private Dialog dialog;
	private CheckBox hideCB;//下次暂时不提示
	private TextView cancelTV; // 点错了
	private TextView hideTV; // 暂时隐藏
	private Context context;
	private static HideFloatDialog hideFloatDialog;
	private Listener listener;

	private HideFloatDialog(final Context context) {
		super(context);
		dialog = new Dialog(context, BaseUtils.get_R_Style(context, "gfan_progress_hud"));
		dialog.setContentView(LayoutInflater.from(context).inflate(BaseUtils.get_R_Layout(context, "gfan_float_hide_dialog_layout"), null));
		dialog.setCanceledOnTouchOutside(true); // 设置点击屏幕外部
		hideCB = (CheckBox) dialog.findViewById(BaseUtils.get_R_id(context, "hide_check_box"));
		cancelTV = (TextView) dialog.findViewById(BaseUtils.get_R_id(context, "hide_tv_cancel"));
		cancelTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.cancelClick();
				}
			}
		});
		hideTV = (TextView) dialog.findViewById(BaseUtils.get_R_id(context, "hide_tv_hide"));
		hideTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.hideClick(hideCB.isChecked());
				}
			}
		});
		this.context = context;
	}

	/**
	 * Later calls ignore their context and return the instance built the first time; with no
	 * instance and a null context it returns null.
	 */
	public static synchronized HideFloatDialog getInstance(Context context) {
		if (hideFloatDialog == null && context != null) {
			hideFloatDialog = new HideFloatDialog(context);
		}
		return hideFloatDialog;
	}

	/**
	 * Resetting the checkbox here means hideClick only reports a tick made while this showing was
	 * open.
	 */
	public void show() {
		if (dialog != null) {
			hideCB.setChecked(false);
			dialog.show();
		}
	}

	public void cancel() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	/**
	 * Only drops the static reference, so the next getInstance builds a new dialog; it does not
	 * close a dialog that is still showing.
	 */
	public void destoryInstance() {
		hideFloatDialog = null;
	}

	interface Listener {
		public void cancelClick();

		public void hideClick(boolean isChecked);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
