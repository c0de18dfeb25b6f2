/*
 * Adds two TYPE_APPLICATION windows through the WindowManager of the context used on first
 * creation: a bottom-centred HideFloatLayout that ignores touches, and a 48 dp button at the left
 * edge. Both start GONE, and show makes the button visible and may shake it. onTouchEvent tells a
 * tap from a drag by the touch slop. A tap opens or closes the FloatPanel. A drag moves the window
 * and shows the hide area; on release the button snaps to the nearer side and, if it was dropped
 * on the area, HideFloatDialog asks whether to hide. destory removes both windows and clears the
 * singleton, so the next getInstance builds anew.
 */
package com.galnovio.sdk.floatview.floatbutton;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galnovio.sdk.floatview.HideFloatDialog;
import com.galnovio.sdk.floatview.HideFloatLayout;
import com.galnovio.sdk.floatview.floatpanel.FloatPanel;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.Util;

/**
 * 悬浮按钮：游戏 Activity 上自己的应用窗口（单例）。点击打开/关闭 FloatPanel；拖动时底部显示隐藏区域
 * （HideFloatLayout），拖到其中松手则弹出 HideFloatDialog 询问是否隐藏。
 */
public class FloatButton extends ImageView {

	/**
	 * While it is set, getInstance returns it whatever context is passed.
	 */
	private static FloatButton floatButton;

	/** 显示时是否抖动提示（FloatPanel 打开时为 false） */
	public boolean isShakeEnable = true;

	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private HideFloatLayout hideFloatLayout;
	private FloatPanel floatPanel;
	private HideFloatDialog hideFloatDialog;
	private ObjectAnimator shake;
	private Paint paint;
	private boolean hasMsg;
	private boolean dragging;
	private float downX, downY;
	private int downParamX, downParamY;

	/**
	 * 不存在时创建。context 须为 Activity（窗口类型 TYPE_APPLICATION）。
	 */
	public static FloatButton getInstance(Context context) {
		if (floatButton == null) {
			floatButton = new FloatButton(context);
		}
		return floatButton;
	}

	/** 已有的实例，没有则为 null */
	public static FloatButton getFloatButton() {
		return floatButton;
	}

	private FloatButton(Context context) {
		super(context);
		setImageResource(BaseUtils.get_R_Drawable(context, "gfan_floatview_icon"));
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// 隐藏区域先加窗口，按钮拖到其上时在它上面
		hideFloatLayout = new HideFloatLayout(context);
		WindowManager.LayoutParams hideParams = newParams();
		// Touches fall through the hide area to the windows below it; it is only a drop target.
		hideParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		hideParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		hideParams.width = hideParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowManager.addView(hideFloatLayout, hideParams);
		hideFloatLayout.setVisibility(View.GONE);

		params = newParams();
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// The window is a 48 dp square, and y starts a third down the screen, e.g. 640 on a 1920
		// px tall display, with x left at 0.
		params.width = params.height = Util.dip2px(context, 48);
		params.y = getResources().getDisplayMetrics().heightPixels / 3;
		windowManager.addView(this, params);
		// Starts hidden; only show makes it visible.
		setVisibility(View.GONE);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel is kept in a field so destory can destroy it later.
				floatPanel = FloatPanel.getInstance(FloatButton.this);
				floatPanel.showOrHide();
			}
		});
	}

	private WindowManager.LayoutParams newParams() {
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		p.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// Not focusable, so key input stays with the game's own window.
		p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		p.format = PixelFormat.RGBA_8888;
		return p;
	}

	/** 显示；选了“不再显示”时保持隐藏 */
	public void show() {
		if (KVUtil.getFloatWindowShowState(getContext())) {
			return;
		}
		setVisibility(View.VISIBLE);
		if (isShakeEnable) {
			// 属性动画：Robolectric 下窗口根 View 的 startAnimation 会出错
			shake = ObjectAnimator.ofFloat(this, View.ROTATION, 0, -15, 15, -15, 15, 0);
			shake.setDuration(480);
			shake.start();
		}
	}

	public void hide() {
		// end jumps the animator to its last value, so a button hidden mid-shake is left upright.
		stopShake();
		setVisibility(View.GONE);
	}

	/** 移除窗口并销毁面板，之后 getFloatButton() 为 null */
	public void destory() {
		if (floatPanel != null) {
			floatPanel.destory();
			floatPanel = null;
		}
		if (hideFloatDialog != null) {
			// Both closes the dialog and releases its shared instance.
			hideFloatDialog.cancel();
			hideFloatDialog.destoryInstance();
		}
		stopShake();
		windowManager.removeViewImmediate(hideFloatLayout);
		// Both windows are removed synchronously before the singleton is cleared.
		windowManager.removeViewImmediate(this);
		floatButton = null;
	}

	private void stopShake() {
		if (shake != null) {
			shake.end();
		}
	}

	/** 红点：有未读消息 */
	public void setMsgState(boolean hasUnread) {
		hasMsg = hasUnread;
		// invalidate makes onDraw run again, adding or dropping the red dot.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasMsg) {
			// The dot's radius is an eighth of the width, placed in the top-right corner: for 144
			// px, r is 18 and the centre is (126, 18).
			float r = getWidth() / 8f;
			canvas.drawCircle(getWidth() - r, r, r, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because moving the window under the finger would
			// shift view-relative ones.
			downX = event.getRawX();
			downY = event.getRawY();
			downParamX = params.x;
			downParamY = params.y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - downX;
			float dy = event.getRawY() - downY;
			// A drag begins only once the finger moves past the touch slop: with a slop of 24 px,
			// an offset of (15, 20) is 25 px away, so it starts.
			if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				dragging = true;
				stopShake();
				hideFloatLayout.setVisibility(View.VISIBLE);
			}
			if (dragging) {
				// The position is the start position plus the total finger offset, not a sum of
				// steps, so rounding does not build up.
				params.x = downParamX + (int) dx;
				params.y = downParamY + (int) dy;
				windowManager.updateViewLayout(this, params);
				// The hide area's look follows whether the button overlaps it right now.
				hideFloatLayout.updateHideStatus(inHideArea());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Without a drag, UP counts as a click and CANCEL does nothing.
			if (!dragging) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					performClick();
				}
				break;
			}
			dragging = false;
			hideFloatLayout.setVisibility(View.GONE);
			// Overlap is checked before stickToSide moves the button away from the area.
			boolean drop = inHideArea();
			stickToSide();
			if (drop) {
				showHideDialog();
			}
			break;
		}
		return true;
	}

	/** 按钮是否与底部居中的隐藏区域（HideFloatLayout.width x height）相交 */
	private boolean inHideArea() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// On a 1080x1920 screen with a 400x200 area, the rectangle is (340, 1720) to (740, 1920);
		// touching only at an edge does not count as overlap.
		Rect area = new Rect((dm.widthPixels - HideFloatLayout.width) / 2,
				dm.heightPixels - HideFloatLayout.height,
				(dm.widthPixels + HideFloatLayout.width) / 2, dm.heightPixels);
		return area.intersects(params.x, params.y, params.x + params.width,
				params.y + params.height);
	}

	/** 贴到较近的左右边 */
	private void stickToSide() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Compares the button's centre with the screen's middle: on a 1080 px screen with a 144 px
		// button, x 400 gives centre 472 and snaps to 0, while x 500 gives centre 572 and snaps to
		// 936. y is then clamped so the button stays fully on screen.
		params.x = params.x + params.width / 2 < dm.widthPixels / 2 ? 0
				: dm.widthPixels - params.width;
		params.y = Math.max(0, Math.min(params.y, dm.heightPixels - params.height));
		windowManager.updateViewLayout(this, params);
	}

	private void showHideDialog() {
		hideFloatDialog = HideFloatDialog.getInstance(getContext());
		// The listener is set again on each drop, so the shared dialog always acts on the current
		// button.
		hideFloatDialog.setListener(new HideFloatDialog.Listener() {
			@Override
			public void cancelClick() {
				hideFloatDialog.cancel();
			}

			@Override
			public void hideClick(boolean isHideBox) {
				hideFloatDialog.cancel();
				// Saves the checkbox choice, which show checks later; the button is hidden now
				// either way.
				KVUtil.setFloatWindowShowState(getContext(), isHideBox);
				hide();
			}
		});
		hideFloatDialog.show();
	}
}
