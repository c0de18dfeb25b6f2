/*
 * Hosts a JavaScript-enabled WebView for the gift center and links it to the page in both
 * directions. onCreate inflates the layout by resource name. setWebView then attaches the
 * "android" bridge object, a chrome client and a view client, and loads the URL passed in
 * KEY_INTENT_URL. When a page finishes loading, the stored user token goes to the page's jslogin
 * function, but only on pages that isGiftPage accepts. Bridge calls arrive off the UI thread and
 * are posted to the shared handler before they touch views or the activity. The protected hook
 * methods let a subclass swap the WebView, bridge object, chrome client or URL suffix.
 */
package com.galnovio.sdk.floatview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galnovio.sdk.uc.BaseActivity;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.Util;

public class GiftCenterActivity extends BaseActivity{
	
	/**
	 * Besides being the default page address, this is the host that isGiftPage compares against.
	 * Because the field is public and not final, reassigning it changes which host is sent the
	 * token.
	 */
	public static String INTENT_GIFT_URL = "https://gift.example/market/indexs?packageName=com.example.game";
	public static String KEY_GAME_PACKAGE_NAME = "key_game_package_name";
    public static final int WEB_START = 1;
    public static final int WEB_FINISH = 2;
    public static final int WEB_ERROR = 3;
	public static final String KEY_INTENT_URL = "intent_url";
	public static final String KEY_INTENT_TITLE = "intent_title";
	public static final String KEY_INTENT_PID = "intent_pid";
	public static final String KEY_INTENT_PACKAGENAME = "intent_packagename";
	public static final String KEY_INTENT_APK_NAME = "intent_apk_name";
	public static final String KEY_INTENT_ICON_URL = "intent_icon_url";

	private WebView mGiftWebView;
	private ProgressBar mLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Util.fixedOrientation(this);
		setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_gift_center_activity"));
		
		mGiftWebView = findWebView();
		mLoading = (ProgressBar) findViewById(BaseUtils.get_R_id(getApplicationContext(), "pb_webview_loading"));
		// Must run after both views are found, since it shows mLoading and configures
		// mGiftWebView.
		setWebView();
	}

	private void setWebView() {
       mLoading.setVisibility(View.VISIBLE);
       //设置支持Javascript
       mGiftWebView.getSettings().setJavaScriptEnabled(true);
       // Page scripts reach the bridge as window.android and can call only its
       // @JavascriptInterface methods.
       mGiftWebView.addJavascriptInterface(getJavascriptInterfaceObj(), "android");
       
       mGiftWebView.setWebChromeClient(createWebChromeClient());
       mGiftWebView.setWebViewClient(new WebViewClient(){
           @Override
           public boolean shouldOverrideUrlLoading(WebView view, String url) {
               // 礼包页面以外的链接交给浏览器，不在带有android接口的本页打开
               if (!isGiftPage(url)) {
                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                   // Returning true tells the WebView not to load the link itself, because the
                   // external app now handles it.
                   return true;
               }
               // Gift pages load here unless a subclass's shouldLoadUrl returns false.
               if (shouldLoadUrl()) {
                   view.loadUrl(url);
               }
               return false;
           }

           @Override
           public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
               // Any certificate error cancels the load instead of going on with it.
               handler.cancel();
           }

           @Override
           public void onPageStarted(WebView view, String url, Bitmap favicon){
           }

           @Override
           public void onPageFinished(WebView view, String url){
           	super.onPageFinished(view,url);
           	// Handing off to the overridable method lets a subclass change what happens after each
           	// load, including the token hand-off.
           	GiftCenterActivity.this.onPageFinished(view,url);
           }

           @Override
           public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
           {
               // On a load error the partial page is stopped and cleared from view.
               view.stopLoading();
               view.clearView();
              
           }

           @Override
           public void onLoadResource(WebView view, String url){
               super.onLoadResource(view, url);
           }
           
       });

       // Without a network connection no URL is requested at all.
       if (Util.isNetworkAvailable(this)) {
           Intent intent = getIntent();
           intent.getStringExtra(KEY_GAME_PACKAGE_NAME);
           // The page address is the KEY_INTENT_URL extra plus whatever getUrlParam adds, which is
           // empty by default.
           String url = intent.getStringExtra(KEY_INTENT_URL) + getUrlParam();
           
           mGiftWebView.loadUrl(url);
       }
	}
	
	protected void onPageFinished(WebView view, String url) {
		// Runs after every finished page, so the spinner is hidden and the token is sent again on
		// each navigation within the gift site.
		mLoading.setVisibility(View.GONE);
		// 调用登录接口
		String token = KVUtil.getCurrentUserToken(this);
		if (! TextUtils.isEmpty(token)) {
			if (view != null && isGiftPage(url)) {
				view.loadUrl("javascript:jslogin(\""+token+"\")");
			}
		}
	}

	// 是否为礼包主机上的https页面：只有它们拿到token
	private static boolean isGiftPage(String url) {
		// Empty or null input is rejected before parsing.
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		Uri page = Uri.parse(url);
		// Both checks must pass: the scheme is https in any case, and the host equals
		// INTENT_GIFT_URL's host exactly, so subdomains do not match. A URL without a host gives
		// null, which equalsIgnoreCase treats as no match.
		return "https".equalsIgnoreCase(page.getScheme()) && Uri.parse(INTENT_GIFT_URL).getHost().equalsIgnoreCase(page.getHost());
	}

	protected WebChromeClient createWebChromeClient() {
		return new WebChromeClient(){
			@Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts are confirmed at once and true is returned, so the page's script carries
                // on and no native dialog appears.
                result.confirm();

           		return true;
            }
			
			@Override
             public void onProgressChanged(WebView view, int newProgress){
             }
		};
	}

	protected boolean shouldLoadUrl() {	
		// Hook for subclasses; the default lets every gift-page link load.
		return true;
	}

	protected WebView findWebView() {
		return (WebView)findViewById(BaseUtils.get_R_id(getApplicationContext(), "wv_gift_list"));
	}
	
	protected Object getJavascriptInterfaceObj() {
		return new AndroidBridge(this);
	}

	protected String getUrlParam() {
		return "";
	}
	
	/**
	 * Created while the activity is built on the main thread, so the handler is bound to the main
	 * looper. Bridge methods post here to get back onto the UI thread.
	 */
	protected final Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
		}
	};
	
 private class AndroidBridge{
    	Context context;
    	
    	public AndroidBridge(Context context){
    		this.context = context;
    	}
    	
    	
    	//供H5调用的方法：有网络时让页面加载更多数据，否则提示无网络
    	@JavascriptInterface
    	public void loadMoreDate(final String dateType){
    		// With a network connection, the page's getMoreData is called with the same dateType
    		// string. Without one, only a toast appears and the page is not called.
    		handler.post(new Runnable() {
    			@Override
    			public void run() {
    				if(Util.isNetworkAvailable(context)){
    					if(mGiftWebView != null){
    						mGiftWebView.loadUrl("javascript:getMoreData('"+dateType+"')");
    					}
    				}else{
    					Toast.makeText(context, "啊哦，当前无网络，检查一下网络再试试呗~", Toast.LENGTH_SHORT).show();
    				}
    			}
    		});
    	}
    	
    	//供H5调用的方法
    	@JavascriptInterface
    	public boolean isNetworkAvailable(){
    		// Answers at once on the bridge thread, since it touches no views.
    		return Util.isNetworkAvailable(context);
    	}

    	
    	@JavascriptInterface
		public void androidGetGiftClick(int type) {
		}
    	
    	@JavascriptInterface
    	public void callAndroidFinish() {
    		handler.post(new Runnable() { 
    			@Override
    			public void run() {
    				// finish has to run on the UI thread, hence the post.
    				finish();
    			}
    		});
    	}
    	
    	@JavascriptInterface
    	public void androidCopy(final String text){
    		handler.post(new Runnable() {
    			@Override
				public void run() {
    	    		// This ClipboardManager from android.text stores plain text only.
    	    		ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
    	    		cmb.setText(text);
    			}
    		});
    	}
    	
    	@JavascriptInterface
    	public void androidToast(final String text) {
    		handler.post(new Runnable() {
    			@Override
				public void run() {
    				Toast.makeText(GiftCenterActivity.this, text, Toast.LENGTH_SHORT).show();
    			}
    		});
    	}

    	@JavascriptInterface
    	public void androidJumpUrl(final String url) {
    		handler.post(new Runnable() {
    			@Override
    			public void run() {
    				// Loads in this same WebView, so onPageFinished runs for the new page as it
    				// does for any other load.
    				getWebView().loadUrl(url);
    			}
    		});
    	}
    	
    	@JavascriptInterface
    	public void androidJumpGiftDetail(final String url, final String pid, final String name,
    			final String packageName, final String title, final String iconUrl) {
    		handler.post(new Runnable() {

    			@Override
    			public void run() {
            		// Opens a new instance of this activity on top of this one. Its setWebView
            		// reads the url extra, and the other extras travel with the intent.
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
    public WebView getWebView(){
    	return mGiftWebView;
    }
    
}
