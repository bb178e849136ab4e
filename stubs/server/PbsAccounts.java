/*
 * Stand-in for the account PBS of the account plug-in (/common/login/*, /common/client/*,
 * /common/userInfo/*, /pbs/adapter/getAppInfo, the file keys of /netDisk/*, and the red-packet sign of
 * /redPacket/getRedPacketSign). Requests and replies are the PBS envelopes
 * {"Request":{"head":{},"body":{}}} and {"Response":{"head":{"statusCode","statusMsg"},"body":{}}};
 * "000000" is success. Accounts, enterprises, licence keys and the client version come from
 * data/pbs_accounts.json; captchas, SMS codes, changed passwords and profiles live in memory.
 * The captcha picture shows its digits; the SMS code goes to the account's phone, which here is
 * smsInbox (the tests and the start read it there, as a person reads the phone).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class PbsAccounts implements HttpHandler {

    static final String OK = "000000";
    static final String NOT_REGISTERED = "900350";
    static final String WRONG_PASSWORD = "900351";
    static final String NOT_IN_ENTERPRISE = "900352";
    static final String WRONG_CAPTCHA = "160038";
    static final String MULTI_ENTERPRISE = "900369";
    static final String WRONG_SMS_CODE = "900370";
    static final String BAD_LICENSE = "900400";
    static final String BAD_REQUEST = "900500";
    static final String BAD_SIGN = "900501";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static JsonObject data;
    /** account loginName to its live record (a copy of the data file's entry) */
    private static final Map<String, JsonObject> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, String> CAPTCHAS = new ConcurrentHashMap<>();
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();
    private static final Map<String, String> FEEDBACK = new ConcurrentHashMap<>();
    /** file node id to the key its file is encrypted with */
    private static final Map<String, String> FILE_KEYS = new ConcurrentHashMap<>();

    static synchronized JsonObject data() {
        if (data == null) {
            try {
                data = JsonParser.parseString(StubServer.data("pbs_accounts.json")).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (JsonElement e : data.getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                a.addProperty("pwdMd5", md5(a.get("password").getAsString()));
                ACCOUNTS.put(a.get("loginName").getAsString(), a);
            }
        }
        return data;
    }

    /** The last SMS code sent to mobile, as the phone would show it. */
    public static String smsInbox(String mobile) {
        return SMS.get(mobile);
    }

    private static volatile String lastCaptcha;

    /** The digits of the captcha picture drawn last, as the screen shows them. */
    public static String lastCaptcha() {
        return lastCaptcha;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        data();
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String text = StubServer.body(ex);
        JsonObject reply;
        try {
            JsonObject req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            if (path.endsWith("/pbs/adapter/getAppInfo")) {
                reply = appInfo(ex, req);
            } else {
                JsonObject r = req.getAsJsonObject("Request");
                JsonObject body = r == null || !r.has("body") || r.get("body").isJsonNull() ? new JsonObject() : r.getAsJsonObject("body");
                reply = answer(path.substring(path.lastIndexOf('/') + 1), body, host);
            }
        } catch (RuntimeException e) {
            reply = envelope(BAD_REQUEST, "bad request: " + e.getMessage(), null);
        }
        StubServer.reply(ex, 200, "application/json", reply.toString());
    }

    static JsonObject envelope(String code, String msg, JsonObject body) {
        JsonObject head = new JsonObject();
        head.addProperty("statusCode", code);
        head.addProperty("statusMsg", msg);
        JsonObject resp = new JsonObject();
        resp.add("head", head);
        resp.add("body", body == null ? new JsonObject() : body);
        JsonObject o = new JsonObject();
        o.add("Response", resp);
        return o;
    }

    private static JsonObject ok(JsonObject body) {
        return envelope(OK, "成功", body);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account whose login name or mobile is id. */
    static JsonObject account(String id) {
        if (id == null || id.isEmpty()) return null;
        JsonObject a = ACCOUNTS.get(id);
        if (a != null) return a;
        for (JsonObject x : ACCOUNTS.values()) {
            if (id.equals(str(x, "mobile")) || id.equals(str(x, "account"))) return x;
        }
        return null;
    }

    /** A captcha is checked when the client asked for one; it is used up once the request is decided. */
    private static boolean captchaOk(String codeKey, String imgCode) {
        if (codeKey.isEmpty()) return true;
        String want = CAPTCHAS.get(codeKey);
        return want != null && want.equalsIgnoreCase(imgCode.trim());
    }

    private JsonObject answer(String op, JsonObject b, String host) {
        JsonObject app = data().getAsJsonObject("app");
        switch (op) {
            case "getImgCode": {
                String key = str(b, "codeKey");
                if (key.isEmpty()) return envelope(BAD_REQUEST, "缺少codeKey", null);
                String code = String.format("%04d", RANDOM.nextInt(10000));
                CAPTCHAS.put(key, code);
                lastCaptcha = code;
                JsonObject body = new JsonObject();
                body.addProperty("imgBase64", Base64.getEncoder().encodeToString(captchaPng(code)));
                return ok(body);
            }
            case "getEnvironmentConfig": {
                JsonArray keys = data().getAsJsonArray("licenseKeys");
                String key = str(b, "licenseKey");
                for (JsonElement k : keys) {
                    if (k.getAsString().equalsIgnoreCase(key)) {
                        JsonObject body = new JsonObject();
                        JsonArray servers = new JsonArray();
                        servers.add("http://" + host + "/");
                        body.add("appServer", servers);
                        return ok(body);
                    }
                }
                return envelope(BAD_LICENSE, "邀请码无效", null);
            }
            case "clientAuth":
                return clientAuth(b, host, app);
            case "getAuthSMS": {
                JsonObject a = account(str(b, "mobilenum"));
                if (a == null) return envelope(NOT_REGISTERED, "手机号未注册", null);
                if (!captchaOk(str(b, "codeKey"), str(b, "imgCode"))) {
                    CAPTCHAS.remove(str(b, "codeKey"));
                    return envelope(WRONG_CAPTCHA, "图形验证码错误", null);
                }
                JsonObject choose = chooseEnterprise(a, str(b, "compId"));
                if (choose != null) return choose;
                CAPTCHAS.remove(str(b, "codeKey"));
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                SMS.put(str(a, "mobile"), code);
                JsonObject body = new JsonObject();
                body.addProperty("validTime", "300");
                return ok(body);
            }
            case "checkSMSCode": {
                JsonObject a = account(str(b, "mobilenum"));
                if (a == null) return envelope(NOT_REGISTERED, "手机号未注册", null);
                String want = SMS.get(str(a, "mobile"));
                if (want == null || !want.equals(str(b, "authCode"))) return envelope(WRONG_SMS_CODE, "短信验证码错误", null);
                return ok(null);
            }
            case "updatePwd":
                return updatePwd(b);
            case "getVersion": {
                JsonObject v = data().getAsJsonObject("version").deepCopy();
                int have = parseVersion(str(b, "versionCode"));
                int latest = parseVersion(str(v, "version"));
                v.addProperty("tag", latest > have ? "1" : "0");
                return ok(v);
            }
            case "feedBack": {
                JsonObject a = account(str(b, "account"));
                if (a == null) return envelope(NOT_REGISTERED, "账号不存在", null);
                if (str(b, "feedback").trim().isEmpty()) return envelope(BAD_REQUEST, "反馈内容为空", null);
                FEEDBACK.put(str(a, "loginName") + "#" + System.nanoTime(), str(b, "feedback"));
                return ok(null);
            }
            case "setUserInfo": {
                JsonObject a = account(str(b, "account"));
                if (a == null) return envelope(NOT_REGISTERED, "账号不存在", null);
                for (String k : new String[]{"nickname", "signature"}) {
                    if (!str(b, k).isEmpty()) a.addProperty(k, str(b, k));
                }
                if (!str(b, "mobilenum").isEmpty()) a.addProperty("mobile", str(b, "mobilenum"));
                JsonObject body = new JsonObject();
                if (!str(b, "photo_content").isEmpty()) {
                    String url = "http://" + host + "/common/userInfo/photo/" + str(a, "loginName") + "." + str(b, "photo_type");
                    a.addProperty("photourl", url);
                    body.addProperty("photourl", url);
                }
                return ok(body);
            }
            case "getVoipUserInfo": {
                JsonArray list = new JsonArray();
                JsonArray wanted = b.getAsJsonArray("useracc");
                for (int i = 0; wanted != null && i < wanted.size(); i++) {
                    JsonObject a = account(wanted.get(i).getAsString());
                    if (a == null) continue;
                    JsonObject u = new JsonObject();
                    u.addProperty("account", str(a, "account"));
                    u.addProperty("username", str(a, "username"));
                    u.addProperty("nickname", str(a, "nickname"));
                    u.addProperty("phonenum", str(a, "mobile"));
                    u.addProperty("photourl", str(a, "photourl"));
                    list.add(u);
                }
                JsonObject body = new JsonObject();
                body.add("voipinfo", list);
                return ok(body);
            }
            case "checkRegFace": {
                JsonObject a = account(str(b, "exrInfo"));
                if (a == null) return envelope(NOT_REGISTERED, "账号不存在", null);
                JsonObject body = new JsonObject();
                body.addProperty("isReg", a.has("face") ? "1" : "0");
                return ok(body);
            }
            case "regFace": {
                JsonObject a = account(str(b, "exrInfo"));
                if (a == null) return envelope(NOT_REGISTERED, "账号不存在", null);
                if (str(b, "faceImg").isEmpty()) return envelope(BAD_REQUEST, "缺少人脸图片", null);
                a.addProperty("face", md5(str(b, "faceImg")));
                return ok(null);
            }
            case "getFileNodeIdAndKey": {
                if (account(str(b, "account")) == null) return envelope(NOT_REGISTERED, "账号不存在", null);
                byte[] key = new byte[16];
                RANDOM.nextBytes(key);
                String node = "node" + Math.abs(RANDOM.nextLong());
                FILE_KEYS.put(node, Base64.getEncoder().encodeToString(key));
                JsonObject body = new JsonObject();
                body.addProperty("fileNodeId", node);
                body.addProperty("fileKey", FILE_KEYS.get(node));
                return ok(body);
            }
            case "getKeyByFileNodeId": {
                if (account(str(b, "account")) == null) return envelope(NOT_REGISTERED, "账号不存在", null);
                String key = FILE_KEYS.get(str(b, "fileNodeId"));
                if (key == null) return envelope(BAD_REQUEST, "文件不存在", null);
                JsonObject body = new JsonObject();
                body.addProperty("fileKey", key);
                return ok(body);
            }
            case "getRedPacketSign": {
                // The host's sign for the red-packet server: its wallet user is the IM account.
                JsonObject a = account(str(b, "account"));
                if (a == null) return envelope(NOT_REGISTERED, "账号不存在", null);
                JsonObject rp;
                try {
                    rp = JsonParser.parseString(StubServer.data("rp_wallets.json")).getAsJsonObject();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return ok(RedPacketHandler.hostSign(rp, str(a, "account")));
            }
            default:
                return envelope(BAD_REQUEST, "unknown operation " + op, null);
        }
    }

    private static int parseVersion(String v) {
        int n = 0;
        for (String part : v.split("\\.")) {
            try {
                n = n * 100 + Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                n = n * 100;
            }
        }
        return n;
    }

    /**
     * Log-in. Type 3 (account login of the home's own user) proves itself with the app's client
     * password; the other types with the account's password (MD5) and, when a captcha was fetched,
     * its digits.
     */
    private JsonObject clientAuth(JsonObject b, String host, JsonObject app) {
        String type = str(b, "type");
        JsonObject a = account(str(b, "loginName"));
        if (a == null) return envelope(NOT_REGISTERED, "用户未注册", null);
        String pwd = str(b, "userpasswd");
        if ("3".equals(type)) {
            if (!str(app, "clientAuthPassword").equals(pwd)) return envelope(WRONG_PASSWORD, "客户端鉴权失败", null);
        } else {
            boolean captcha = captchaOk(str(b, "codeKey"), str(b, "imgCode"));
            if (!captcha || !str(a, "pwdMd5").equalsIgnoreCase(pwd)) {
                CAPTCHAS.remove(str(b, "codeKey"));
                return captcha ? envelope(WRONG_PASSWORD, "用户名或密码错误", null) : envelope(WRONG_CAPTCHA, "图形验证码错误", null);
            }
        }
        // the choice of enterprise re-sends the same captcha, so it lasts until the login is decided
        JsonObject choose = chooseEnterprise(a, str(b, "compId"));
        if (choose != null) return choose;
        CAPTCHAS.remove(str(b, "codeKey"));
        String compId = str(b, "compId").isEmpty() ? a.getAsJsonArray("compIds").get(0).getAsString() : str(b, "compId");
        JsonObject body = new JsonObject();
        body.addProperty("account", str(a, "account"));
        body.addProperty("username", str(a, "username"));
        body.addProperty("nickname", str(a, "nickname"));
        body.addProperty("phonenum", str(a, "mobile"));
        body.addProperty("oaAccount", str(a, "loginName"));
        body.addProperty("photourl", str(a, "photourl"));
        body.addProperty("signature", str(a, "signature"));
        body.addProperty("clientPwd", str(a, "pwdMd5"));
        body.addProperty("fmpasswd", str(a, "fmpasswd"));
        body.addProperty("modifypasswd", str(a, "fmpasswd"));
        body.addProperty("companyid", compId);
        body.addProperty("companyname", str(data().getAsJsonObject("companies"), compId));
        body.addProperty("appid", str(app, "appId"));
        body.addProperty("apptoken", str(app, "appToken"));
        body.addProperty("restHost", host);
        JsonArray here = new JsonArray();
        here.add(host);
        body.add("connector", here);
        body.add("lvs", here.deepCopy());
        body.add("fileserver", here.deepCopy());
        // the other services' addresses; of them only the approval pages are on this server
        JsonObject conf = new JsonObject();
        for (String k : new String[]{"friendGroup_Url", "redPacket_Url", "coo_Url", "cooAppId", "Approval_Url", "confNum_regex"}) {
            conf.addProperty("ClientAuthResp_" + k, k.equals("Approval_Url") ? host : "");
        }
        body.add("confMap", conf);
        return envelope(OK, "成功", body);
    }

    /**
     * Null when the account can go on in compId (or in its only enterprise when compId is empty);
     * otherwise the refusal, or the list of its enterprises to choose from (900369).
     */
    private static JsonObject chooseEnterprise(JsonObject a, String compId) {
        JsonArray comps = a.getAsJsonArray("compIds");
        if (!compId.isEmpty()) {
            for (JsonElement c : comps) {
                if (c.getAsString().equals(compId)) return null;
            }
            return envelope(NOT_IN_ENTERPRISE, "账号不属于该企业", null);
        }
        if (comps.size() <= 1) return null;
        JsonArray list = new JsonArray();
        for (JsonElement c : comps) {
            JsonObject e = new JsonObject();
            e.addProperty("compId", c.getAsString());
            e.addProperty("compName", str(data().getAsJsonObject("companies"), c.getAsString()));
            list.add(e);
        }
        JsonObject body = new JsonObject();
        body.add("compInfoList", list);
        return envelope(MULTI_ENTERPRISE, "账号属于多个企业，请选择", body);
    }

    /**
     * Type 0 proves the change with the SMS code sent to the mobile, type 1 with the old password
     * or, for a forced change, the SMS code (both MD5).
     */
    private JsonObject updatePwd(JsonObject b) {
        JsonObject a = account(str(b, "mobilenum"));
        if (a == null) return envelope(NOT_REGISTERED, "账号不存在", null);
        String auth = str(b, "auth");
        if ("0".equals(str(b, "type"))) {
            String want = SMS.remove(str(a, "mobile"));
            if (want == null || !want.equals(auth)) return envelope(WRONG_SMS_CODE, "短信验证码错误", null);
        } else if (!str(a, "pwdMd5").equalsIgnoreCase(auth)) {
            // a forced change proves itself with the SMS code (MD5) sent for it
            String sms = SMS.get(str(a, "mobile"));
            if (sms == null || !md5(sms).equalsIgnoreCase(auth)) return envelope(WRONG_PASSWORD, "原密码错误", null);
            SMS.remove(str(a, "mobile"));
        }
        String newPwd = str(b, "new_pwd");
        if (newPwd.isEmpty() || newPwd.equals(md5(""))) return envelope(BAD_REQUEST, "新密码为空", null);
        a.addProperty("pwdMd5", newPwd);
        a.addProperty("fmpasswd", "0");
        JsonObject body = new JsonObject();
        body.addProperty("clientPwd", newPwd);
        body.addProperty("modifypasswd", "0");
        return ok(body);
    }

    /**
     * getAppInfo: the Authorization header is Base64("pfId:time") and sig is md5(pfId + appKey +
     * time) with the platform's key.
     */
    private JsonObject appInfo(HttpExchange ex, JsonObject b) {
        JsonObject reply = new JsonObject();
        String pfId = str(b, "pfId");
        JsonObject platforms = data().getAsJsonObject("platforms");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String query = ex.getRequestURI().getRawQuery();
        String sig = query != null && query.startsWith("sig=") ? query.substring(4) : "";
        String decoded = "";
        try {
            decoded = new String(Base64.getMimeDecoder().decode(auth == null ? "" : auth.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
            // a header that is no Base64 proves nothing
        }
        int colon = decoded.indexOf(':');
        JsonObject platform = platforms.getAsJsonObject(pfId);
        if (platform == null || colon < 0 || !decoded.substring(0, colon).equals(pfId)
                || !md5(pfId + str(platform, "appKey") + decoded.substring(colon + 1)).equalsIgnoreCase(sig)) {
            reply.addProperty("statusCode", BAD_SIGN);
            reply.addProperty("statusMsg", "签名错误");
            return reply;
        }
        JsonObject appEntry = platform.getAsJsonObject("apps").getAsJsonObject(str(b, "appId"));
        if (appEntry == null) {
            reply.addProperty("statusCode", BAD_REQUEST);
            reply.addProperty("statusMsg", "应用不存在");
            return reply;
        }
        reply.addProperty("statusCode", OK);
        reply.addProperty("statusMsg", "成功");
        reply.addProperty("appName", str(appEntry, "appName"));
        reply.addProperty("appUrl", str(appEntry, "appUrl"));
        return reply;
    }

    // ---- captcha picture: the digits drawn as seven-segment figures in a grey PNG ----

    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    static byte[] captchaPng(String digits) {
        int w = 20 * digits.length() + 8, h = 36;
        int[][] px = new int[h][w];
        for (int[] row : px) java.util.Arrays.fill(row, 0xe8e8e8);
        for (int i = 0; i < digits.length(); i++) {
            int s = SEGMENTS[digits.charAt(i) - '0'];
            int x = 6 + 20 * i, y = 4;
            if ((s & 1) != 0) fill(px, x, y, 12, 3);
            if ((s & 2) != 0) fill(px, x + 11, y, 3, 14);
            if ((s & 4) != 0) fill(px, x + 11, y + 13, 3, 14);
            if ((s & 8) != 0) fill(px, x, y + 25, 12, 3);
            if ((s & 16) != 0) fill(px, x, y + 13, 3, 14);
            if ((s & 32) != 0) fill(px, x, y, 3, 14);
            if ((s & 64) != 0) fill(px, x, y + 12, 12, 3);
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int[] row : px) {
            raw.write(0);
            for (int c : row) {
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        int32(ihdr, w);
        int32(ihdr, h);
        ihdr.write(8);
        ihdr.write(2);
        ihdr.write(0);
        ihdr.write(0);
        ihdr.write(0);
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void fill(int[][] px, int x, int y, int w, int h) {
        for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++) px[j][i] = 0x283593;
    }

    private static void int32(ByteArrayOutputStream o, int v) {
        o.write(v >>> 24);
        o.write(v >>> 16);
        o.write(v >>> 8);
        o.write(v);
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        int32(png, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        png.write(t, 0, 4);
        png.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(png, (int) crc.getValue());
    }
}
