/*
 * Part of the stand-in server (see StubServer, which stands for the SDK's servers): the wire formats, request params in, replies out.
 */
package server;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

final class Wire {

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private Wire() {
    }

    /** Request params: a JSON object, {@code <request><k>v</k></request>}, or k=v&k=v (URL-encoded). */
    static Map<String, String> params(String text) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        text = text.trim();
        if (text.startsWith("{")) {
            JSONObject j = new JSONObject(text);
            for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                p.put(k, j.isNull(k) ? "" : j.get(k).toString());
            }
        } else if (text.startsWith("<")) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(text))).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) p.put(n.getNodeName(), n.getTextContent());
            }
        } else {
            for (String kv : text.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "utf-8"));
            }
        }
        return p;
    }

    /** The param, "" when absent. */
    static String s(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    /** Leaves {@code <k>v</k>} from alternating keys and values, text escaped. */
    static String el(Object... kvs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < kvs.length; i += 2) {
            sb.append(node(String.valueOf(kvs[i]), esc(String.valueOf(kvs[i + 1]))));
        }
        return sb.toString();
    }

    /** {@code <name>xml</name>}, xml as is. */
    static String node(String name, String xml) {
        return "<" + name + ">" + xml + "</" + name + ">";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** User-centre reply: the status is the result code, the body {@code <response>xml</response>} or {@code <response/>}. */
    static Reply uc(int status, String xml) {
        return xml(status, xml.isEmpty() ? "<response/>" : node("response", xml));
    }

    static Reply xml(int status, String xml) {
        return new Reply(status, "text/xml; charset=utf-8", utf8(xml));
    }

    /** User-centre JSON reply {code, data, msg}; data null: none. */
    static Reply json(int code, JSONObject data, String msg) throws Exception {
        JSONObject j = new JSONObject().put("code", code).put("msg", msg);
        return reply(data == null ? j : j.put("data", data));
    }

    static Reply reply(JSONObject j) {
        return new Reply(200, "application/json; charset=utf-8", utf8(j.toString()));
    }

    static Reply html(String body) {
        return new Reply(200, "text/html; charset=utf-8", utf8("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>"));
    }

    static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", utf8("not found"));
    }

    static byte[] utf8(String s) {
        try {
            return s.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A small orange PNG. */
    static byte[] png() {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) image.setRGB(i % 8, i / 8, 0xff9900);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
