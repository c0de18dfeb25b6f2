/*
 * Collects a request through chained setters. build joins host and action into the url, uses the
 * action as the tag, formats the params for the ParamType, and passes that text through
 * secretFunc.encrypt to get the body bytes. start hands this object to NetControl without calling
 * build, so url and lastParam stay null unless build ran first. NetResponse later decrypts the
 * reply with the same secretFunc.
 */
package com.galnovio.sdk.network;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：链式设置 host、action、参数、加密方式和回调，build 时生成请求数据，start 时发出
 */
public class NetRequest {

    public enum ParamType {
        /** k1=v1&k2=v2 */
        KV,
        /** {"k1":"v1"} */
        JSON,
        /** <request><k1>v1</k1></request> */
        XML,
        /** 唯一参数原样发送 */
        NULL
    }

    public interface SecretFunc {
        byte[] encrypt(String params);

        String dencrypt(String resp);
    }

    /** 默认不加密 */
    public static final SecretFunc PLAIN = new SecretFunc() {
        @Override
        public byte[] encrypt(String params) {
            try {
                return params.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                return params.getBytes();
            }
        }

        @Override
        public String dencrypt(String resp) {
            return resp;
        }
    };

    String host;
    String action;
    String url;
    ParamType paramType = ParamType.KV;
    /**
     * A flat array of alternating keys and values; in KV, JSON and XML an odd last key has no
     * value and is skipped.
     */
    Object[] params = new Object[0];
    String paramFormat;
    byte[] lastParam;
    Object requestTag;
    Map<String, String> httpHeader = new HashMap<String, String>();
    NetControl.Listener listener;
    /**
     * PLAIN by default: UTF-8 bytes out, reply text unchanged.
     */
    SecretFunc secretFunc = PLAIN;

    public NetRequest host(String host) {
        this.host = host;
        return this;
    }

    public NetRequest action(String action) {
        this.action = action;
        return this;
    }

    public NetRequest paramType(ParamType paramType) {
        this.paramType = paramType;
        return this;
    }

    public NetRequest paramKVs(Object... kvs) {
        this.params = kvs;
        return this;
    }

    public NetRequest listener(NetControl.Listener listener) {
        this.listener = listener;
        return this;
    }

    public NetRequest secretFunc(SecretFunc secretFunc) {
        this.secretFunc = secretFunc;
        return this;
    }

    public NetRequest build() {
        url = host + action;
        requestTag = action;
        paramFormat = format();
        lastParam = secretFunc.encrypt(paramFormat);
        return this;
    }

    public void start() {
        new NetControl(this).start();
    }

    private String format() {
        StringBuilder sb = new StringBuilder();
        switch (paramType) {
            case NULL:
                // Only the first element is sent; a null element becomes the text "null", and an
                // empty array gives "".
                return params.length > 0 ? String.valueOf(params[0]) : "";
            case JSON:
                return buildJSONParam(params).toString();
            case XML:
                sb.append("<request>");
                // Keys are written as given and values are HTML-escaped, with null becoming empty:
                // ("name", "a&b") gives <request><name>a&amp;b</name></request>.
                for (int i = 0; i + 1 < params.length; i += 2) {
                    sb.append('<').append(params[i]).append('>')
                      .append(TextUtils.htmlEncode(params[i + 1] == null ? "" : String.valueOf(params[i + 1])))
                      .append("</").append(params[i]).append('>');
                }
                return sb.append("</request>").toString();
            default:
                // The first pair has no '&', and values are URL-encoded with null as empty:
                // ("user", "p1", "pwd", "a b") gives user=p1&pwd=a+b.
                for (int i = 0; i + 1 < params.length; i += 2) {
                    try {
                        sb.append(i == 0 ? "" : "&").append(params[i]).append('=')
                          .append(URLEncoder.encode(params[i + 1] == null ? "" : String.valueOf(params[i + 1]), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return sb.toString();
        }
    }

    public static JSONObject buildJSONParam(Object... kvs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < kvs.length; i += 2) {
            try {
                // Keys are turned to strings, a later duplicate key overwrites an earlier one, and
                // a null value is kept as JSON null. A pair that put rejects, such as a NaN
                // number, is skipped.
                json.put(String.valueOf(kvs[i]), kvs[i + 1] == null ? JSONObject.NULL : kvs[i + 1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
