/*
 * Called when a panel exits; callers pass true for needRefresh after a successful change.
 */
package com.galnovio.sdk.floatview.floatpanel.panel;

import android.view.View;

/**
 * 悬浮窗 当点击返回按钮时的回调
 */

public interface ViewBackListener {
    void onClick(View v, boolean needRefresh);
}
