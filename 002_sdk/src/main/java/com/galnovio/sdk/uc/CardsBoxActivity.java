/*
 * Shows card and gift web pages in a WebView, with two tabs that switch between the two card-box
 * URLs. The start URL comes from the intent. Only for https pages on the two card hosts is the
 * user token appended as a query and later passed to the page's jslogin. Links to other hosts are
 * handed to an external ACTION_VIEW. Page scripts call back through AndroidBridge, registered as
 * "android". Bridge calls do not arrive on the UI thread, so they post their work to handler
 * before touching views or starting activities.
 */
package com.galnovio.sdk.uc;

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
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.Util;

/**
 * Describe:礼包网页页面
 */
public class CardsBoxActivity extends BaseActivity implements View.OnClickListener {

	private WebView mGiftWebView;
	private ProgressBar mLoading;
	private TextView mTab1;
	private TextView mTab2;
	public final static int WEB_START = 1;
	public final static int WEB_FINISH = 2;
	public final static int WEB_ERROR = 3;

	/**
	 * androidJumpGiftDetail fills all of these extras, but the shown code reads only
	 * KEY_INTENT_URL back, in setWebView.
	 */
	public static final String KEY_INTENT_URL = "intent_url";
	public static final String KEY_INTENT_TITLE = "intent_title";
	public static final String KEY_INTENT_PID = "intent_pid";
	public static final String KEY_INTENT_PACKAGENAME = "intent_packagename";
	public static final String KEY_INTENT_APK_NAME = "intent_apk_name";
	public static final String KEY_INTENT_ICON_URL = "intent_icon_url";

	public static final String VALUE_URL_CARD_BOX = "https://cards.example/market/boxling";
	private static final String VALUE_URL_CARD_BOX_TAO = "https://cards.example/market/boxtao";

	/**
	 * Created during construction on the main thread, so Runnables posted from bridge calls run on
	 * the UI thread.
	 */
	protected final Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.fixedOrientation(this);
		setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_cards_box_activity"));
		initViews();
		setWebView();
		// Set before onResume runs, so BaseActivity adds the cancel overlay on the first resume.
		setIsShowCancel(true);
	}

	private void initViews() {
		mGiftWebView = findWebView();
		mLoading = (ProgressBar) findViewById(BaseUtils.get_R_id(getApplicationContext(), "pb_webview_loading"));
		mTab1 = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_card_tab1"));
		mTab2 = (TextView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "tv_card_tab2"));
		mTab1.setSelected(true);
		mTab1.setOnClickListener(this);
		mTab2.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@SuppressWarnings("deprecation")
	private void setWebView() {
		mLoading.setVisibility(View.VISIBLE);
		// JavaScript, the bridge and both clients are configured before the single initial loadUrl
		// at the end of this method.
		mGiftWebView.getSettings().setJavaScriptEnabled(true);
		mGiftWebView.addJavascriptInterface(getJavascriptInterfaceObj(), "android");
		mGiftWebView.setWebChromeClient(createWebChromeClient());
		mGiftWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 卡箱页面以外的链接交给浏览器，不在带有android接口的本页打开
				if (!isCardsHost(url)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				if (shouldLoadUrl()) {
					view.loadUrl(url);
				}
				return false;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书错误时取消加载
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				CardsBoxActivity.this.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On a load error the view is stopped and blanked. Nothing shown here hides
				// mLoading on this path.
				view.stopLoading();
				view.clearView();
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
		});
		// Without a network nothing is loaded, and mLoading, made visible above, stays visible
		// because only onPageFinished hides it.
		if (Util.isNetworkAvailable(this)) {
			String url = getIntent().getStringExtra(KEY_INTENT_URL);
			// token只加在卡箱主机的https页面上
			mGiftWebView.loadUrl(isCardsHost(url) ? url + getUrlParam() : url);
		}
	}

	/**
	 * Runs for every finished page. It hides the spinner, then calls the page's jslogin with the
	 * token inside double quotes, but only when the token is non-empty and the page is on a card
	 * host.
	 */
	protected void onPageFinished(WebView view, String url) {
		mLoading.setVisibility(View.GONE);
		String token = KVUtil.getCurrentUserToken(this);
		if (!TextUtils.isEmpty(token) && view != null && isCardsHost(url)) {
			view.loadUrl("javascript:jslogin(" + "\"" + token + "\"" + ")");
		}
	}

	private boolean isCardsHost(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null || !"https".equalsIgnoreCase(Uri.parse(url).getScheme())) {
			return false;
		}
		if (host.equalsIgnoreCase(Uri.parse(VALUE_URL_CARD_BOX).getHost())
				|| host.equalsIgnoreCase(Uri.parse(VALUE_URL_CARD_BOX_TAO).getHost())) {
			return true;
		}
		// 启动地址可由页面经androidJumpGiftDetail指定，其主机不可信
		return false;
	}

	private WebView findWebView() {
		return (WebView) findViewById(BaseUtils.get_R_id(getApplicationContext(), "wv_cards_list"));
	}

	public WebView getWebView() {
		return mGiftWebView;
	}

	/**
	 * Reads the token again on each call. A null token is joined by string concatenation as the
	 * text "null".
	 */
	protected String getUrlParam() {
		return "?token=" + KVUtil.getCurrentUserToken(this);
	}

	/**
	 * Alerts are confirmed at once without showing a dialog, so page scripts that call alert()
	 * continue immediately.
	 */
	protected WebChromeClient createWebChromeClient() {
		return new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				result.confirm();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		};
	}

	protected Object getJavascriptInterfaceObj() {
		return new AndroidBridge(this);
	}

	/**
	 * Hook for subclasses. Returning false stops shouldOverrideUrlLoading from issuing its own
	 * loadUrl for card-host links.
	 */
	protected boolean shouldLoadUrl() {
		return true;
	}

	private class AndroidBridge {
		Context context;

		public AndroidBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void loadMoreDate(final String nextpage) {
			// nextpage is echoed back into getMoreData inside single quotes, and only when a
			// network is available; otherwise a toast is shown.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (Util.isNetworkAvailable(context)) {
						if (mGiftWebView != null) {
							mGiftWebView.loadUrl("javascript:getMoreData('" + nextpage + "')");
						}
					} else {
						Toast.makeText(context, "啊哦，当前无网络，检查一下网络再试试呗~", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		@JavascriptInterface
		public boolean isNetworkAvailable() {
			return Util.isNetworkAvailable(context);
		}

		@JavascriptInterface
		public void androidGetGiftClick(int isFirstRecv) {

		}

		@JavascriptInterface
		public void callAndroidFinish() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}

		@JavascriptInterface
		public void androidCopy(final String text) {
			handler.post(new Runnable() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					ClipboardManager cmb = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
					cmb.setText(text);
				}
			});
		}

		@JavascriptInterface
		public void androidToast(final String text) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CardsBoxActivity.this, text, Toast.LENGTH_SHORT).show();
				}
			});

		}

		@JavascriptInterface
		public void androidJumpUrl(final String url) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					getWebView().loadUrl(url);
				}
			});
		}

		@JavascriptInterface
		public void androidJumpGiftDetail(final String url, final String pid, final String name, final String packageName,
				final String title, final String iconUrl) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(CardsBoxActivity.this, CardsBoxActivity.class);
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

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == BaseUtils.get_R_id(getApplicationContext(), "tv_card_tab1")) {
			mTab1.setSelected(true);
			mTab2.setSelected(false);
			getWebView().loadUrl(VALUE_URL_CARD_BOX);
		} else if (id == BaseUtils.get_R_id(getApplicationContext(), "tv_card_tab2")) {
			mTab1.setSelected(false);
			mTab2.setSelected(true);
			getWebView().loadUrl(VALUE_URL_CARD_BOX_TAO);
		}
	}
}
