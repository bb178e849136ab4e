/*
 * Stand-in for the mobile platform home's hall API (ApiManager/HttpManager): the external service
 * …/ZEMMV2ApiExt/api/ (bodies and answers SM4-encrypted with the shared key, as the app's converters expect) and
 * the internal service …/ZEMMV2Api/api/ (plain JSON, the user's token in the user_token header).
 * Answers are {"result":"success"|"failure","message":...,"data":...}. Users, organisation, apps, listener
 * ports and security keys come from data/ydpt_hall.json; tokens, FIDO registrations, access records and clicks
 * live in memory. Every answer is computed from the request: a wrong password fails, a token must be one the
 * server gave, a FIDO response must answer the challenge the server issued.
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
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import galnevan.ydpt.base.frame.utils.sm4.SM4Utils;

public class YdptHandler implements HttpHandler {

    public static final String EXTERNAL_PREFIX = "/ZEMMV2ApiExt/api/";
    public static final String INTERNAL_PREFIX = "/ZEMMV2Api/api/";

    private static final Object LOCK = new Object();
    private static boolean loaded;
    static String sm4Key;
    static int tokenSeconds;
    static final Map<String, JsonObject> usersById = new LinkedHashMap<>();
    static final List<JsonObject> ous = new ArrayList<>();
    static final List<JsonObject> apps = new ArrayList<>();
    static final List<JsonObject> ports = new ArrayList<>();
    static final Map<String, JsonObject> keys = new LinkedHashMap<>();
    static final Map<String, String> tokens = new HashMap<>();                 // token -> userId
    /** FIDO: "deviceSN/fidoType" -> {userId, keyId}; pending challenges "deviceSN/fidoType/op" -> {challenge, userId}. */
    static final Map<String, String[]> fido = new HashMap<>();
    static final Map<String, String[]> challenges = new HashMap<>();
    /** QR logins: auth token -> "pending" or the user id that confirmed it. */
    static final Map<String, String> qrLogins = new HashMap<>();
    public static final List<String> accessRecords = new ArrayList<>();
    public static final List<String> clicks = new ArrayList<>();

    private final Gson gson = new Gson();

    public YdptHandler() throws IOException {
        load();
    }

    static void load() throws IOException {
        synchronized (LOCK) {
            if (loaded) return;
            JsonObject data = JsonParser.parseString(StubServer.data("ydpt_hall.json")).getAsJsonObject();
            sm4Key = System.getProperty("ydpt.sm4.key", data.get("sm4Key").getAsString());
            tokenSeconds = data.get("tokenSeconds").getAsInt();
            for (JsonElement e : data.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                usersById.put(u.get("userId").getAsString(), u);
            }
            for (JsonElement e : data.getAsJsonArray("ous")) ous.add(e.getAsJsonObject());
            for (JsonElement e : data.getAsJsonArray("apps")) apps.add(e.getAsJsonObject());
            for (JsonElement e : data.getAsJsonArray("ports")) ports.add(e.getAsJsonObject());
            for (JsonElement e : data.getAsJsonArray("keys")) {
                JsonObject k = e.getAsJsonObject();
                keys.put(k.get("keyNo").getAsString(), k);
            }
            loaded = true;
        }
    }

    /** Opens a QR login for the web page to show; the phone confirms it through Fido/Scan and Fido/ScanOver. */
    public static String newQrLogin() {
        synchronized (LOCK) {
            String token = UUID.randomUUID().toString();
            qrLogins.put(token, "pending");
            return token;
        }
    }

    public static String qrLoginState(String token) {
        synchronized (LOCK) {
            return qrLogins.get(token);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean external = path.startsWith(EXTERNAL_PREFIX);
        String action = path.substring((external ? EXTERNAL_PREFIX : INTERNAL_PREFIX).length());
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        JsonObject body = new JsonObject();
        String raw = StubServer.body(ex);
        if (raw.trim().startsWith("{")) {
            body = JsonParser.parseString(raw).getAsJsonObject();
            if (external && body.has("data")) {
                String plain = SM4Utils.decryptData_ECB(sm4Key, body.get("data").getAsString());
                body = plain == null ? new JsonObject() : JsonParser.parseString(plain).getAsJsonObject();
            }
        }
        String token = ex.getRequestHeaders().getFirst("user_token");
        JsonObject answer;
        synchronized (LOCK) {
            try {
                answer = route(action, query, body, token);
            } catch (RuntimeException e) {
                answer = fail("bad request: " + e.getMessage());
            }
        }
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        if (external && answer.has("data")) {
            answer.addProperty("data", SM4Utils.encryptData_ECB(sm4Key, answer.get("data").toString()));
        } else if (external) {
            // the external converter reads "data" even from a failure, and then wraps the message
            answer.add("data", new JsonObject());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private JsonObject route(String action, Map<String, String> q, JsonObject b, String token) {
        JsonObject me = token == null ? null : usersById.get(tokens.get(token));
        switch (action) {
            // ------------------------------------------------------------ external
            case "System/Init": {
                JsonObject d = new JsonObject();
                d.addProperty("isRegister", fidoUserOfDevice(q.get("DeviceSN")) != null ? 1 : 0);
                d.addProperty("version", "1.0");
                return ok(d);
            }
            case "System/Login": {
                JsonObject u = userByAccount(str(b, "Account"));
                if (u == null || !u.get("password").getAsString().equals(str(b, "Password"))) {
                    return fail("用户名或密码错误");
                }
                return ok(loginOf(u));
            }
            case "User/GetUserInfoByAccount": {
                JsonObject u = userByAccount(q.get("Account"));
                return u == null ? fail("用户不存在") : ok(userRecord(u));
            }
            case "User/GetOtherUserStatus": {
                JsonObject d = new JsonObject();
                d.addProperty("status", userByPhone(q.get("MobilePhone")) != null ? 1 : 0);
                return ok(d);
            }
            case "Secure/GetSecAccessAddr": {
                JsonObject d = new JsonObject();
                d.addProperty("address", "127.0.0.1");
                d.addProperty("port", StubServer.runningPort());
                return ok(d);
            }
            case "Secure/GetSecPortList": {
                JsonArray list = new JsonArray();
                for (JsonObject p : ports) {
                    if (p.get("hasKey").getAsString().equals(q.get("HasKey"))) {
                        JsonObject row = new JsonObject();
                        row.addProperty("appBundleId", p.get("appBundleId").getAsString());
                        row.addProperty("listenerPort", p.get("listenerPort").getAsString());
                        list.add(row);
                    }
                }
                return ok(list);
            }
            case "Statistic/RecodeSecAddress":
                accessRecords.add(str(b, "KeyNo") + " " + str(b, "AccessResult") + " " + str(b, "AccessMessage"));
                return okStatus(1, "");
            case "Statistic/RecodeCrash":
                return okStatus(1, "");
            case "Fido/Verify": {
                String type = str(b, "FidoType");
                String key = str(b, "DeviceSN") + "/" + type;
                String[] reg = fido.get(key);
                if (reg == null) return ok(fidoAnswer(1401, null, "未注册"));
                return ok(fidoAnswer(1200, challenge(key + "/Auth", "Auth", type, reg[0]), ""));
            }
            case "Fido/VerifyOver": {
                String type = str(b, "FidoType");
                String key = str(b, "DeviceSN") + "/" + type;
                String userId = answered(key + "/Auth", str(b, "UafResponse"), fido.get(key));
                if (userId == null) return fail("认证失败");
                return ok(loginOf(usersById.get(userId)));
            }
            case "Fido/Scan": {
                String state = qrLogins.get(str(b, "AuthToken"));
                if (!"pending".equals(state)) return ok(fidoAnswer(1404, null, "二维码已失效"));
                String userId = fidoUserOfDevice(str(b, "DeviceSN"));
                if (userId == null) return ok(fidoAnswer(1401, null, "未注册"));
                String key = str(b, "DeviceSN") + "/" + fidoTypeOfDevice(str(b, "DeviceSN"));
                return ok(fidoAnswer(1200, challenge(key + "/Auth", "Auth", fidoTypeOfDevice(str(b, "DeviceSN")), userId), ""));
            }
            case "Fido/ScanOver": {
                String key = str(b, "DeviceSN") + "/" + fidoTypeOfDevice(str(b, "DeviceSN"));
                String userId = answered(key + "/Auth", str(b, "UafResponse"), fido.get(key));
                String auth = str(b, "AuthToken");
                if (userId == null || !"pending".equals(qrLogins.get(auth))) return fail("认证失败");
                qrLogins.put(auth, userId);
                JsonObject d = new JsonObject();
                d.addProperty("status", 1);
                return ok(d);
            }
            // ------------------------------------------------------------ internal (token)
            case "App/GetAppList":
            case "App/GetDefaultAppList": {
                if (me == null) return fail("token无效");
                JsonArray list = new JsonArray();
                for (JsonObject a : apps) {
                    if (a.getAsJsonArray("users").contains(me.get("userId"))) {
                        JsonObject row = a.deepCopy();
                        row.remove("users");
                        list.add(row);
                    }
                }
                return ok(list);
            }
            case "App/GetAppSSOToken": {
                if (me == null) return fail("token无效");
                JsonObject app = appOf(q.get("BundleId"));
                JsonObject d = new JsonObject();
                boolean allowed = app != null && app.getAsJsonArray("users").contains(me.get("userId"));
                d.addProperty("status", allowed ? 1 : 0);
                d.addProperty("token", allowed ? UUID.randomUUID().toString().replace("-", "") : "");
                d.addProperty("expireTime", System.currentTimeMillis() / 1000 + tokenSeconds);
                return ok(d);
            }
            case "Statistic/RecodeInstalledAppClicked":
                if (me == null) return fail("token无效");
                clicks.add(me.get("userId").getAsString() + " " + str(b, "AppBundleId") + " " + str(b, "OperationType"));
                return okStatus(1, "");
            case "User/GetUserInfo": {
                if (me == null) return fail("token无效");
                JsonObject u = usersById.get(q.get("UserId"));
                return u == null ? fail("用户不存在") : ok(userById(u));
            }
            case "User/GetUserInfoBatch": {
                if (me == null) return fail("token无效");
                JsonArray list = new JsonArray();
                for (String id : str(b, "userids").split(",")) {
                    JsonObject u = usersById.get(id.trim().replaceFirst("^zsy", ""));
                    if (u != null) list.add(userById(u));
                }
                return ok(list);
            }
            case "User/SearchUser": {
                if (me == null) return fail("token无效");
                String key = q.get("searchkey") == null ? "" : q.get("searchkey").toLowerCase();
                JsonArray list = new JsonArray();
                if (key.length() > 0) {
                    for (JsonObject u : usersById.values()) {
                        if (u.get("userName").getAsString().toLowerCase().contains(key)
                                || u.get("account").getAsString().toLowerCase().contains(key)) list.add(ouUser(u));
                    }
                }
                return ok(list);
            }
            case "OU/GetOUUserByLevelCode": {
                if (me == null) return fail("token无效");
                String code = q.get("levelCode") == null ? "" : q.get("levelCode");
                JsonArray list = new JsonArray();
                for (JsonObject ou : ous) {
                    String c = ou.get("levelCode").getAsString();
                    if (c.length() == code.length() + 6 && c.startsWith(code)) {
                        JsonObject row = new JsonObject();
                        row.addProperty("id", c);
                        row.addProperty("name", ou.get("name").getAsString());
                        row.addProperty("levelCode", c);
                        row.addProperty("nodeType", "ou");
                        list.add(row);
                    }
                }
                for (JsonObject u : usersById.values()) {
                    if (u.get("ouLevelCode").getAsString().equals(code)) list.add(ouUser(u));
                }
                return ok(list);
            }
            case "User/UpdatePortrail": {
                if (me == null) return fail("token无效");
                String p = q.get("Portrail");
                if (p == null || p.isEmpty()) return fail("头像地址为空");
                me.addProperty("portrail_id", p);
                JsonObject d = new JsonObject();
                d.addProperty("status", 1);
                return ok(d);
            }
            case "Secure/VaildSecKey": {
                if (me == null) return fail("token无效");
                JsonObject k = keys.get(q.get("KeyNo"));
                int status;
                if (k == null) status = 4;
                else if (k.get("status").getAsInt() == 2) status = 2;
                else if (k.get("email").getAsString().isEmpty()) status = 3;
                else status = k.get("email").getAsString().equalsIgnoreCase(me.get("email").getAsString()) ? 0 : 1;
                return okStatus(status, "");
            }
            case "Secure/BindSecKey": {
                if (me == null) return fail("token无效");
                JsonObject k = keys.get(q.get("KeyNo"));
                if (k == null || !k.get("email").getAsString().isEmpty()) return okStatus(0, "密钥不可绑定");
                k.addProperty("email", me.get("email").getAsString());
                k.addProperty("status", 0);
                return okStatus(1, "");
            }
            case "Fido/Register": {
                if (me == null) return fail("token无效");
                String type = str(b, "FidoType");
                String key = str(b, "DeviceSN") + "/" + type;
                return ok(fidoAnswer(1200, challenge(key + "/Reg", "Reg", type, me.get("userId").getAsString()), ""));
            }
            case "Fido/RegisterOver": {
                if (me == null) return fail("token无效");
                String key = str(b, "DeviceSN") + "/" + str(b, "FidoType");
                String[] pending = challenges.remove(key + "/Reg");
                JsonObject resp = parse(str(b, "UafResponse"));
                JsonObject d = new JsonObject();
                if (pending == null || resp == null || !pending[0].equals(str(resp, "challenge"))
                        || !pending[1].equals(me.get("userId").getAsString())) {
                    d.addProperty("statusCode", 1403);
                    d.addProperty("message", "注册校验失败");
                } else {
                    fido.put(key, new String[]{pending[1], str(resp, "keyId")});
                    d.addProperty("statusCode", 1200);
                }
                return ok(d);
            }
            case "Fido/Delete": {
                if (me == null) return fail("token无效");
                String type = str(b, "FidoType");
                String key = str(b, "DeviceSN") + "/" + type;
                String[] reg = fido.remove(key);
                if (reg == null) return ok(fidoAnswer(1401, null, "未注册"));
                return ok(fidoAnswer(1200, challengeJson("Dereg", type, UUID.randomUUID().toString()), ""));
            }
            case "System/GetOldToken": {
                if (me == null) return fail("token无效");
                JsonObject d = new JsonObject();
                d.addProperty("token", "old-" + token);
                return ok(d);
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject loginOf(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.get("userId").getAsString());
        JsonObject d = new JsonObject();
        d.addProperty("userId", u.get("userId").getAsString());
        d.addProperty("account", u.get("account").getAsString());
        d.addProperty("userName", u.get("userName").getAsString());
        d.addProperty("token", token);
        d.addProperty("expireTime", System.currentTimeMillis() / 1000 + tokenSeconds);
        return d;
    }

    private static JsonObject userRecord(JsonObject u) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"userId", "account", "userName", "mobilePhone", "email", "portrail_id", "ouFullName", "ouLevelCode"}) {
            d.add(k, u.get(k));
        }
        d.addProperty("status", 1);
        return d;
    }

    private static JsonObject userById(JsonObject u) {
        JsonObject d = new JsonObject();
        d.add("userid", u.get("userId"));
        d.add("username", u.get("userName"));
        d.add("portrail_id", u.get("portrail_id"));
        d.add("mobilePhone", u.get("mobilePhone"));
        d.add("email", u.get("email"));
        d.add("ouFullName", u.get("ouFullName"));
        return d;
    }

    private static JsonObject ouUser(JsonObject u) {
        JsonObject d = new JsonObject();
        d.add("id", u.get("userId"));
        d.add("name", u.get("userName"));
        d.add("email", u.get("email"));
        d.add("levelCode", u.get("ouLevelCode"));
        d.addProperty("ouname", u.get("ouFullName").getAsString());
        d.addProperty("nodeType", "user");
        d.add("iconId", u.get("portrail_id"));
        return d;
    }

    private static JsonObject userByAccount(String account) {
        if (account == null) return null;
        for (JsonObject u : usersById.values()) {
            if (u.get("account").getAsString().equalsIgnoreCase(account)) return u;
        }
        return null;
    }

    private static JsonObject userByPhone(String phone) {
        if (phone == null) return null;
        for (JsonObject u : usersById.values()) {
            if (u.get("mobilePhone").getAsString().equals(phone)) return u;
        }
        return null;
    }

    private static JsonObject appOf(String bundleId) {
        for (JsonObject a : apps) {
            if (a.get("appBundleId").getAsString().equals(bundleId)) return a;
        }
        return null;
    }

    private static String fidoUserOfDevice(String deviceSN) {
        for (Map.Entry<String, String[]> e : fido.entrySet()) {
            if (e.getKey().startsWith(deviceSN + "/")) return e.getValue()[0];
        }
        return null;
    }

    private static String fidoTypeOfDevice(String deviceSN) {
        for (String k : fido.keySet()) {
            if (k.startsWith(deviceSN + "/")) return k.substring(deviceSN.length() + 1);
        }
        return "";
    }

    /** Issues a challenge for the operation and keeps it for the answer. */
    private static String challenge(String key, String op, String type, String userId) {
        String c = UUID.randomUUID().toString();
        challenges.put(key, new String[]{c, userId});
        return challengeJson(op, type, c);
    }

    private static String challengeJson(String op, String type, String c) {
        JsonObject req = new JsonObject();
        req.addProperty("op", op);
        req.addProperty("fidoType", type);
        req.addProperty("challenge", c);
        return req.toString();
    }

    /** The user whose authenticator answered the pending challenge with its registered key; else null. */
    private static String answered(String key, String uafResponse, String[] reg) {
        String[] pending = challenges.remove(key);
        JsonObject resp = parse(uafResponse);
        if (pending == null || reg == null || resp == null) return null;
        if (!pending[0].equals(str(resp, "challenge")) || !reg[1].equals(str(resp, "keyId"))) return null;
        return reg[0];
    }

    private static JsonObject fidoAnswer(int code, String uafRequest, String message) {
        JsonObject d = new JsonObject();
        d.addProperty("statusCode", code);
        if (uafRequest != null) d.addProperty("uafRequest", uafRequest);
        d.addProperty("message", message);
        return d;
    }

    private static JsonObject parse(String json) {
        try {
            return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "success");
        o.addProperty("message", "");
        o.add("data", data);
        return o;
    }

    private static JsonObject okStatus(int status, String message) {
        JsonObject d = new JsonObject();
        d.addProperty("status", status);
        d.addProperty("message", message);
        return ok(d);
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "failure");
        o.addProperty("message", message);
        return o;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }
}
