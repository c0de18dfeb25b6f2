/*
 * Panel showing a header and an embedded web page for an extended menu entry. loadPage appends the
 * user's token and appkey to the URL, and skips the reload when the current page already contains
 * that URL. A back key press first walks the web history. Once the history is empty, onKey hands
 * control to the ViewBackListener, and show and hide slide the panel while toggling canGoBack.
 */
package com.galnovio.sdk.floatview.floatpanel.panel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.galnovio.sdk.floatview.floatpanel.AnimUtil;
import com.galnovio.sdk.kit.GfanWebView;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.KVUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 悬浮窗 拓展菜单 加载网页
 */

public class ExtendWebView extends PanelView{
    private HeaderView headerView;
    private GfanWebView gfanWebView;
    WebView webView;

    public ExtendWebView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(BaseUtils.get_R_Layout(getContext(), "gfan_float_extend_web_view"), this);
        initView();
    }

    private void initView() {
        headerView = (HeaderView) findViewById(BaseUtils.get_R_id(getContext(), "headerview"));


        gfanWebView = (GfanWebView) findViewById(BaseUtils.get_R_id(getContext(), "webview"));
        webView = gfanWebView.getWebView();
        webView.setOnKeyListener(this);
    }

    /**
     * An empty or null title is ignored, so the header keeps its previous text.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            headerView.getTitleTV().setText(title);
        }
    }

    /**
     *  @param browserType 是否需要使用browsers浏览器加载网页
     *  */
    public void loadPage(String url, int browserType) {

        gfanWebView.setHandleBybrowsers(browserType);
        gfanWebView.needClearHistory(true);

        try {
            String currentUrl = webView.getUrl();
            // Uses a substring match, so a page already showing this URL with the token query
            // appended still counts, and reopening the entry does not reload it.
            if (!TextUtils.isEmpty(currentUrl) && currentUrl.contains(url)) {
                Log.d("whl", currentUrl);
            } else {
                // Uses "&" when the URL already has a query and "?" otherwise, so "page?a=1"
                // becomes "page?a=1&token=…&appkey=…".
                webView.loadUrl(url + (url.contains("?") ? "&" : "?") + "token=" + URLEncoder.encode(KVUtil.getCurrentUserToken(getContext()), "utf-8") + "&appkey=" + KVUtil.getAppkey(getContext()));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void show() {
        canGoBack = true;
        setAnimation(AnimUtil.leftToRightAnim1());
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        canGoBack = false;
        setAnimation(AnimUtil.rightToLeftAnim0());
        setVisibility(GONE);
    }

    @Override
    public boolean onBackKeyPressed() {
        // Returns true only when a history step was used; false tells the caller that the back
        // press is still unhandled.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                exitViewByViewBack(v,false);
            }
        }
        return false;
    }

    @Override
    public void destory() {
        webView.destroy();
    }

    /**
     * Unlike the base class, this calls the listener without checking canGoBack and without hiding
     * the panel.
     */
    @Override
    public void exitViewByViewBack(View v, boolean modifySuccess) {
        if (viewBackListener != null) {
            viewBackListener.onClick(v,modifySuccess);
        }
    }
}
