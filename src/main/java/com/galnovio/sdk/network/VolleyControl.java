/*
 * Lazily creates one Volley queue on the application context and posts raw byte bodies with the
 * given headers through it, with caching off. Both success and error end in listener.onComplete,
 * delivered by Volley on the main thread. On success onStatusCode comes first, using the code
 * saved in parseNetworkResponse. On error it comes first only when the error carries a network
 * response. When the SERVER_PROPERTY system property is non-empty, the url's scheme and host are
 * replaced by its value.
 */
package com.galnovio.sdk.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 用 Volley 发出 POST 请求，在主线程上先报状态码再报应答
 */
public class VolleyControl {

    /** 系统属性：设置后所有请求发往此地址（如 http://127.0.0.1:8080），路径不变 */
    public static final String SERVER_PROPERTY = "gfan.server";

    private static VolleyControl instance;
    private RequestQueue requestQueue;

    private VolleyControl(Context context) {
        // Uses the application context, so the queue does not keep the first caller's activity
        // alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so concurrent first calls share one instance; the context of later calls is
     * ignored.
     */
    public static synchronized VolleyControl getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyControl(context);
        }
        return instance;
    }

    public void post(String url, Object tag, final Map<String, String> headers, final byte[] body,
                     final Listener listener) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && server.length() > 0) {
            url = server + url.replaceFirst("^[a-z]+://[^/]*", "");
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onComplete(response, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String result = null;
                // With no response at all, such as a failed connection, onStatusCode is skipped
                // and onComplete gets a null result with the error.
                if (error.networkResponse != null) {
                    listener.onStatusCode(error.networkResponse.statusCode);
                    result = string(error.networkResponse);
                }
                listener.onComplete(result, error);
            }
        }) {
            // Filled on Volley's network thread when parsing and read when delivering, which
            // carries the code to the listener.
            private int statusCode;

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                statusCode = response.statusCode;
                // The body is always decoded as UTF-8, whatever charset the reply declares.
                return Response.success(string(response), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                // Reports the code before super.deliverResponse calls the success listener, which
                // fixes the order of the two callbacks.
                listener.onStatusCode(statusCode);
                super.deliverResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The bytes are sent as given; the content type stays StringRequest's default.
                return body;
            }
        };
        request.setTag(tag);
        // Caching off, so each post reaches the server.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private static String string(NetworkResponse response) {
        try {
            return new String(response.data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Only reached if UTF-8 is unsupported; it falls back to the platform charset.
            return new String(response.data);
        }
    }

    public interface Listener {
        void onStatusCode(int code);

        void onComplete(String result, Exception e);
    }
}
