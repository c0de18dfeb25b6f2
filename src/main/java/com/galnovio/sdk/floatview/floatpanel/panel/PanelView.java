/*
 * Base class for float-panel screens. canGoBack decides whether back or exitViewByViewBack may
 * close the panel; show and hide toggle it with slide animations. A ViewBackListener is told when
 * the panel is exited, and subclasses override these hooks.
 */
package com.galnovio.sdk.floatview.floatpanel.panel;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galnovio.sdk.floatview.floatpanel.AnimUtil;

/**
 * 悬浮窗 PanelView 标准
 */

public class PanelView extends FrameLayout implements KeyBackListener, View.OnKeyListener {
    public boolean canGoBack = true;
    public ViewBackListener viewBackListener;

    public PanelView(Context context) {
        super(context);
    }

    public void setViewBackListener(ViewBackListener viewBackListener) {
        this.viewBackListener = viewBackListener;
    }

    /**
     * Notifies the listener before hiding. exitView then clears canGoBack, so a second call does
     * nothing until show() runs again.
     */
    public void exitViewByViewBack(View v, boolean needRefresh) {
        if (canGoBack && viewBackListener != null) {
            viewBackListener.onClick(v, needRefresh);
            exitView();
        }

    }

    public void exitView() {
        hide();
        canGoBack = false;
    }


    public void show() {
        canGoBack = true;
        setVisibility(VISIBLE);
        setAnimation(AnimUtil.rightToLeftAnim1());
    }

    public void hide() {
        canGoBack = false;
        setVisibility(GONE);
        setAnimation(AnimUtil.leftToRightAnim0());
    }

    @Override
    public boolean onBackKeyPressed() {
        // Closes the panel without notifying viewBackListener; only exitViewByViewBack reports the
        // exit.
        if (canGoBack) {
            exitView();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts on key release only, and returning false leaves the event to other handlers.
        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            exitViewByViewBack(v, false);
        }
        return false;
    }

    public void destory() {

    }
}
