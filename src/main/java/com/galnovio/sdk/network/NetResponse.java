/*
 * Holds one reply: status code, raw text and the request it answers. build decrypts the raw text
 * with that request's secretFunc and parses it into respJSON. Text starting with '<' is read as
 * XML into nested JSON under the root tag's name; anything else is read as a JSON object. Any
 * failure, including a null reply or a missing request, leaves an empty object, so respJSON is
 * never null after build.
 */
package com.galnovio.sdk.network;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * 网络应答：状态码、原始应答及转成 JSON 的应答（XML 应答保留根节点为键）
 */
public class NetResponse {

    public int statusCode;
    public JSONObject respJSON = new JSONObject();
    public String respOrigin;
    public NetRequest netRequest;

    public void build() {
        try {
            respJSON = str2json(netRequest.secretFunc.dencrypt(respOrigin));
        } catch (Exception e) {
            respJSON = new JSONObject();
        }
    }

    public static JSONObject str2json(String str) throws Exception {
        str = str.trim();
        if (!str.startsWith("<")) {
            return new JSONObject(str);
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(str));
        parser.nextTag();
        JSONObject json = new JSONObject();
        // "<resp><code>0</code></resp>" becomes {"resp":{"code":"0"}}.
        json.put(parser.getName(), readElement(parser));
        return json;
    }

    /**
     * 读取当前元素：无子元素时为其文本，否则为对象，同名子元素合成数组
     */
    private static Object readElement(XmlPullParser parser) throws Exception {
        JSONObject obj = null;
        StringBuilder text = new StringBuilder();
        // Nested end tags are consumed by the recursive calls, so this loop stops at this
        // element's own end tag. Text is gathered but only used when there are no child elements.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (obj == null) {
                    obj = new JSONObject();
                }
                String name = parser.getName();
                Object value = readElement(parser);
                Object old = obj.opt(name);
                // A repeated name turns into an array on its second occurrence:
                // <a><i>1</i><i>2</i></a> gives {"i":["1","2"]}. Leaf values are always strings.
                if (old == null) {
                    obj.put(name, value);
                } else if (old instanceof JSONArray) {
                    ((JSONArray) old).put(value);
                } else {
                    obj.put(name, new JSONArray().put(old).put(value));
                }
            }
        }
        // An element with neither text nor children yields "".
        return obj != null ? obj : text.toString().trim();
    }
}
