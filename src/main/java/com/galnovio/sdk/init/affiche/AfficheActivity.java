/*
 * Displays the cached announcement HTML in a GfanWebView and tells InitControl when the user
 * leaves. launch passes the live URL as the "URL" extra, which onCreate reads. initView then loads
 * the cached file with that URL as its base, and switches to the live page if loading reports an
 * error. Every way out goes through finish, which posts EVENTBUS_AFFICHE_CANCEL.
 */
package com.galnovio.sdk.init.affiche;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galnovio.sdk.kit.GfanWebView;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.IOUtil;
import com.galnovio.sdk.util.PathUtil;

import de.greenrobot.event.EventBus;

public class AfficheActivity extends Activity {

    /**
     * InitControl matches this string to unregister and report completion.
     */
    public static String EVENTBUS_AFFICHE_CANCEL = "EVENTBUS_AFFICHE_CANCEL";

    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BaseUtils.get_R_Layout(this, "gfan_affiche_activity"));

        url = getIntent().getStringExtra("URL");

        initView();
    }

    private void initView() {
        ImageView cancelIV = (ImageView) findViewById(BaseUtils.get_R_id(this, "tv_cancel"));
        cancelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        GfanWebView gfanWebView = (GfanWebView) findViewById(BaseUtils.get_R_id(this, "webview1"));
        webView = gfanWebView.getWebView();
        // Using the live URL as the base lets relative links and resources in the cached HTML
        // resolve against the server.
        webView.loadDataWithBaseURL(url, IOUtil.readFile(PathUtil.AFFICHE_CONTENT), "text/html;charset=UTF-8", null,
            url);

        gfanWebView.setPageStateListener(new GfanWebView.PageStateListener() {
            @Override
            public void pageLoadState(int state) {

                // cached content failed to load, fall back to the live page
                if (state == GfanWebView.PAGE_STATE_ERROR) {
                    webView.loadUrl(url);
                }
            }
        });
    }

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, AfficheActivity.class);
        intent.putExtra("URL", url);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        // Back first steps through pages visited in the WebView. Only at the first page does it
        // close the activity, which ends in finish and posts the cancel event.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Posted after super.finish, so every exit path, whether the close button or back, ends
        // the start-up wait in InitControl.
        EventBus.getDefault().post(EVENTBUS_AFFICHE_CANCEL);
    }
}
