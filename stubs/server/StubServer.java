/*
 * Stand-in for the servers the SDK talks to, which can't be had here: the user centre
 * (api.usercenter.example/sdk/), the pay servers (api.paycenter.example/, api.paysdk.example/sdk/pay/,
 * api.payvendor.example/sdk/pay/, api.payment.example/pay/szf/) and the content they point at
 * (notice page, exit picture, side menu pages). Tests and the example start it and set the system
 * property gfan.server to url(); the SDK then sends every request here, path kept.
 * Plain HTTP on 127.0.0.1, state in memory. Billing answers unpaid and credits are zero unless a
 * test says otherwise (setPaid, giveCredits).
 */
package server;

import android.util.Base64;

import com.galnovio.sdk.util.SecretUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static server.Wire.*;

public class StubServer implements HttpHandler {

    /** A user-centre account. Its fields change with the replies; read them after the reply. */
    public static class User {
        public final long uid;
        public String username, password, mobile = "", token = "";
        /** 1: the name was given by the server (visitor, phone register) and may be changed; 0: chosen */
        public int rename;
        /** real name: 1 verified; 0 not verified, the form may be skipped; 2 not verified, the form is required */
        public int authStatus = 1;
        final Map<String, Integer> credits = new HashMap<String, Integer>();
        final Set<Integer> readNotices = new HashSet<Integer>();

        User(long uid, String username, String password) {
            this.uid = uid;
            this.username = username;
            this.password = password;
        }
    }

    /** A charge order (Alipay, WeChat, phone card): the credits it brings once paid. */
    private static class Charge {
        final long uid;
        final int credits;
        boolean credited;

        Charge(long uid, int credits) {
            this.uid = uid;
            this.credits = credits;
        }
    }

    private static final String PAY_KEY = "YOUR_SECRET_KEY", CHANNEL_KEY = "YOUR_PAY_SIGN_KEY", CARD_KEY = "YOUR-SECRET-KEY-";
    /** side menu: itme_id, title, browser_type */
    private static final String[][] MENU = { { "1", "礼包中心", "0" }, { "2", "消息通知", "0" }, { "3", "游戏论坛", "1" } };
    private static final byte[] PNG = png();
    /** phone cards: name, account_len, password_len, pay_type, credit (yuan) */
    private static final String[][] CARDS = { { "中国移动充值卡", "17", "18", "1", "10,20,30,50,100" },
            { "中国联通一卡充", "15", "19", "2", "20,30,50,100" }, { "中国电信充值卡", "19", "18", "3", "10,20,30,50,100" } };

    private HttpServer http;
    private String url;
    private final Random random = new Random();
    private long nextUid = 10001;
    private int nextOrder = 1;
    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    /** mobile + "/" + type -> code not used yet */
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    private final Map<String, Charge> charges = new HashMap<String, Charge>();
    /** sdkPay order_id -> {uid, product_name, time, money, content, confirmed} */
    private final Map<String, String[]> consumes = new LinkedHashMap<String, String[]>();
    /** {title, time, content}; id = index + 1 */
    private final List<String[]> notices = new ArrayList<String[]>();
    private final Map<String, String> channelKeys = new HashMap<String, String>();
    private String deviceChannel = "";
    private boolean paid;
    private double rebateRate = 1;
    private final String rebateFrom, rebateTo;
    private int afficheId;
    private long afficheTime;
    private String afficheHtml;

    public StubServer() {
        addNotice("欢迎", "欢迎来到游戏中心。");
        addNotice("维护通知", "服务器将于周四凌晨维护两小时。");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        rebateFrom = time(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, 30);
        rebateTo = time(c.getTime());
    }

    /** Starts on a free port of 127.0.0.1 and returns the base url "http://127.0.0.1:PORT". */
    public synchronized String start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/", this);
        http.start();
        return url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void stop() {
        http.stop(0);
    }

    public synchronized String url() {
        return url;
    }

    /** Adds an account (real-name verified, no mobile, no credits), as if registered earlier. */
    public synchronized User addUser(String username, String password) {
        if (byName(username) != null) throw new IllegalArgumentException(username + " exists");
        User u = new User(nextUid++, username, password);
        users.add(u);
        return u;
    }

    /** The account with this name or mobile, or null. */
    public synchronized User user(String nameOrMobile) {
        User u = byName(nameOrMobile);
        return u != null ? u : byMobile(nameOrMobile);
    }

    /** The last verify code sent to this mobile (any type), or null. */
    public synchronized String lastVerifyCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** status: see {@link User#authStatus}. */
    public synchronized void setAuthStatus(String username, int status) {
        byName(username).authStatus = status;
    }

    /** user: name or uid; appkey: "0" general, "-1" activity, or a game's appkey. */
    public synchronized void giveCredits(String user, String appkey, int amount) {
        User u = byName(user) != null ? byName(user) : byUid(user);
        u.credits.put(appkey, credit(u, appkey) + amount);
    }

    public synchronized int credits(String user, String appkey) {
        return credit(byName(user) != null ? byName(user) : byUid(user), appkey);
    }

    /** Whether charge orders (Alipay, WeChat, phone card) are paid when queried. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The channel tag the device lookup answers ("" by default). */
    public synchronized void setDeviceChannel(String channelTag) {
        deviceChannel = channelTag;
    }

    /** An invite key and the channel tag it gives. */
    public synchronized void addChannelKey(String key, String channelTag) {
        channelKeys.put(key, channelTag);
    }

    /** The notice shown at start; html null: none (the default). */
    public synchronized void setAffiche(int id, long updateTime, String html) {
        afficheId = id;
        afficheTime = updateTime;
        afficheHtml = html;
    }

    /** Adds a notice for all users and returns its id. Two are there from the start. */
    public synchronized int addNotice(String title, String content) {
        notices.add(new String[] { title, time(new Date()), content });
        return notices.size();
    }

    /** The rebate rate on charges (1 = none, 0.8 = 20% off), valid from today for 30 days. */
    public synchronized void setRebate(double rate) {
        rebateRate = rate;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = read(ex.getRequestBody());
        Reply r;
        try {
            synchronized (this) {
                r = path.startsWith("/content/") ? content(path.substring(9))
                        : action(path.substring(path.lastIndexOf('/') + 1), body);
            }
        } catch (Exception e) {
            r = new Reply(500, "text/plain; charset=utf-8", utf8(String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(r.body);
        out.close();
    }

    private Reply action(String action, byte[] body) throws Exception {
        String text = action.equals("rechargeRequest")
                ? SecretUtil.dencrypt_base64(Base64.encodeToString(body, Base64.NO_WRAP), CARD_KEY)
                : new String(body, "utf-8");
        Map<String, String> p = params(text);
        User u = tokens.get(s(p, "token"));
        String mobile = s(p, "mobile");
        int c;
        switch (action) {
            case "get_channel_tag_by_device":
                return uc(200, el("channelTag", deviceChannel));
            case "get_channel_tag_by_key": {
                String tag = channelKeys.get(s(p, "channelKey"));
                return uc(200, tag == null ? el("code", 0) : el("code", 1, "channelTag", tag));
            }
            case "login_token":
                u = user(s(p, "username"));
                if (u == null) return uc(211, "");
                if (!u.password.equals(s(p, "password"))) return uc(212, "");
                u.token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(u.token, u);
                return uc(200, el("uid", u.uid, "username", u.username, "token", u.token));
            case "register_token": {
                boolean phone = p.containsKey("captcha");
                String name = phone ? mobile : s(p, "username");
                if (!name.matches("\\S{1,32}")) return uc(213, "");
                if (!validPsd(s(p, "password"))) return uc(212, "");
                if (byName(name) != null || phone && byMobile(mobile) != null) return uc(214, "");
                if (!mobile.isEmpty()) {
                    if (!validMobile(mobile)) return uc(235, "");
                    if (byMobile(mobile) != null) return uc(253, "");
                    c = phone ? checkCode(mobile, s(p, "captchaType"), s(p, "captcha")) : checkCode(mobile, "0", s(p, "verify_code"));
                    if (c != 0) return uc(c, "");
                }
                u = addUser(name, s(p, "password"));
                u.mobile = mobile;
                u.rename = "1".equals(s(p, "rename")) ? 1 : 0;
                u.authStatus = p.containsKey("idcard") ? 1 : 0;
                return uc(200, el("uid", u.uid, "username", u.username));
            }
            case "mobile_verify_code": {
                String type = s(p, "type");
                if (!validMobile(mobile)) return uc(235, "");
                boolean bound = byMobile(mobile) != null;
                if (bound && (type.equals("0") || type.equals("3") || type.equals("4"))) return uc(253, "");
                if (!bound && (type.equals("1") || type.equals("2"))) return uc(211, "");
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                codes.put(mobile + "/" + type, code);
                lastCodes.put(mobile, code);
                return uc(200, el("code", 0));
            }
            case "mobile_reset_password":
                u = byMobile(mobile);
                if (u == null) return uc(214, ""); // the caller reads 214 as "user does not exist"
                if (!validPsd(s(p, "password"))) return uc(217, "");
                if ((c = checkCode(mobile, "1", s(p, "verify_code"))) != 0) return uc(c, "");
                u.password = s(p, "password");
                return uc(200, el("code", 0));
            case "change_password":
                u = byUid(s(p, "uid"));
                if (u == null) return uc(211, "");
                if (!u.password.equals(s(p, "old_password"))) return uc(212, "");
                if (!validPsd(s(p, "new_password"))) return uc(217, "");
                u.password = s(p, "new_password");
                return uc(200, el("code", 0));
            case "user_mobile_bind":
                if (u == null) return uc(211, "");
                if (!validMobile(mobile)) return uc(235, "");
                if (byMobile(mobile) != null) return uc(253, "");
                if ((c = checkCode(mobile, "3", s(p, "verify_code"))) != 0) return uc(c, "");
                u.mobile = mobile;
                return uc(200, el("code", 0));
            case "user_mobile_change":
                if (u == null) return uc(211, "");
                if (mobile.isEmpty() || !mobile.equals(u.mobile)) return uc(235, "");
                if ((c = checkCode(mobile, "2", s(p, "verify_code"))) != 0) return uc(c, "");
                u.mobile = "";
                return uc(200, el("code", 0));
            case "get_user_info":
                if (u == null) return uc(211, "");
                return uc(200, el("user_avatar", "", "username", u.username, "mobile", u.mobile, "rename", u.rename));
            case "change_user_info": {
                if (u == null) return uc(211, "");
                String name = s(p, "username");
                boolean complete = p.containsKey("password");
                if (!name.matches("\\S{1,32}")) return uc(213, "");
                if (byName(name) != null && byName(name) != u) return uc(214, "");
                if (complete && !validPsd(s(p, "password"))) return uc(217, "");
                if (complete && !mobile.isEmpty()) {
                    if (!validMobile(mobile)) return uc(235, "");
                    if (byMobile(mobile) != null && byMobile(mobile) != u) return uc(253, "");
                    if ((c = checkCode(mobile, "4", s(p, "verify_code"))) != 0) return uc(c, "");
                    u.mobile = mobile;
                }
                if (complete) u.password = s(p, "password");
                u.username = name;
                u.rename = 0;
                return uc(200, el("code", 0));
            }
            case "query_user_profile": {
                u = byUid(s(p, "uid"));
                if (u == null) return uc(211, "");
                List<String> keys = new ArrayList<String>();
                keys.add("0");
                keys.add("-1");
                if (u.credits.containsKey(s(p, "appkey")) && !keys.contains(s(p, "appkey"))) keys.add(s(p, "appkey"));
                StringBuilder sb = new StringBuilder();
                for (String k : keys) sb.append(node("gfanCredit", el("appkey", k, "credit", credit(u, k))));
                return uc(200, el("allowCampaignConsume", 1) + node("gfanCredits", sb.toString()));
            }
            case "getAppConsumeDetail": {
                if (u == null) return uc(211, "");
                StringBuilder sb = new StringBuilder();
                for (String[] r : consumes.values()) {
                    if (r[0].equals(String.valueOf(u.uid))) sb.append(node("detail", el("product_name", r[1], "time", r[2], "money", r[3], "content", r[4])));
                }
                return uc(200, sb.toString());
            }
            case "notice_list": {
                if (u == null) return uc(211, "");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < notices.size(); i++) {
                    sb.append(node("msg", el("id", i + 1, "title", notices.get(i)[0], "time", notices.get(i)[1],
                            "is_read", u.readNotices.contains(i + 1) ? 1 : 0)));
                }
                return uc(200, sb.toString());
            }
            case "notice_detail": {
                if (u == null) return uc(211, "");
                int id = Integer.parseInt(s(p, "id"));
                if (id < 1 || id > notices.size()) return uc(404, "");
                u.readNotices.add(id);
                String[] n = notices.get(id - 1);
                return uc(200, el("title", n[0], "time", n[1], "content", n[2]));
            }
            case "user_common_problems":
                return uc(200, el("title", "常见问题", "content", "1. 忘记密码：在登录页点“忘记密码”，用绑定的手机号找回。\n"
                        + "2. 充值未到账：稍等几分钟后在“我的机锋券”中查看。", "service_info", "客服QQ：10000"));
            case "calculateRebate":
                if (byUid(s(p, "uid")) == null) return uc(211, "");
                return uc(200, el("rebate_rate", rebateRate, "rebate_from", rebateFrom, "rebate_to", rebateTo));
            case "sdkPay": {
                u = user(s(p, "username"));
                if (u == null) return uc(211, "");
                if (!u.password.equals(s(p, "password"))) return uc(212, "");
                String order = s(p, "order_id"), appkey = s(p, "appkey");
                if (consumes.containsKey(order)) return uc(200, el("code", 0, "order_id", order)); // paid already
                int money = Integer.parseInt(s(p, "money"));
                Set<String> from = new LinkedHashSet<String>(Arrays.asList(appkey, "-1", "0")); // spent in this order
                int usable = 0;
                for (String k : from) usable += credit(u, k);
                if (money <= 0 || usable < money) return uc(402, ""); // not enough credits
                int left = money;
                for (String k : from) {
                    int take = Math.min(left, credit(u, k));
                    u.credits.put(k, credit(u, k) - take);
                    left -= take;
                }
                consumes.put(order, new String[] { String.valueOf(u.uid), s(p, "pay_name"), time(new Date()),
                        String.valueOf(money), s(p, "pay_desc"), "0" });
                return uc(200, el("code", 0, "order_id", order));
            }
            case "sdkConfirm": {
                String[] r = consumes.get(s(p, "order_id"));
                if (r == null) return uc(404, "");
                r[5] = "1";
                return uc(200, el("code", 0));
            }
            case "affiche":
                if (afficheHtml == null) return json(0, null, "暂无公告");
                return json(1, new JSONObject().put("url", url + "/content/affiche?id=" + afficheId)
                        .put("affiche_id", afficheId).put("update_time", afficheTime), "");
            case "exit_game":
                return json(1, new JSONObject().put("click_url", url + "/content/exit").put("image_url", url + "/content/exit.png"), "");
            case "side_content": {
                boolean unread = u != null && u.readNotices.size() < notices.size();
                JSONArray items = new JSONArray();
                for (String[] m : MENU) {
                    items.put(new JSONObject().put("itme_id", Integer.parseInt(m[0])).put("title", m[1])
                            .put("show", m[0].equals("2") && unread ? 1 : 0)
                            .put("icon", url + "/content/menu/" + m[0] + ".png").put("check_icon", url + "/content/menu/" + m[0] + "c.png")
                            .put("url", url + "/content/menu/" + m[0]).put("browser_type", Integer.parseInt(m[2])));
                }
                return json(1, new JSONObject().put("version_code", 1).put("itemList", items), "");
            }
            case "is_realName_auth":
                if (u == null) return json(0, null, "请先登录");
                return json(1, new JSONObject().put("auth_status", u.authStatus)
                        .put("msg", u.authStatus == 1 ? "已实名认证" : "根据国家规定，游戏用户需要进行实名认证"), "");
            case "submit_realName_auth":
                if (u == null) return json(0, null, "请先登录");
                if (!s(p, "realname").matches("[\\u4e00-\\u9fa5·]{2,15}") || !s(p, "idcard").matches("\\d{17}[\\dXx]")) {
                    return json(0, null, "姓名或身份证号无效");
                }
                u.authStatus = 1;
                return json(1, null, "认证成功");
            case "getCardConfigServlet": {
                StringBuilder sb = new StringBuilder();
                for (String[] k : CARDS) {
                    sb.append(node("card", el("name", k[0], "account_len", k[1], "password_len", k[2], "pay_type", k[3], "credit", k[4])));
                }
                return xml(200, "<result>" + sb + "</result>");
            }
            case "rechargeRequest": {
                u = byUid(s(p, "user_id"));
                if (u == null) return xml(211, "<result/>");
                String order = "C" + nextOrder++;
                charges.put(order, new Charge(u.uid, Integer.parseInt(s(p, "card_credit")) / 10)); // cents -> 10 credits a yuan
                return xml(200, "<result>" + node("pay_result", el("order_id", order)) + "</result>");
            }
            case "queryServlet": {
                Charge ch = charges.get(s(p, "order_id"));
                if (ch == null) return xml(404, "<result/>");
                return xml(200, "<result>" + node("pay_result", el("order_id", s(p, "order_id"), "status", pay(ch) ? 200 : 100)) + "</result>");
            }
            case "businessProcess.do":
                return business(p);
            default:
                return uc(404, "");
        }
    }

    /** Pay server: checks sign = md5(action=..&data=..&cno=..KEY) and reads data with the same key. */
    private Reply business(Map<String, String> p) throws Exception {
        String action = s(p, "action"), data = s(p, "data");
        String key = action.equals("getRechargeChannels") ? CHANNEL_KEY : PAY_KEY;
        JSONObject reply = new JSONObject().put("resultCode", 1);
        if (!DigestUtils.md5Hex("action=" + action + "&data=" + data + "&cno=" + s(p, "cno") + key).equals(s(p, "sign"))) {
            return reply(reply.put("resultCode", -1).put("msg", "签名错误"));
        }
        JSONObject d = new JSONObject(SecretUtil.dencrypt_base64(data, key));
        if (action.equals("getRechargeChannels")) {
            return reply(reply.put("channels", new JSONArray().put(1).put(8)));
        } else if (action.equals("addProductAlipayV2Order") || action.equals("addProductWechatOrder")) {
            User u = byUid(d.optString("uid"));
            if (u == null) return reply(reply.put("resultCode", 0).put("msg", "用户不存在"));
            double money = d.optDouble("money");
            String order = "P" + nextOrder++;
            charges.put(order, new Charge(u.uid, (int) Math.round(money / rebateRate) * 10));
            return reply(reply.put("orderNo", order).put(action.equals("addProductWechatOrder") ? "wechatParam" : "alipayParam",
                    "out_trade_no=" + order + "&total_fee=" + money + "&subject=" + d.optString("productName")));
        } else if (action.equals("queryAlipayOrderIsSuccess")) {
            Charge ch = charges.get(d.optString("orderNo"));
            return reply(ch != null && pay(ch) ? reply : reply.put("resultCode", 0).put("msg", "订单未支付"));
        }
        return reply(reply.put("resultCode", 0).put("msg", "未知操作"));
    }

    /** Pages and pictures the replies point at. */
    private Reply content(String name) {
        if (name.endsWith(".png")) return new Reply(200, "image/png", PNG);
        if (name.equals("affiche") && afficheHtml != null) return html(afficheHtml);
        if (name.equals("exit")) return html("<h1>更多好玩的游戏</h1>");
        if (name.equals("menu/2")) {
            StringBuilder sb = new StringBuilder();
            for (String[] n : notices) sb.append("<li>").append(esc(n[0])).append("</li>");
            return html("<h1>消息通知</h1><ul>" + sb + "</ul>");
        }
        for (String[] m : MENU) {
            if (name.equals("menu/" + m[0])) return html("<h1>" + m[1] + "</h1>");
        }
        return notFound();
    }

    /** Credits the charge once if billing says paid. */
    private boolean pay(Charge ch) {
        if (paid && !ch.credited) {
            User u = byUid(String.valueOf(ch.uid));
            u.credits.put("0", credit(u, "0") + ch.credits);
            ch.credited = true;
        }
        return paid;
    }

    /** 0 when the code matches the one sent to mobile for type (it is used up); 428 none sent; 252 wrong. */
    private int checkCode(String mobile, String type, String code) {
        String sent = codes.get(mobile + "/" + type);
        if (sent == null) return 428;
        if (!sent.equals(code)) return 252;
        codes.remove(mobile + "/" + type);
        return 0;
    }

    private User byName(String name) {
        for (User u : users) {
            if (u.username.equals(name)) return u;
        }
        return null;
    }

    private User byMobile(String mobile) {
        for (User u : users) {
            if (!mobile.isEmpty() && u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    private User byUid(String uid) {
        for (User u : users) {
            if (String.valueOf(u.uid).equals(uid)) return u;
        }
        return null;
    }

    private static int credit(User u, String appkey) {
        Integer c = u.credits.get(appkey);
        return c == null ? 0 : c;
    }

    private static boolean validPsd(String psd) {
        return psd.length() >= 6 && psd.length() <= 16;
    }

    private static boolean validMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }

    private static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(date);
    }
}
