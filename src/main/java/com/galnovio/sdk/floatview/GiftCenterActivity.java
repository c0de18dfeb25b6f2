/*
 * Hosts the gift center web page in a WebView and gives its scripts an AndroidBridge under the
 * JavaScript name android. onCreate inflates the layout by resource name. setWebView then installs
 * the bridge and the clients before loading either the KEY_INTENT_URL extra or the base gift URL
 * plus the game package name. Clicked links are split by isGiftPage: pages on the gift host stay
 * in the WebView, and all others open in an external viewer. Each finished gift page receives the
 * stored user token through the page function jslogin. Bridge calls that touch views or the
 * activity are posted to handler.
 */
package com.galnovio.sdk.floatview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galnovio.sdk.HUD.ProgressHUD;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCNetRequest;
import com.galnovio.sdk.uc.BaseActivity;
import com.galnovio.sdk.uc.UserBean;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.Util;

import de.greenrobot.event.EventBus;

public class GiftCenterActivity extends BaseActivity {

    /**
     * Base URL for the gift list, with the package name appended directly. Its host is also the
     * only host isGiftPage accepts, so changing this non-final field changes which pages stay
     * in-app and receive the token.
     */
    public static String INTENT_GIFT_URL = "https://cards.example/market/indexs?packageName=";
    /**
     * Extra holding the game package name. It is read only when no KEY_INTENT_URL extra is
     * present.
     */
    public static String KEY_GAME_PACKAGE_NAME = "key_game_package_name";
    public static final int WEB_START = 1;
    public static final int WEB_FINISH = 2;
    public static final int WEB_ERROR = 3;

    /**
     * androidJumpGiftDetail writes this and the following extras when it opens a new instance.
     * setWebView reads KEY_INTENT_URL back as the start URL.
     */
    public static final String KEY_INTENT_URL = "intent_url";

    public static final String KEY_INTENT_TITLE = "intent_title";

    public static final String KEY_INTENT_PID = "intent_pid";

    public static final String KEY_INTENT_PACKAGENAME = "intent_packagename";
    public static final String KEY_INTENT_APK_NAME = "intent_apk_name";
    public static final String KEY_INTENT_ICON_URL = "intent_icon_url";
    private WebView mGiftWebView;
    private ProgressBar mLoading;

    /**
     * Credentials from the last androidLogin call. The login callback reads pwd from this field,
     * so a second call before the first completes makes the first callback save the newer
     * password.
     */
    private String userName;
    private String pwd;


    /**
     * Page scripts call JavascriptInterface methods on a WebView worker thread, not the main
     * thread. Methods that touch views, toasts or the activity therefore post their work to
     * handler.
     */
    private class AndroidBridge {
        Context context;

        public AndroidBridge(Context context) {
            this.context = context;
        }

        /**
         * Runs on the main thread through handler. With a network it calls the page function
         * getMoreData with dateType in single quotes, e.g. week becomes
         * javascript:getMoreData('week'); without one it shows a no-network toast.
         */
        @JavascriptInterface
        public void loadMoreDate(final String dateType) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (Util.isNetworkAvailable(context)) {
                        if (mGiftWebView != null) {
                            mGiftWebView.loadUrl("javascript:getMoreData('" + dateType + "')");
                        }
                    } else {
                        Toast.makeText(context, "啊哦，当前无网络，检查一下网络再试试呗~", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Parses the three counters first, so a non-numeric credits, tickets or checkin value
         * throws NumberFormatException before anything is stored. The parsed values are only
         * logged.
         */
        @JavascriptInterface
        public void androidLoginWithAllData(String username, String password, String token, String uid, String nick, String usertype, String credits_str, String tickets_str, String checkin_flag_str) {
            int credits = Integer.parseInt(credits_str);
            int tickets = Integer.parseInt(tickets_str);
            int checkin_flag = Integer.parseInt(checkin_flag_str);
            Log.d("sdklog", "androidLoginWithAllData---(" + username + "," + uid + "," + nick + "," + usertype + "," + credits + "," + tickets + "," + checkin_flag + ")");
            // With a non-empty token, the whole gfan_currentUserInfo file is cleared and rewritten
            // with just the user id and token; an empty token leaves it untouched. A non-numeric
            // uid throws from Long.parseLong after clear but before commit, so nothing is written.
            if (!TextUtils.isEmpty(token)) {
                SharedPreferences sp = getSharedPreferences("gfan_currentUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.putLong("current_user_id", Long.parseLong(uid));
                editor.putString("current_user_token", token);
                editor.commit();
            }
        }


        /**
         * Sends a login_token request with the page's credentials. The listener closes the
         * progress HUD for every status. On 200 it saves the user, posts the UserBean on EventBus
         * and exits; 211 and 212 get their own toasts, and any other code is shown in a toast.
         */
        @JavascriptInterface
        public void androidLogin(String username, String password) {
            userName = username;
            pwd = password;
            new UCNetRequest().action("login_token").paramKVs("username", userName, "password", pwd).listener(new NetControl.Listener() {
                @Override
                public void onComplete(NetRequest netRequest, NetResponse netResponse) throws Exception {

                    ProgressHUD.getInstance(GiftCenterActivity.this).cancel();
                    switch (netResponse.statusCode) {
                        case 200:
                            UserBean userBean = new UserBean();
                            userBean.parseJSON(netResponse.respJSON.getJSONObject("response"));
                            KVUtil.saveHistoryUserName(GiftCenterActivity.this, userBean.getName());
                            KVUtil.saveCurrentUserInfo(GiftCenterActivity.this, userBean, pwd);
                            EventBus.getDefault().post(userBean);
                            Util.exitActivity(GiftCenterActivity.this);
                            break;
                        case 211:
                            Toast.makeText(GiftCenterActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
                            break;
                        case 212:
                            Toast.makeText(GiftCenterActivity.this, "用户密码错误", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(GiftCenterActivity.this, "登录失败，错误码：" + netResponse.statusCode, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }).build().start();

        }

        /**
         * Answers synchronously, so the boolean goes straight back to the calling script.
         */
        @JavascriptInterface
        public boolean isNetworkAvailable() {
            return Util.isNetworkAvailable(context);
        }


        @JavascriptInterface
        public void androidGetGiftClick(int type) {
        }

        /**
         * 调用finish方法
         */

        @JavascriptInterface
        public void callAndroidFinish() {
            // finish is posted so it runs on the main thread rather than the bridge thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    GiftCenterActivity.this.finish();
                }
            });
        }

        /**
         * 复制
         */

        @JavascriptInterface
        public void androidCopy(final String text) {
            // This text-only android.text.ClipboardManager replaces whatever the clipboard held
            // with this plain text.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(text);
                }
            });
        }

        /**
         * android显示提示信息
         */

        @JavascriptInterface
        public void androidToast(final String text) {
            // The toast is built on the main thread through the post, since the bridge thread has
            // no guaranteed Looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GiftCenterActivity.this, text, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Loads the URL into this same WebView. onPageFinished still checks isGiftPage before
         * handing the new page the token.
         */
        @JavascriptInterface
        public void androidJumpUrl(final String url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getWebView().loadUrl(url);
                }
            });
        }

        /**
         * 详情跳转
         */

        @JavascriptInterface
        public void androidJumpGiftDetail(final String url, final String pid, final String name, final String packageName, final String title, final String iconUrl) {
            // Opens a new instance of this activity instead of reusing the current WebView.
            // KEY_INTENT_URL is always put, even when url is null, so the new instance's
            // setWebView takes its URL from it and never builds the package-name URL.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(GiftCenterActivity.this, GiftCenterActivity.class);
                    intent.putExtra(KEY_INTENT_URL, url);
                    intent.putExtra(KEY_INTENT_TITLE, title);
                    intent.putExtra(KEY_INTENT_PID, pid);
                    intent.putExtra(KEY_INTENT_PACKAGENAME, packageName);
                    intent.putExtra(KEY_INTENT_APK_NAME, name);
                    intent.putExtra(KEY_INTENT_ICON_URL, iconUrl);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * The no-argument constructor runs while the activity is being constructed on the main thread,
     * so this handler is bound to the main Looper. dispatchMessage only delegates to the default
     * behaviour.
     */
    protected final Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before the views are looked up, and both views
        // must exist before setWebView uses them.
        super.onCreate(savedInstanceState);
        Util.fixedOrientation(this);
        setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_gift_center_activity"));
        mGiftWebView = findWebView();
        mLoading = (ProgressBar) findViewById(BaseUtils.get_R_id(getApplicationContext(), "pb_webview_loading"));
        setWebView();
    }

    /**
     * 子类获取url的参数
     */
    protected String getUrlParam() {
        return "";
    }

    private void setWebView() {
        // The progress bar is hidden only in onPageFinished. Without a network nothing is loaded
        // below, so it stays visible.
        mLoading.setVisibility(View.VISIBLE);
        mGiftWebView.getSettings().setJavaScriptEnabled(true);// 支持js
        // The bridge is added before the first loadUrl so the first page already sees the android
        // object.
        mGiftWebView.addJavascriptInterface(getJavascriptInterfaceObj(), "android");
        mGiftWebView.setWebChromeClient(createWebChromeClient());
        mGiftWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 礼包页面以外的链接交给浏览器，不在带有android接口的本页打开
                if (!isGiftPage(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // For gift pages with shouldLoadUrl true, the URL is loaded explicitly. Returning
                // false also lets the WebView carry on with the navigation itself.
                if (shouldLoadUrl())
                    view.loadUrl(url);
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any certificate error, with no prompt or retry.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {


            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                GiftCenterActivity.this.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // On a load error the page is stopped and its content cleared, leaving the view
                // blank.
                view.stopLoading();
                view.clearView();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });

        if (Util.isNetworkAvailable(this)) {
            Intent intent = getIntent();
            String packageName = intent.getStringExtra(KEY_GAME_PACKAGE_NAME);
            // Example: with no KEY_INTENT_URL and a package extra of com.demo.game, the URL is
            // INTENT_GIFT_URL followed by com.demo.game. If the package extra is also missing,
            // getStringExtra returns null and the text null is appended.
            String url = intent.hasExtra(KEY_INTENT_URL) ? intent.getStringExtra(KEY_INTENT_URL) : INTENT_GIFT_URL + packageName;
            Log.d("sdklog", "url---" + url);
            mGiftWebView.loadUrl(url);
        }
    }

    /**
     * The WebViewClient calls this for every finished page. It is protected so subclasses can
     * extend it.
     */
    protected void onPageFinished(WebView view, String url) {
        mLoading.setVisibility(View.GONE);
        String token = KVUtil.getCurrentUserToken(this);
        // Only https pages on the gift host get the token, passed in double quotes as the argument
        // of the page function jslogin.
        if (!TextUtils.isEmpty(token) && view != null && isGiftPage(url)) {
            view.loadUrl("javascript:jslogin(\"" + token + "\")");
        }
    }

    /**
     * 是否为礼包主机上的https页面：只有它们拿到token
     */
    public static boolean isGiftPage(String url) {
        // Null or empty input returns false before any parsing.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri page = Uri.parse(url);
        // A URL without a host yields a null host, which equalsIgnoreCase treats as no match. For
        // example, an http URL on the gift host fails the scheme test, and an https URL on any
        // other host fails the host test.
        return "https".equalsIgnoreCase(page.getScheme()) && Uri.parse(INTENT_GIFT_URL).getHost().equalsIgnoreCase(page.getHost());
    }

    protected WebChromeClient createWebChromeClient() {
        return new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, JsResult result) {
                // Every JavaScript alert is confirmed without showing a dialog, so alert() returns
                // to the script at once.
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

        };
    }

    /**
     * 当WebView 加载url的时候，是否需要重新加在页面
     */
    protected boolean shouldLoadUrl() {
        // A subclass returning false leaves gift page navigation entirely to the WebView.
        return true;
    }

    protected WebView findWebView() {
        // The view is looked up by resource name through BaseUtils. onCreate calls this after
        // setContentView, and setWebView needs a non-null result.
        return (WebView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "wv_gift_list"));
    }

    protected Object getJavascriptInterfaceObj() {
        // The returned object is registered under the JavaScript name android, with this activity
        // as the bridge's context.
        return new AndroidBridge(this);
    }

    public WebView getWebView() {
        // androidJumpUrl uses this to reach the same WebView the calling page runs in.
        return mGiftWebView;
    }


}
