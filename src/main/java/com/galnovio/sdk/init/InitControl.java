/*
 * Coordinates SDK start-up. init prepares networking and storage paths, shows the splash screen
 * and asks the server for the current announcement. The announcement's metadata and HTML are
 * cached in files named by PathUtil, and showAffiche records whether usable cached content exists.
 * The instance registers with EventBus when constructed and waits for the splash to end. It then
 * either opens AfficheActivity and waits for that activity's cancel event, or finishes at once;
 * either way it unregisters and calls Listener.onComplete.
 */
package com.galnovio.sdk.init;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.galnovio.sdk.init.affiche.AfficheActivity;
import com.galnovio.sdk.init.affiche.AfficheBean;
import com.galnovio.sdk.network.NetControl;
import com.galnovio.sdk.network.NetRequest;
import com.galnovio.sdk.network.NetResponse;
import com.galnovio.sdk.network.uc.UCJsonNetRequest;
import com.galnovio.sdk.util.IOUtil;
import com.galnovio.sdk.util.PathUtil;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import de.greenrobot.event.EventBus;

public class InitControl {

    private Context context;
    private Listener listener;

    /**
     * Read when the splash ends. Set true when cached content exists, reset to false while a fresh
     * download is in flight, and set to the write result once the download finishes.
     */
    private boolean showAffiche;
    /**
     * The live announcement URL from the last successful reply. AfficheActivity uses it as the
     * WebView base URL and as its fallback page.
     */
    private String afficheUrl;

    public InitControl(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        EventBus.getDefault().register(this);
    }

    public void init() {

        // NetControl and PathUtil are set up before requestAffiche, whose request and cache reads
        // depend on them.
        NetControl.init(context);

        SplashActivity.launch(context);

        PathUtil.init(context);

        requestAffiche();
    }

    private void requestAffiche() {

        new UCJsonNetRequest().action("affiche")
                              .paramKVs()
                              .listener(new NetControl.Listener() {
                                  @Override
                                  public void onComplete(NetRequest req, NetResponse resp) throws Exception {
                                      if (resp.statusCode == 200) {
                                          int code = resp.respJSON.getInt("code");
                                          if (code == 1) {
                                              // The data object's JSON text is kept unchanged and
                                              // doubles as the version record written to
                                              // AFFICHE_VERSION.
                                              String afficheVersion = resp.respJSON.getJSONObject("data").toString();
                                              AfficheBean afficheBean = JSONObject.parseObject(afficheVersion,
                                                  AfficheBean.class);
                                              afficheUrl = afficheBean.getUrl();

                                              // No cached content means nothing is shown this
                                              // time, unless the download started here completes
                                              // before the splash ends.
                                              if (TextUtils.isEmpty(IOUtil.readFile(PathUtil.AFFICHE_CONTENT))) {
                                                  cacheAfficheData(afficheVersion, afficheUrl);
                                              } else {
                                                  // Cached content exists, so it is shown by default.
                                                  // A cacheAfficheData call below turns this off again
                                                  // until the new content has been written.
                                                  showAffiche = true;

                                                  String cacheVersion = IOUtil.readFile(PathUtil.AFFICHE_VERSION);
                                                  try {
                                                      if (TextUtils.isEmpty(cacheVersion)) {
                                                          cacheAfficheData(afficheVersion, afficheBean.getUrl());
                                                      } else {
                                                          AfficheBean cacheBean = JSONObject.parseObject(cacheVersion,
                                                              AfficheBean.class);
                                                          // A change in either affiche_id or update_time
                                                          // counts as a new announcement, while matching
                                                          // values keep the current cache. For example, cached
                                                          // id 3 against server id 4 triggers a new download.
                                                          if (cacheBean.getAffiche_id() != afficheBean.getAffiche_id() || cacheBean
                                                                  .getUpdate_time() != afficheBean.getUpdate_time())
                                                              cacheAfficheData(afficheVersion, afficheBean.getUrl());
                                                      }

                                                  } catch (Exception e) {
                                                      // Both cache files are emptied, so the next start
                                                      // takes the no-content branch and downloads afresh.
                                                      IOUtil.writeFile(PathUtil.AFFICHE_CONTENT, "");
                                                      IOUtil.writeFile(PathUtil.AFFICHE_VERSION, "");
                                                  }
                                              }

                                          }
                                      }
                                  }
                              })
                              .build()
                              .start();
    }

    public void cacheAfficheData(String afficheVersion, String url) {
        // Cleared first so that older content is not shown while the new content downloads.
        showAffiche = false;

        IOUtil.writeFile(PathUtil.AFFICHE_VERSION, afficheVersion);
        // Each call builds its own Volley queue, and both callbacks stop it once the single
        // request finishes.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // writeFile's boolean result decides whether the new content may be shown.
                showAffiche = IOUtil.writeFile(PathUtil.AFFICHE_CONTENT, response);
                requestQueue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showAffiche = false;
                requestQueue.stop();
            }
        });
        requestQueue.add(request);
        requestQueue.start();
    }

    /**
     * greenrobot EventBus calls this on the main thread for every posted String. Only the
     * splash-end event and the announcement-cancel event are acted on.
     */
    public void onEventMainThread(String event) {
        if (TextUtils.equals(event, "eventbus_splash_end")) {
            // 是否显示公告
            if (showAffiche) {
                // The listener is not called yet; completion waits for the EVENTBUS_AFFICHE_CANCEL
                // event that AfficheActivity posts when it finishes.
                AfficheActivity.launch(context, afficheUrl);
            } else {
                // Unregistering only here and after the cancel event keeps the instance subscribed
                // while AfficheActivity is open, so its cancel event still arrives.
                EventBus.getDefault().unregister(this);

                if (listener != null) {
                    listener.onComplete();
                }
            }

        } else if (TextUtils.equals(event, AfficheActivity.EVENTBUS_AFFICHE_CANCEL)) {
            EventBus.getDefault().unregister(this);

            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    public interface Listener {
        void onComplete();
    }
}
