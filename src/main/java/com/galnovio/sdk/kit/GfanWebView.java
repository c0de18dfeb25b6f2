/*
 * Wraps one WebView that fills this FrameLayout, with JavaScript on, and passes the client's
 * start, finish and error callbacks to one optional listener as PAGE_STATE_* ints. Two settings
 * change the client: browserType decides whether a clicked link goes to an external ACTION_VIEW
 * activity or loads in place, and needClearHistory clears the history once, after the next page
 * finishes.
 */
package com.galnovio.sdk.kit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * 包含一个WebView的容器，报告页面加载状态
 */
public class GfanWebView extends FrameLayout {
    public static final int PAGE_STATE_START = 0;
    public static final int PAGE_STATE_FINISH = 1;
    public static final int PAGE_STATE_ERROR = 2;

    private WebView webView;
    private PageStateListener pageStateListener;
    /**
     * Defaults to 0, so links load inside this view until it is set to 1.
     */
    private int browserType;
    private boolean needClearHistory;

    public interface PageStateListener {
        void pageLoadState(int state);
    }

    public GfanWebView(Context context) {
        this(context, null);
    }

    public GfanWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView never loads a link on its own; with 1
                // the url is handed to another app instead.
                if (browserType == 1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK is needed because the context may not be an Activity, and Android
                    // refuses to start an activity from such a context without it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                notifyState(PAGE_STATE_START);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (needClearHistory) {
                    // The flag is reset first, so only one finished page clears the history.
                    // Clearing after the load makes that page the oldest entry, so back cannot
                    // return to earlier pages.
                    needClearHistory = false;
                    view.clearHistory();
                }
                notifyState(PAGE_STATE_FINISH);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                notifyState(PAGE_STATE_ERROR);
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void notifyState(int state) {
        // With no listener set, states are dropped.
        if (pageStateListener != null) {
            pageStateListener.pageLoadState(state);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public void setPageStateListener(PageStateListener listener) {
        this.pageStateListener = listener;
    }

    /**
     * @param browserType 为1时链接用系统浏览器打开，否则在本WebView中加载
     */
    public void setHandleBybrowsers(int browserType) {
        this.browserType = browserType;
    }

    /**
     * @param needClearHistory 为true时下一个页面加载完成后清除历史
     */
    public void needClearHistory(boolean needClearHistory) {
        this.needClearHistory = needClearHistory;
    }
}
