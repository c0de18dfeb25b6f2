/*
 * Shows a side panel in its own application window, pinned to the left edge at full height, that
 * pairs a menu list with a content frame and swaps places with the floating button. One panel is
 * kept in a static field. The constructor adds the window hidden, inflates the layout and puts
 * UCView content in the frame, then fills the menu from a cached file before asking the server for
 * a newer copy. Tapping the logo row returns the frame to UCView, while tapping a menu row loads
 * that item's URL into an ExtendWebView and clears its red dot. The red-dot flags decide the
 * button's message state, and destory removes the window and clears the static field so
 * getInstance builds a new panel.
 */
package com.galnovio.sdk.floatview.floatpanel;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galnovio.sdk.HUD.ProgressViewHUD;
import com.galnovio.sdk.floatview.floatbutton.FloatButton;
import com.galnovio.sdk.floatview.floatpanel.menu.MenuAdapter;
import com.galnovio.sdk.floatview.floatpanel.menu.MenuBean;
import com.galnovio.sdk.floatview.floatpanel.panel.ExtendWebView;
import com.galnovio.sdk.floatview.floatpanel.panel.PanelView;
import com.galnovio.sdk.floatview.floatpanel.panel.ViewBackListener;
import com.galnovio.sdk.floatview.floatpanel.panel.uc.UCView;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCJsonNetRequest;
import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.IOUtil;
import com.galnovio.sdk.util.KVUtil;
import com.galnovio.sdk.util.PathUtil;
import com.galnovio.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatPanel extends LinearLayout {

	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private FloatButton floatButton;
	private MenuAdapter adapter;
	/**
	 * Shared instance returned by getInstance; destory sets it back to null.
	 */
	private static FloatPanel floatPanel;
	private List<MenuBean> menuBeanList;
	/**
	 * Content currently in frameLayout: the UCView, or an ExtendWebView once a menu item is
	 * opened.
	 */
	private PanelView panelView;
	private FrameLayout frameLayout;
	/**
	 * Row view and adapter index (header rows excluded) of the highlighted menu item; null and -1
	 * while the logo row is the selection.
	 */
	private View menuPastView;
	private int pastPosition = -1;

	/**
	 * Set only after a menu JSON parses; while false, show() loads the menu again.
	 */
	private boolean loadMenuSuccess;
	/**
	 * Set after a red-dot check returns code 1; while false, show() repeats the check.
	 */
	private boolean checkMsgSuccess;

	/**
	 * The argument only matters on the first call; later calls return the existing panel whatever
	 * button they pass.
	 */
	public static FloatPanel getInstance(FloatButton floatButton) {
		if (floatPanel == null) {
			floatPanel = new FloatPanel(floatButton);
		}
		return floatPanel;
	}

	public FloatPanel(FloatButton floatButton) {
		super(floatButton.getContext());
		this.floatButton = floatButton;
		// Must run first: it sets params.width, which the HUD position below uses.
		initLayoutParasm();
		// Centres a 60dp-wide HUD across the panel, e.g. a 972px panel with 60dp as 180px gives
		// (972 - 180) / 2 = 396.
		ProgressViewHUD.getInstance(getContext())
				.setPosition(
						(params.width - Util.dip2px(getContext(), 60)) / 2);
		initView();
		// The list, and the adapter created in initView, have to exist before getSideMenuData,
		// because parseMenuData clears the list and hands it to the adapter.
		menuBeanList = new ArrayList<MenuBean>();
		getSideMenuData();
	}

	/**
	 * With no cache the request carries version -1, so any server version differs and the reply is
	 * cached and shown. With a cache, the cached menu is shown at once and the request carries its
	 * version_code (0 if absent), so the server copy replaces it only when the versions differ. If
	 * the cached text fails to parse, parseMenuData empties the file and this catch skips the
	 * request; the next show() then sees loadMenuSuccess false and an empty cache and asks with
	 * -1.
	 */
	private void getSideMenuData() {

		String menuData = IOUtil.readFile(PathUtil.FLOAT_PANEL_MENU);
		if (TextUtils.isEmpty(menuData)) { // 如果没有缓存
			requestMenuData(-1);
		} else {
			parseMenuData(menuData);
			try {
				JSONObject dataJSON = new JSONObject(menuData);
				int version = dataJSON.optInt("version_code");
				requestMenuData(version);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each itemList element is turned back into text and mapped onto MenuBean by fastjson. An
	 * org.json failure, such as a missing itemList, marks the load failed and empties the cache
	 * file so the next load fetches the whole menu.
	 */
	private void parseMenuData(String menuData) {
		menuBeanList.clear();
		try {
			JSONObject dataJSON = new JSONObject(menuData);
			JSONArray array = dataJSON.getJSONArray("itemList");
			for (int i = 0; i < array.length(); i++) {
				MenuBean menuBean = com.alibaba.fastjson.JSONObject
						.parseObject(array.get(i).toString(), MenuBean.class);
				menuBeanList.add(menuBean);
			}
			loadMenuSuccess = true;
			adapter.setDatas(menuBeanList);
		} catch (JSONException e) {
			loadMenuSuccess = false;
			IOUtil.writeFile(PathUtil.FLOAT_PANEL_MENU, "");
			e.printStackTrace();
		}
	}

	/**
	 * Only HTTP 200 with code 1 is acted on; any other reply is dropped here, leaving
	 * loadMenuSuccess as it was. Example: cached version 3 and server 4 rewrites the cache and
	 * re-parses; server 3 changes nothing.
	 */
	private void requestMenuData(final int cacheVersion) {
		new UCJsonNetRequest().action("side_content")
				.paramKVs("token", KVUtil.getCurrentUserToken(getContext()))
				.listener(new NetControl.Listener() {
					@Override
					public void onComplete(NetRequest req, NetResponse resp)
							throws Exception {
						if (resp.statusCode == 200) {
							int code = resp.respJSON.optInt("code");
							if (code == 1) {
								JSONObject dataJOSN = resp.respJSON
										.getJSONObject("data");

								int versionCode = dataJOSN
										.optInt("version_code");
								if (cacheVersion != versionCode) { // 服务器上的版本号于本地存储的不同
									IOUtil.writeFile(
											PathUtil.FLOAT_PANEL_MENU,
											dataJOSN.toString());
									parseMenuData(dataJOSN.toString());
								}
							}
						}
					}
				}).build().start();
	}

	/**
	 * Uses the same action as requestMenuData but only copies each server item's showRed flag onto
	 * the adapter item with the same id; items are never added or removed here. checkMsgSuccess is
	 * set whenever code is 1, even if the adapter had no data to update.
	 */
	private void checkMsgState() {
		new UCJsonNetRequest().action("side_content")
				.paramKVs("token", KVUtil.getCurrentUserToken(getContext()))
				.listener(new NetControl.Listener() {

					@Override
					public void onComplete(NetRequest req, NetResponse resp)
							throws Exception {
						if (resp.statusCode == 200) {
							int code = resp.respJSON.optInt("code");
							if (code == 1) {
								boolean refresh = false;
								JSONObject dataJSON = resp.respJSON
										.getJSONObject("data");
								JSONArray array = dataJSON.getJSONArray("itemList");
								for (int i = 0; i < array.length(); i++) {
									MenuBean menuBean = com.alibaba.fastjson.JSONObject
											.parseObject(array.get(i)
													.toString(), MenuBean.class);
									if (adapter.getDatas() != null) {
										for (MenuBean bean : adapter.getDatas()) {
											if (menuBean.getItme_id() == bean
													.getItme_id()) {
												if (bean.isShowRed() != menuBean
														.isShowRed()) {
													bean.setShowRed(menuBean
															.isShowRed());
													refresh = true;
												}
											}
										}
										if (refresh) {
											adapter.notifyDataSetChanged();
										}
									}
								}

								checkMsgSuccess = true;

							}
						}
					}
				}).build().start();
	}

	private void initView() {

		LayoutInflater.from(getContext()).inflate(
				BaseUtils.get_R_Layout(getContext(), "gfan_float_panel_layout"),
				this);// 加载布局

		LinearLayout rootLayout = (LinearLayout) findViewById(BaseUtils
				.get_R_id(getContext(), "rootlayout"));
		// A view has to be focusable to receive key events through an OnKeyListener.
		rootLayout.setFocusable(true);
		rootLayout.setFocusableInTouchMode(true);
		rootLayout.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On back-key release the content view gets the first chance; the panel hides only
				// when the content declines the key and its canGoBack flag is set, or when there
				// is no content. Returning false lets the key event continue.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					if (panelView != null) {
						if (!panelView.onBackKeyPressed()) {
							if (panelView.canGoBack) {
								hide();
							}
						}
					} else {
						hide();
					}
				}
				return false;
			}
		});

		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch whose point lies outside the rectangle from getGlobalVisibleRect hides
				// the panel; returning false leaves the touch for child views.
				Rect rect = new Rect();
				getGlobalVisibleRect(rect);
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (!rect.contains(x, y)) {
					hide();
				}
				return false;
			}
		});

		final ListView listView = (ListView) findViewById(BaseUtils.get_R_id(
				getContext(), "listview"));

		// Added before setAdapter, which older ListView versions require; header rows take list
		// positions, so position 0 is the logo and adapter item n sits at n +
		// getHeaderViewsCount().
		addHeaderView(listView);

		adapter = new MenuAdapter(getContext());
		listView.setAdapter(adapter);

		frameLayout = (FrameLayout) findViewById(BaseUtils.get_R_id(
				getContext(), "framelayout"));

		// UCView is the content shown first, and its data is requested right away.
		panelView = UCView.getInstance(getContext());
		frameLayout.addView(panelView);
		((UCView) panelView).requestData();

		// A back action inside the content hides the whole panel.
		panelView.setViewBackListener(new ViewBackListener() {
			@Override
			public void onClick(View view, boolean needRefresh) {
				hide();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Example: with one header, tapping position 3 opens adapter item 2, while
				// position 0 returns to UCView.
				switch (position) {
				case 0:
					// Staying on UCView, onBackKeyPressed is called only when canGoBack is false,
					// to return to its first page. Leaving a web page, the frame is emptied and
					// that view destroyed, and the UCView is fetched and re-initialised; it has no
					// parent then, so the check after the switch adds it back.
					if (panelView instanceof UCView) {
						if (!panelView.canGoBack) {
							panelView.onBackKeyPressed(); // 回到首页
						}
					} else {
						frameLayout.removeAllViews();
						panelView.destory();
						panelView = UCView.getInstance(getContext());
						((UCView) panelView).init();
					}
					((UCView) panelView).requestData();// 刷新数据

					// 还原之前选中的菜单项
					if (menuPastView != null) {
						// Clears the highlight of the last opened item so no menu row stays
						// selected on the UCView page.
						adapter.upDateItemViewData(menuPastView, false,
								pastPosition);
						pastPosition = -1;

						menuPastView = null;
					}

					break;

				default:
					// Unhighlights the previous row first; before any selection this passes null
					// and -1.
					adapter.upDateItemViewData(menuPastView, false,
							pastPosition);

					MenuBean menuBean = adapter.getDatas().get(
							position - listView.getHeaderViewsCount());
					// Opening an item clears its red dot locally; the scan after the switch then
					// updates the button.
					if (menuBean.isShowRed()) {
						menuBean.setShowRed(false);
					}

					adapter.upDateItemViewData(view, true, position
							- listView.getHeaderViewsCount());

					menuPastView = view;
					pastPosition = position - listView.getHeaderViewsCount();

					String url = menuBean.getUrl();

					// An existing ExtendWebView is reused and just loads the new URL; coming from
					// UCView, that view is only removed from the frame here, not destroyed.
					if (!(panelView instanceof ExtendWebView)) {
						frameLayout.removeAllViews();
						panelView = new ExtendWebView(getContext());
					}

					ExtendWebView extendWebView = (ExtendWebView) panelView;
					extendWebView.loadPage(url, menuBean.getBrowser_type());

					extendWebView.setTitle(menuBean.getTitle());

					break;
				}
				// The button shows unread messages while any menu item still has its red dot.
				boolean hasUnReadMsg = false;
				for (MenuBean m : adapter.getDatas()) {
					if (m.isShowRed()) {
						hasUnReadMsg = true;
						break;
					}
				}
				floatButton.setMsgState(hasUnReadMsg);

				// Only a content view without a parent, a new ExtendWebView or a re-fetched
				// UCView, gets the hide-on-back listener and is added; a reused web view already
				// in the frame is skipped.
				if (panelView != null && panelView.getParent() == null) {
					panelView.setViewBackListener(new ViewBackListener() {
						@Override
						public void onClick(View view, boolean needRefresh) {
							hide();
						}
					});
					frameLayout.addView(panelView);
				}
			}
		});

	}

	/**
	 * Logo row: a 40dp square icon centred in a frame with 10dp top padding, scaled to fit inside
	 * without cropping.
	 */
	private void addHeaderView(ListView listView) {
		FrameLayout logoLayout = new FrameLayout(getContext());
		logoLayout.setPadding(0, Util.dip2px(getContext(), 10), 0, 0);
		ImageView imageView = new ImageView(getContext());
		logoLayout.addView(imageView);
		int size = Util.dip2px(getContext(), 40);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size,
				size);
		params.gravity = Gravity.CENTER;
		imageView.setLayoutParams(params);

		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setImageResource(BaseUtils.get_R_Drawable(getContext(),
				"gfan_floatview_icon"));
		listView.addHeaderView(logoLayout);
	}

	/**
	 * The panel is added to the window manager at once and then set GONE, so show() and hide()
	 * only change visibility. Width depends on whether the screen is wider than tall: a
	 * 1920px-wide landscape screen gives 1152px (60%), a 1080px-wide portrait screen gives 972px
	 * (90%).
	 */
	private void initLayoutParasm() {
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.format = PixelFormat.RGBA_8888;
		params.windowAnimations = BaseUtils.get_R_Style(getContext(),
				"gfan_floatpanel_anim_style");
		if (getResources().getDisplayMetrics().widthPixels > getResources()
				.getDisplayMetrics().heightPixels) {
			params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6);
		} else {
			params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
		}
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		windowManager.addView(this, params);
		this.setVisibility(View.GONE);
	}

	/**
	 * Recomputes the width for the new orientation and pushes it to the window; any other
	 * orientation value keeps the previous width. The HUD is then re-centred with the same formula
	 * as in the constructor.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
		}
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		windowManager.updateViewLayout(this, params);

		ProgressViewHUD.getInstance(getContext()).setPosition((params.width - Util.dip2px(getContext(), 60))/2);
	}

	/**
	 * An INVISIBLE panel matches neither branch and is left as is.
	 */
	public void showOrHide() {
		if (getVisibility() == View.VISIBLE) {
			hide();
		} else if (getVisibility() == View.GONE) {
			show();
		}
	}

	/**
	 * Load steps that have not yet succeeded are retried on each opening. Shaking of the button
	 * stays off while the panel is open, and the button hides as the panel appears; hide() undoes
	 * both.
	 */
	private void show() {
		if (!checkMsgSuccess) {
			checkMsgState();
		}
		if (!loadMenuSuccess) {
			getSideMenuData();
		}

		floatButton.isShakeEnable = false;

		this.setVisibility(View.VISIBLE);

		floatButton.hide();

	}

	private void hide() {
		floatButton.isShakeEnable = true;
		this.setVisibility(View.GONE);
		floatButton.show();
	}

	/**
	 * Does nothing while no panel is stored in the static field. The window is removed immediately
	 * and the static cleared so the next getInstance builds a new panel, then the current content,
	 * the UCView instances and the HUD are destroyed.
	 */
	public void destory() {
		if (floatPanel != null) {
			loadMenuSuccess = false;
			windowManager.removeViewImmediate(this);

			floatPanel = null;

			if (panelView != null) {
				panelView.destory();
			}

			if (UCView.getUCView() != null) {
				UCView.getUCView().destory();
			}

			UCView.getInstance(getContext()).destory();
			ProgressViewHUD.getInstance(getContext()).destory();
		}
	}

}
