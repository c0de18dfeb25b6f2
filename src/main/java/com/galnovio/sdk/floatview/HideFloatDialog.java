/*
 * Confirmation dialog for hiding the float button, with a checkbox, a cancel button and a hide
 * button. The class is a LinearLayout, but its UI lives in a separate Dialog that it builds and
 * owns, and one shared instance comes from getInstance. Clicks are forwarded to the Listener set
 * through setListener. The click handlers do not close the dialog, so the listener's owner calls
 * cancel.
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

/**
 * FloatButton隐藏窗口
 * {@link android.widget.LinearLayout}
 */
public class HideFloatDialog extends LinearLayout {

	private Context context;
	private Dialog dialog;
	private static HideFloatDialog hideFloatDialog;
	private CheckBox hideCB;
	private TextView cancelTV;
	private TextView hideTV;
	private Listener listener;


	/**
	 * Views are looked up on the dialog, not on this layout, because the inflated content is set
	 * on the dialog.
	 */
	private HideFloatDialog(Context context) {
		super(context);
		dialog = new Dialog(context,
				BaseUtils.get_R_Style(context, "gfan_progress_hud"));
		dialog.setContentView(LayoutInflater.from(context).inflate(
				BaseUtils.get_R_Layout(context,
						"gfan_float_hide_dialog_layout"), null));
		dialog.setCanceledOnTouchOutside(true);
		this.context = context;
		hideCB = (CheckBox) dialog.findViewById(BaseUtils.get_R_id(context,
				"hide_check_box"));
		cancelTV = (TextView) dialog.findViewById(BaseUtils.get_R_id(context,
				"hide_tv_cancel"));
		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks made before setListener is called are ignored.
				if (listener != null) {
					listener.cancelClick();
				}
			}
		});
		hideTV = (TextView) dialog.findViewById(BaseUtils.get_R_id(context,
				"hide_tv_hide"));
		hideTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.hideClick(hideCB.isChecked());
				}

			}
		});
	}

	/**
	 * 唯一初始化方法
	 * @param context
	 * @return
	 */
	public static synchronized HideFloatDialog getInstance(Context context) {
		// A null context never creates the instance, so if none exists yet the call returns null.
		if (hideFloatDialog == null && context != null) {
			hideFloatDialog = new HideFloatDialog(context);
		}
		return hideFloatDialog;
	}

	/**
	 * 显示dialog
	 */
	public void show() {
		if (dialog != null) {
			// The checkbox is reset on each show, so an earlier choice is not carried into a new
			// prompt.
			hideCB.setChecked(false);
			dialog.show();
		}
	}

	/**
	 * 取消窗体显示
	 */
	public void cancel() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	/**
	 * 销毁对象
	 */
	public void destoryInstance() {
		hideFloatDialog = null;
	}

	/**
	 * 设置监听
	 * {@link com.galnovio.sdk.floatview.HideFloatDialog.Listener}
	 * @param listener
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}


	/**
	 * 隐藏按钮和取消按钮监听
	 *
	 */
	public interface Listener {
		void cancelClick();

		void hideClick(boolean isHideBox);
	}
}
