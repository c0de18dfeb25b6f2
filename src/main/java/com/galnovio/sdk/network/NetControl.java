/*
 * Carries one NetRequest through either a POST via VolleyControl or a reply read from an asset
 * file, fills a NetResponse, and hands both to the request's listener. init must store a context
 * first, because both paths read the static field. The status code is written by a separate
 * callback into the same response object that the completion handler builds.
 */
package com.galnovio.sdk.network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galnovio.sdk.util.IOUtil;

/**
 * 网络操作控制
 */
public class NetControl {
    /**
     * This field is shared by every instance and is set through init, which InitControl calls
     * during start-up.
     */
    public static Context context;
    private NetRequest netRequest;
    private NetResponse netResponse;

    protected NetControl(NetRequest netRequest) {
        this.netRequest = netRequest;
        this.netResponse = new NetResponse();
    }

    public static void init(Context context) {
        NetControl.context = context;
    }

    public void start() {
        Log.d("lzzz", netRequest.url);
        // Logs the params length divided by two, which is the pair count when keys and values
        // alternate.
        Log.d("lzzz", "params=" + netRequest.params.length / 2);
        VolleyControl.getInstance(context).post(netRequest.url, netRequest.requestTag
                , netRequest.httpHeader, netRequest.lastParam, new VolleyControl.Listener() {
                    @Override
                    public void onStatusCode(int code) {
                        netResponse.statusCode = code;
                    }

                    @Override
                    public void onComplete(String result, Exception e) {
                        Log.w("lzzz", netRequest.action + " code=" + netResponse.statusCode, e);
                        if (netRequest.listener != null) {
                            // The response is filled only when a listener exists; without one the
                            // reply is dropped.
                            netResponse.netRequest = netRequest;
                            netResponse.respOrigin = result;
                            netResponse.build();
                            try {
                                netRequest.listener.onComplete(netRequest, netResponse);
                            } catch (Exception e1) {
                                // Exceptions thrown by the listener are caught and printed, so
                                // they do not propagate out of the callback.
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    public void startSimulation() {
        try {
            // The reply is read from the asset named after the action plus ".xml"; a missing asset
            // is caught below and no callback follows.
            final String resp = IOUtil.inStream2String(context.getAssets().open(netRequest.action + ".xml"));
            // The Handler is created on the calling thread, so after a one-second sleep on a
            // worker thread the reply is delivered back to that thread's looper.
            final Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                netResponse.statusCode = 200;
                                netResponse.respJSON = NetResponse.str2json(resp);
                                netRequest.listener.onComplete(netRequest, netResponse);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Listener {
        void onComplete(NetRequest req, NetResponse resp) throws Exception;
    }
}
