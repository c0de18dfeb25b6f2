/*
 * Shows a web page under a header that has a back arrow. Tapping the arrow leaves through the base
 * panel's exitViewByViewBack, and key events on the web view go to this panel's key handler.
 * Callers create the panel, then call loadPage() and setTitle().
 */
package com.galnovio.sdk.floatview.floatpanel.panel.uc;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.galnovio.sdk.floatview.floatpanel.panel.HeaderView;
import com.galnovio.sdk.floatview.floatpanel.panel.PanelView;
import com.galnovio.sdk.kit.GfanWebView;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.KVUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UcWebView extends PanelView {
    WebView webView;
    private HeaderView headerView;

    public UcWebView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(BaseUtils.get_R_Layout(getContext(), "gfan_float_extend_web_view"), this);
        initView();
    }

    /**
     * The WebView is taken from the GfanWebView wrapper in the inflated layout.
     */
    private void initView() {
        headerView = (HeaderView) findViewById(BaseUtils.get_R_id(getContext(), "headerview"));
        headerView.getLeftIV().setVisibility(View.VISIBLE);
        headerView.getLeftIV().setOnClickListener(new OnClickListener() {
           

			@Override
			public void onClick(View v) {
				// Leaves the panel and reports that no data changed.
				exitViewByViewBack(v, false);
			}
		});

        GfanWebView gfanWebView = (GfanWebView) findViewById(BaseUtils.get_R_id(getContext(), "webview"));

        webView = gfanWebView.getWebView();
        webView.setOnKeyListener(this);
    }

    public void setTitle(String title) {
        // An empty or null title keeps the layout's default title.
        if (!TextUtils.isEmpty(title)) {
            headerView.getTitleTV().setText(title);
        }
    }

    public void loadPage(String url) {
        try {
            // Adds the URL-encoded token and the app key as a query string. This expects a base
            // URL that has no query of its own.
            webView.loadUrl(url + "?token=" + URLEncoder.encode(KVUtil.getCurrentUserToken(getContext()), "utf-8") + "&appkey=" + KVUtil.getAppkey(getContext()));
        } catch (UnsupportedEncodingException e) {
        }
    }

}
