/*
 * Stand-in for the red-packet (wallet) server that the red-packet SDK calls through Volley, under
 * /rp/: tokens for the host app's sign, red packets and their shares, transfers, the change wallet,
 * bank cards, records and the help pages. Balances start from rp_wallets.json and are kept in memory
 * to the cent. Charging a bank card is a billing service: it always answers unpaid.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class RedPacketHandler implements HttpHandler {

    /** A wallet: balance in cents, pay password ("" when none), bound cards. */
    static class Account {
        String id;
        String name;
        long balance;
        String payPwd;
        JsonArray cards = new JsonArray();
    }

    /** A red packet or transfer and the shares still to take. */
    static class Packet {
        String id;
        String type;
        int chatType;
        String from;
        String to;
        String special;
        String groupId;
        String greeting;
        long amount;
        int count;
        boolean transfer;
        String time;
        List<Long> shares = new ArrayList<>();
        Map<String, Long> taken = new LinkedHashMap<>();
        Map<String, String> takenAt = new HashMap<>();
    }

    private final JsonObject data;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Packet> packets = new LinkedHashMap<>();
    private final List<String> reservedIds = new ArrayList<>();
    private int nextId = 1;

    public RedPacketHandler() throws IOException {
        data = JsonParser.parseString(StubServer.data("rp_wallets.json")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("accounts").entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            Account a = new Account();
            a.id = e.getKey();
            a.name = o.get("name").getAsString();
            a.balance = cents(o.get("balance").getAsString());
            a.payPwd = o.get("payPwd").getAsString();
            a.cards = o.getAsJsonArray("cards");
            accounts.put(a.id, a);
        }
    }

    /** The host app's sign of partner, user and time, as the host's server makes it. */
    static String sign(String partner, String user, String timestamp, String secret) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((partner + "|" + user + "|" + timestamp + "|" + secret).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host's sign for a wallet user: partner, user_id, timestamp and their sign (partner and secret from the data). */
    static JsonObject hostSign(JsonObject data, String user) {
        String ts = String.valueOf(System.currentTimeMillis());
        String partner = data.get("partner").getAsString();
        JsonObject out = new JsonObject();
        out.addProperty("partner", partner);
        out.addProperty("user_id", user);
        out.addProperty("timestamp", ts);
        out.addProperty("sign", sign(partner, user, ts, data.get("secret").getAsString()));
        return out;
    }

    /** Cents of a yuan amount such as "8.88"; -1 when it is no amount of at most two decimals. */
    static long cents(String yuan) {
        try {
            BigDecimal d = new BigDecimal(yuan.trim());
            if (d.scale() > 2 || d.signum() < 0) return -1;
            return d.movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String yuan(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/rp/".length());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body = StubServer.body(ex);
        JsonObject in = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        synchronized (this) {
            if (path.equals("api/sign")) {
                ok(ex, hostSign(data, q.get("duid")));
                return;
            }
            if (path.equals("api/auth/token")) {
                authToken(ex, in);
                return;
            }
            if (path.equals("api/auth/imtoken")) {
                fail(ex, "1001", "不支持此认证方式");
                return;
            }
            Account me = accounts.get(tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("x-auth-token"))));
            if (path.startsWith("app/")) {
                page(ex, path.substring(4), me);
                return;
            }
            if (me == null) {
                fail(ex, "1002", "登录已过期，请重新进入");
                return;
            }
            route(ex, path, q, in, me);
        }
    }

    private void authToken(HttpExchange ex, JsonObject in) throws IOException {
        String partner = str(in, "authPartner");
        String user = str(in, "appUserId");
        String ts = str(in, "timestamp");
        if (!partner.equals(data.get("partner").getAsString())
                || !sign(partner, user, ts, data.get("secret").getAsString()).equals(str(in, "authSign"))) {
            fail(ex, "1010", "签名无效");
            return;
        }
        if (!accounts.containsKey(user)) {
            if (!"1".equals(str(in, "autoRegister"))) {
                fail(ex, "1011", "用户未开通零钱");
                return;
            }
            Account a = new Account();
            a.id = user;
            a.name = user;
            a.payPwd = "";
            accounts.put(user, a);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject out = new JsonObject();
        out.addProperty("token", token);
        ok(ex, out);
    }

    private void route(HttpExchange ex, String path, Map<String, String> q, JsonObject in, Account me) throws IOException {
        switch (path) {
            case "api/setting": {
                JsonObject out = new JsonObject();
                out.addProperty("ownerName", data.get("owner").getAsString());
                ok(ex, out);
                return;
            }
            case "api/hongbao/id": {
                String id = "rp-" + nextId++;
                reservedIds.add(id);
                JsonObject out = new JsonObject();
                out.addProperty("id", id);
                ok(ex, out);
                return;
            }
            case "api/hongbao/send":
            case "api/transfer": {
                pay(ex, in, me, path.equals("api/transfer"));
                return;
            }
            case "api/hongbao/status": {
                Packet p = packets.get(q.get("id"));
                if (p == null || p.transfer) {
                    fail(ex, "3011", "红包不存在");
                    return;
                }
                ok(ex, packetJson(p, me));
                return;
            }
            case "api/hongbao/receive": {
                receive(ex, str(in, "id"), me);
                return;
            }
            case "api/hongbao/detail": {
                Packet p = packets.get(q.get("id"));
                if (p == null) {
                    fail(ex, "3011", "红包不存在");
                    return;
                }
                JsonObject out = new JsonObject();
                out.add("head", packetJson(p, me));
                JsonArray list = new JsonArray();
                for (Map.Entry<String, Long> t : p.taken.entrySet()) {
                    JsonObject r = new JsonObject();
                    r.addProperty("toUserId", t.getKey());
                    r.addProperty("toNickName", accounts.get(t.getKey()).name);
                    r.addProperty("redPacketAmount", yuan(t.getValue()));
                    r.addProperty("date", p.takenAt.get(t.getKey()));
                    list.add(r);
                }
                out.add("list", list);
                out.add("page", pageJson(0, list.size(), list.size()));
                ok(ex, out);
                return;
            }
            case "api/wallet/payinfo": {
                JsonObject out = new JsonObject();
                out.addProperty("balance", Double.parseDouble(yuan(me.balance)));
                out.addProperty("hasPwd", !me.payPwd.isEmpty());
                out.addProperty("isBindCard", me.cards.size() > 0);
                out.add("bankInfoList", me.cards);
                out.addProperty("isChangeSupported", true);
                out.addProperty("singleRemain", Double.parseDouble(data.get("maxTransfer").getAsString()));
                out.addProperty("remain", 0);
                ok(ex, out);
                return;
            }
            case "api/wallet/cards": {
                JsonObject out = new JsonObject();
                out.add("list", me.cards);
                ok(ex, out);
                return;
            }
            case "api/wallet/withdrawinfo": {
                JsonObject out = new JsonObject();
                out.addProperty("isBindCard", me.cards.size() > 0 ? 1 : 0);
                out.addProperty("payPwd", me.payPwd.isEmpty() ? "0" : "1");
                out.addProperty("balance", Double.parseDouble(yuan(me.balance)));
                if (me.cards.size() > 0) {
                    out.add("bankName", me.cards.get(0).getAsJsonObject().get("bankName"));
                    out.add("cardSuffix", me.cards.get(0).getAsJsonObject().get("cardSuffix"));
                }
                ok(ex, out);
                return;
            }
            case "api/wallet/recharge": {
                long amount = cents(str(in, "amount"));
                if (amount <= 0) fail(ex, "1004", "金额不正确");
                else if (me.cards.size() == 0) fail(ex, "4004", "请先绑定银行卡");
                else fail(ex, "4100", "银行卡支付未完成，充值未到账");
                return;
            }
            case "api/wallet/withdraw": {
                long amount = cents(str(in, "amount"));
                if (me.cards.size() == 0) fail(ex, "4004", "请先绑定银行卡");
                else if (amount <= 0) fail(ex, "1004", "金额不正确");
                else if (me.payPwd.isEmpty()) fail(ex, "3006", "请先设置支付密码");
                else if (!me.payPwd.equals(str(in, "payPwd"))) fail(ex, "3003", "支付密码错误");
                else if (amount > me.balance) fail(ex, "3014", "零钱余额不足");
                else {
                    me.balance -= amount;
                    JsonObject out = new JsonObject();
                    out.addProperty("balance", yuan(me.balance));
                    ok(ex, out);
                }
                return;
            }
            case "api/wallet/paypwd": {
                String pwd = str(in, "payPwd");
                if (!pwd.matches("\\d{6}")) fail(ex, "2003", "支付密码须为6位数字");
                else if (!me.payPwd.isEmpty() && !me.payPwd.equals(str(in, "oldPwd"))) fail(ex, "3003", "原支付密码错误");
                else {
                    me.payPwd = pwd;
                    ok(ex, new JsonObject());
                }
                return;
            }
            case "api/card/bind": {
                String cardNo = str(in, "cardNo");
                if (!cardNo.matches("\\d{16,19}")) fail(ex, "2001", "银行卡号不正确");
                else if (!str(in, "phoneNo").matches("1\\d{10}")) fail(ex, "2002", "手机号不正确");
                else if (str(in, "bankName").isEmpty()) fail(ex, "2004", "请选择银行");
                else {
                    JsonObject card = new JsonObject();
                    card.addProperty("bankCardId", "card-" + nextId++);
                    card.addProperty("bankName", str(in, "bankName"));
                    card.addProperty("cardSuffix", cardNo.substring(cardNo.length() - 4));
                    card.addProperty("phoneNo", str(in, "phoneNo"));
                    card.addProperty("singleDayLimit", 5000);
                    me.cards.add(card);
                    JsonObject out = new JsonObject();
                    out.addProperty("messageId", "sms-" + nextId++);
                    ok(ex, out);
                }
                return;
            }
            case "api/bank/provinces":
                list(ex, data.getAsJsonArray("provinces"));
                return;
            case "api/bank/cities":
                list(ex, data.getAsJsonObject("cities").has(q.get("province")) ? data.getAsJsonObject("cities").getAsJsonArray(q.get("province")) : new JsonArray());
                return;
            case "api/bank/branches": {
                JsonArray out = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("branches")) {
                    JsonObject b = e.getAsJsonObject();
                    if (str(b, "bankName").equals(q.get("bank")) && str(b, "cityCode").equals(q.get("city"))) out.add(b);
                }
                list(ex, out);
                return;
            }
            case "api/records": {
                records(ex, me, "send".equals(q.get("type")), intOf(q.get("page")), Math.max(1, intOf(q.get("size"))));
                return;
            }
            case "api/sms": {
                JsonObject out = new JsonObject();
                out.addProperty("billRef", "bill-" + nextId++);
                out.addProperty("phoneNo", me.id.length() > 7 ? me.id.substring(0, 3) + "****" + me.id.substring(7) : me.id);
                ok(ex, out);
                return;
            }
            default:
                StubServer.reply(ex, 404, "text/plain", "no such call: " + path);
        }
    }

    /** Pays a red packet or a transfer from the sender's change, after checking amount, password and balance. */
    private void pay(HttpExchange ex, JsonObject in, Account me, boolean transfer) throws IOException {
        String id = str(in, "redPacketId");
        long amount = cents(str(in, "redPacketAmount"));
        String type = transfer ? "transfer" : str(in, "groupMoneyType").isEmpty() ? "const" : str(in, "groupMoneyType");
        int chatType = in.has("chatType") ? in.get("chatType").getAsInt() : 1;
        int count = chatType == 2 && !"member".equals(type) ? (in.has("totalCount") ? in.get("totalCount").getAsInt() : 0) : 1;
        if (!reservedIds.contains(id)) {
            fail(ex, "1003", "红包编号无效");
            return;
        }
        if (amount <= 0) {
            fail(ex, "1004", "金额不正确");
            return;
        }
        long max = cents(data.get(transfer ? "maxTransfer" : "maxPacket").getAsString());
        if (count < 1) {
            fail(ex, "1006", "请填写红包个数");
            return;
        }
        if (amount > max * ("avg".equals(type) || "rand".equals(type) ? count : 1)) {
            fail(ex, "1005", (transfer ? "单笔转账" : "单个红包") + "金额不可超过" + yuan(max) + "元");
            return;
        }
        if (amount < count) {
            fail(ex, "1006", "单个红包金额不可低于0.01元");
            return;
        }
        if ("avg".equals(type) && amount % count != 0) {
            fail(ex, "1007", "普通红包金额须能平均分给每个人");
            return;
        }
        String to = str(in, "toUserId");
        if ((transfer || chatType == 1) && !accounts.containsKey(to)) {
            fail(ex, transfer ? "4005" : "1009", "收款人未开通零钱");
            return;
        }
        if ("member".equals(type) && !accounts.containsKey(str(in, "specialUserId"))) {
            fail(ex, "1009", "专属红包的领取人未开通零钱");
            return;
        }
        if (me.payPwd.isEmpty()) {
            fail(ex, "3006", "请先设置支付密码");
            return;
        }
        if (!me.payPwd.equals(str(in, "payPwd"))) {
            fail(ex, "3003", "支付密码错误，请重试");
            return;
        }
        if (amount > me.balance) {
            fail(ex, "3014", "零钱余额不足");
            return;
        }
        me.balance -= amount;
        reservedIds.remove(id);
        Packet p = new Packet();
        p.id = id;
        p.type = type;
        p.chatType = chatType;
        p.from = me.id;
        p.to = to;
        p.special = str(in, "specialUserId");
        p.groupId = str(in, "toGroupId");
        p.greeting = str(in, "redPacketGreeting");
        p.amount = amount;
        p.count = count;
        p.transfer = transfer;
        p.time = now();
        if (transfer) {
            accounts.get(to).balance += amount;
            p.taken.put(to, amount);
            p.takenAt.put(to, p.time);
        } else if ("rand".equals(type)) {
            Random random = new Random(id.hashCode());
            long left = amount;
            for (int i = count; i > 1; i--) {
                long share = 1 + (long) (random.nextDouble() * (2 * (left / i) - 1));
                share = Math.min(share, left - (i - 1));
                p.shares.add(share);
                left -= share;
            }
            p.shares.add(left);
        } else {
            for (int i = 0; i < count; i++) p.shares.add(amount / count);
        }
        packets.put(id, p);
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        ok(ex, out);
    }

    private void receive(HttpExchange ex, String id, Account me) throws IOException {
        Packet p = packets.get(id);
        if (p == null || p.transfer) fail(ex, "3011", "红包不存在");
        else if (p.taken.containsKey(me.id)) fail(ex, "3012", "你已领取过这个红包");
        else if (p.chatType == 1 && !me.id.equals(p.to)) fail(ex, "3017", p.from.equals(me.id) ? "不能领取自己发给对方的红包" : "这不是发给你的红包");
        else if ("member".equals(p.type) && !me.id.equals(p.special)) fail(ex, "3018", "这是发给" + accounts.get(p.special).name + "的专属红包");
        else if (p.shares.isEmpty()) fail(ex, "3013", "手慢了，红包派完了");
        else {
            long share = p.shares.remove(0);
            me.balance += share;
            p.taken.put(me.id, share);
            p.takenAt.put(me.id, now());
            JsonObject out = new JsonObject();
            out.addProperty("id", id);
            out.addProperty("myAmount", yuan(share));
            ok(ex, out);
        }
    }

    private JsonObject packetJson(Packet p, Account me) {
        JsonObject o = new JsonObject();
        o.addProperty("redPacketId", p.id);
        o.addProperty("groupMoneyType", p.type);
        o.addProperty("chatType", p.chatType);
        o.addProperty("fromUserId", p.from);
        o.addProperty("fromNickName", accounts.get(p.from).name);
        o.addProperty("toUserId", p.to);
        o.addProperty("toGroupId", p.groupId);
        o.addProperty("specialUserId", p.special);
        if (accounts.containsKey(p.special)) o.addProperty("specialNickname", accounts.get(p.special).name);
        o.addProperty("redPacketGreeting", p.greeting);
        o.addProperty("redPacketAmount", yuan(p.amount));
        o.addProperty("totalCount", p.count);
        o.addProperty("takenCount", p.taken.size());
        long takenAmount = 0;
        for (long t : p.taken.values()) takenAmount += t;
        o.addProperty("takenAmount", yuan(takenAmount));
        o.addProperty("status", p.shares.isEmpty() ? 1 : 0);
        o.addProperty("date", p.time);
        if (me != null && p.taken.containsKey(me.id)) o.addProperty("myAmount", yuan(p.taken.get(me.id)));
        return o;
    }

    private void records(HttpExchange ex, Account me, boolean sent, int page, int size) throws IOException {
        List<JsonObject> all = new ArrayList<>();
        long total = 0;
        for (Packet p : packets.values()) {
            if (p.transfer) continue;
            if (sent && p.from.equals(me.id)) {
                all.add(packetJson(p, me));
                total += p.amount;
            } else if (!sent && p.taken.containsKey(me.id)) {
                all.add(packetJson(p, me));
                total += p.taken.get(me.id);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) list.add(all.get(i));
        JsonObject head = new JsonObject();
        head.addProperty("fromNickName", me.name);
        head.addProperty("redPacketAmount", yuan(total));
        head.addProperty("totalCount", all.size());
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.add("head", head);
        out.add("page", pageJson(page, size, all.size()));
        ok(ex, out);
    }

    private static JsonObject pageJson(int page, int size, int total) {
        JsonObject o = new JsonObject();
        o.addProperty("pageNo", page);
        o.addProperty("pageSize", size);
        o.addProperty("total", total);
        o.addProperty("hasMore", (page + 1) * size < total);
        return o;
    }

    /** The help pages, and the bills of the signed-in wallet. */
    private void page(HttpExchange ex, String name, Account me) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        if (name.equals("bills")) {
            if (me == null) {
                StubServer.reply(ex, 401, "text/html", "<html><body>请重新进入零钱</body></html>");
                return;
            }
            html.append("<h3>零钱明细</h3><p>余额 ").append(yuan(me.balance)).append(" 元</p><ul>");
            for (Packet p : packets.values()) {
                if (p.from.equals(me.id)) html.append("<li>").append(p.time).append(" -").append(yuan(p.amount)).append("</li>");
                if (p.taken.containsKey(me.id)) html.append("<li>").append(p.takenAt.get(me.id)).append(" +").append(yuan(p.taken.get(me.id))).append("</li>");
            }
            html.append("</ul>");
        } else if (data.getAsJsonObject("pages").has(name)) {
            JsonArray lines = data.getAsJsonObject("pages").getAsJsonArray(name);
            html.append("<h3>").append(lines.get(0).getAsString()).append("</h3>");
            for (int i = 1; i < lines.size(); i++) html.append("<p>").append(lines.get(i).getAsString()).append("</p>");
        } else {
            StubServer.reply(ex, 404, "text/html", "<html><body>no such page</body></html>");
            return;
        }
        StubServer.reply(ex, 200, "text/html", html.append("</body></html>").toString());
    }

    private static void list(HttpExchange ex, JsonArray items) throws IOException {
        JsonObject out = new JsonObject();
        out.add("list", items);
        ok(ex, out);
    }

    private static void ok(HttpExchange ex, JsonElement payload) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("code", "0000");
        out.addProperty("message", "");
        out.add("data", payload);
        StubServer.reply(ex, 200, "application/json", new Gson().toJson(out));
    }

    private static void fail(HttpExchange ex, String code, String message) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        StubServer.reply(ex, 200, "application/json", new Gson().toJson(out));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
