/*
 * Contract for handling the back key: return true when the press was consumed.
 */
package com.galnovio.sdk.floatview.floatpanel.panel;

/**
 * 悬浮窗，监听返回键
 */

public interface KeyBackListener {
    boolean onBackKeyPressed();
}
