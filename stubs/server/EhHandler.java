/*
 * Stand-in for the Enterprise Hall back end (…/ZEMMInterfaceExt/api/Controller/Action, form posts, JSON answers
 * {"Status":"Success"|"Fail","Code":n,"ErrorType":n,"Message":"...","Data":...}) and for the secure gateway's
 * login. Accounts, devices and app ports come from data/eh_hall.json; devices, tokens, SMS codes, bindings and
 * pushes then live in memory. Every answer is computed from the request: a wrong password fails and counts
 * towards the device lock, a code is checked against the one sent, a device's registration is looked up.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EhHandler implements HttpHandler {

    public static final String PREFIX = "/ZEMMInterfaceExt/api/";

    // device states, as the app's LoginConstants.DeviceStatus
    static final int DELETED = 0, REGISTERED = 1, NO_USER = 2, BINDING = 3, CHECK_FAILED = 4, NOT_USED = 5;
    // result codes, as the app's ApiResponse.ResultCode
    static final int USER_VERIFY_FAIL = 1001, PASSWORD_ERROR = 1003, DEVICE_LOCKED = 1004, TOKEN_INVALID = 1005,
            CODE_ERROR = 1006, PARAM_ERROR = 1007;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();
    private static boolean loaded;
    private static int maxErrors;
    static final Map<String, JsonObject> users = new LinkedHashMap<>();        // by account (lower case)
    static final Map<String, JsonObject> devices = new LinkedHashMap<>();      // by serial number
    static final Map<String, String> tokens = new HashMap<>();                 // token -> account
    static final Map<String, String[]> codes = new HashMap<>();                // phone -> {code, sent at}
    static final Map<String, String> sms = new HashMap<>();                    // phone -> last SMS text
    static final Map<String, List<JsonObject>> pushes = new HashMap<>();       // device -> pending pushes
    static final List<JsonObject> ports = new ArrayList<>();
    static final List<String> loginReports = new ArrayList<>();

    public EhHandler() throws IOException {
        load();
    }

    static void load() throws IOException {
        synchronized (LOCK) {
            if (loaded) return;
            JsonObject data = JsonParser.parseString(StubServer.data("eh_hall.json")).getAsJsonObject();
            maxErrors = data.get("PswdErrorMaxNum").getAsInt();
            for (JsonElement e : data.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                users.put(u.get("Account").getAsString().toLowerCase(), u);
            }
            for (JsonElement e : data.getAsJsonArray("devices")) {
                JsonObject d = e.getAsJsonObject();
                d.addProperty("FailCount", 0);
                devices.put(d.get("DeviceSN").getAsString(), d);
            }
            for (JsonElement e : data.getAsJsonArray("ports")) ports.add(e.getAsJsonObject());
            loaded = true;
        }
    }

    /** The account a token was given to, or null. */
    public static String accountOf(String token) {
        synchronized (LOCK) {
            return token == null ? null : tokens.get(token);
        }
    }

    /** The user a token was given to, or null. */
    public static JsonObject userOf(String token) {
        synchronized (LOCK) {
            String account = accountOf(token);
            return account == null ? null : users.get(account);
        }
    }

    public static JsonObject userById(String userId) {
        synchronized (LOCK) {
            for (JsonObject u : users.values()) {
                if (u.get("UserId").getAsString().equals(userId) || u.get("ImLoginId").getAsString().equals(userId)) return u;
            }
            return null;
        }
    }

    /** The last SMS sent to a number (what the phone would show). */
    public static String lastSms(String phone) {
        synchronized (LOCK) {
            return sms.get(phone);
        }
    }

    /** Queues a push for a device, fetched by Push/FetchMessages. */
    public static void queuePush(String deviceSN, JsonObject push) {
        synchronized (LOCK) {
            pushes.computeIfAbsent(deviceSN, k -> new ArrayList<>()).add(push);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String action = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        p.putAll(form(StubServer.body(ex)));
        JsonObject answer;
        synchronized (LOCK) {
            answer = answer(action, p);
        }
        if (answer == null) {
            StubServer.reply(ex, 404, "application/json", fail(PARAM_ERROR, "no such action: " + action).toString());
        } else {
            StubServer.reply(ex, 200, "application/json", answer.toString());
        }
    }

    static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    static JsonObject ok(JsonElement data, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", "Success");
        o.addProperty("Code", 0);
        o.addProperty("Message", message);
        if (data != null) o.add("Data", data);
        return o;
    }

    static JsonObject fail(int code, String message) {
        return fail(code, 0, message);
    }

    static JsonObject fail(int code, int errorType, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", "Fail");
        o.addProperty("Code", code);
        o.addProperty("ErrorType", errorType);
        o.addProperty("Message", message);
        return o;
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    /** A device the back end has not seen registers itself, with no user bound. */
    private static JsonObject device(String sn) {
        JsonObject d = devices.get(sn);
        if (d == null && !sn.isEmpty()) {
            d = new JsonObject();
            d.addProperty("DeviceSN", sn);
            d.addProperty("Status", NO_USER);
            d.addProperty("Account", "");
            d.addProperty("KeyNOs", "");
            d.addProperty("FailCount", 0);
            devices.put(sn, d);
        }
        return d;
    }

    private static JsonObject userData(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"UserId", "Account", "Name", "OuName", "PhoneNumber", "ImLoginId", "Email"}) {
            o.add(k, u.get(k));
        }
        o.add("IsBindPhoneNumber", u.get("IsBindPhoneNumber"));
        o.add("IMAuth", u.get("IMAuth"));
        return o;
    }

    private JsonObject answer(String action, Map<String, String> p) {
        String sn = s(p, "DeviceSN");
        JsonObject me = userOf(s(p, "Token"));
        switch (action) {
            case "Device/GetDeviceStatus": {
                JsonObject d = device(sn);
                if (d == null) return fail(PARAM_ERROR, "no device serial number");
                JsonObject data = new JsonObject();
                data.add("DeviceStatus", d.get("Status"));
                String account = d.get("Account").getAsString();
                JsonObject u = users.get(account.toLowerCase());
                data.addProperty("Account", account);
                data.addProperty("UserName", u == null ? "" : u.get("Name").getAsString());
                data.addProperty("PswdErrorMaxNum", maxErrors);
                data.add("KeyNOs", d.get("KeyNOs"));
                return ok(data, "");
            }
            case "User/VerifyLogin": {
                JsonObject d = device(sn);
                if (d == null) return fail(PARAM_ERROR, "no device serial number");
                int status = d.get("Status").getAsInt();
                if (status == NOT_USED) return fail(DEVICE_LOCKED, 5, "this device is locked");
                if (status == BINDING || status == CHECK_FAILED)
                    return fail(USER_VERIFY_FAIL, 4, "the registration of this device is not approved");
                String account = s(p, "Account").replace('\\', '/').toLowerCase();
                JsonObject u = users.get(account);
                String bound = d.get("Account").getAsString().toLowerCase();
                if (u == null) return fail(USER_VERIFY_FAIL, 4, "unknown domain account");
                if (status == REGISTERED && !bound.isEmpty() && !bound.equals(account))
                    return fail(USER_VERIFY_FAIL, 4, "this device is bound to another user");
                if (!u.get("Password").getAsString().equals(s(p, "Password"))) {
                    int fails = d.get("FailCount").getAsInt() + 1;
                    d.addProperty("FailCount", fails);
                    if (fails >= maxErrors) {
                        d.addProperty("Status", NOT_USED);
                        return fail(PASSWORD_ERROR, 5, "too many wrong passwords: the device is locked");
                    }
                    return fail(PASSWORD_ERROR, 2, "wrong password");
                }
                d.addProperty("FailCount", 0);
                d.addProperty("Status", REGISTERED);
                d.addProperty("Account", u.get("Account").getAsString());
                String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
                tokens.put(token, account);
                JsonObject data = new JsonObject();
                data.addProperty("Token", token);
                return ok(data, "");
            }
            case "User/GetUserInfo":
                if (me == null) return fail(TOKEN_INVALID, "not logged in");
                return ok(userData(me), "");
            case "User/GetUserInfoById": {
                if (me == null) return fail(TOKEN_INVALID, "not logged in");
                JsonObject u = userById(s(p, "UserId"));
                return u == null ? fail(PARAM_ERROR, "no such user") : ok(userData(u), "");
            }
            case "User/GetUsersInfo": {
                if (me == null) return fail(TOKEN_INVALID, "not logged in");
                JsonArray list = new JsonArray();
                for (String id : s(p, "UserIds").split(",")) {
                    JsonObject u = userById(id.trim());
                    if (u != null) list.add(userData(u));
                }
                return ok(list, "");
            }
            case "User/BindImAccount":
                if (me == null) return fail(TOKEN_INVALID, "not logged in");
                me.addProperty("ImAccount", s(p, "ImAccount"));
                return ok(null, "");
            case "Device/ReportLoginResult":
                if (me == null) return fail(TOKEN_INVALID, "not logged in");
                loginReports.add(sn + " " + s(p, "LoginType") + " " + s(p, "Result"));
                return ok(null, "");
            case "Gateway/GetSecAccessAddr": {
                if (me == null) return fail(TOKEN_INVALID, "not logged in");
                JsonObject data = new JsonObject();
                data.addProperty("Host", "127.0.0.1");
                data.addProperty("Port", StubServer.runningPort());
                return ok(data, "");
            }
            case "Gateway/GetSecPortList": {
                if (me == null) return fail(TOKEN_INVALID, "not logged in");
                JsonArray list = new JsonArray();
                for (JsonObject port : ports) {
                    if (port.get("HasKey").getAsString().equals(s(p, "HasKey"))) list.add(port);
                }
                return ok(list, "");
            }
            case "Gateway/SecLogin": {
                // the gateway knows users by the short account name (without the domain)
                JsonObject u = null;
                for (JsonObject candidate : users.values()) {
                    String acc = candidate.get("Account").getAsString();
                    if (acc.substring(acc.indexOf('/') + 1).equalsIgnoreCase(s(p, "Account"))) u = candidate;
                }
                JsonObject o = new JsonObject();
                boolean keyLogin = "key".equals(s(p, "Mode"));
                if (!keyLogin && (u == null || !u.get("Password").getAsString().equals(s(p, "Secret")))) {
                    o.addProperty("Code", -1);
                    o.addProperty("Message", "gateway login refused");
                    o.addProperty("PortMsg", "");
                } else {
                    o.addProperty("Code", 0);
                    o.addProperty("Message", "ok");
                    o.addProperty("PortMsg", "started [" + s(p, "Ports") + "]");
                }
                return o;
            }
            case "Phone/CheckPhoneNumber": {
                String phone = s(p, "PhoneNumber");
                if (!phone.matches("1[3-9]\\d{9}")) return fail(PARAM_ERROR, "not a phone number");
                if (me != null) {
                    for (JsonObject u : users.values()) {
                        if (u != me && phone.equals(u.get("PhoneNumber").getAsString()))
                            return fail(PARAM_ERROR, "this number is bound to another user");
                    }
                    return ok(null, "");
                }
                // no login: unlocking a device, with the number of the device's user
                JsonObject d = device(sn);
                JsonObject owner = d == null ? null : users.get(d.get("Account").getAsString().toLowerCase());
                if (owner == null || !phone.equals(owner.get("PhoneNumber").getAsString()))
                    return fail(PARAM_ERROR, "this number is not the number of the device's user");
                return ok(null, "");
            }
            case "Phone/SendCode": {
                String phone = s(p, "PhoneNumber");
                if (!phone.matches("1[3-9]\\d{9}")) return fail(PARAM_ERROR, "not a phone number");
                String[] last = codes.get(phone);
                long now = System.currentTimeMillis();
                if (last != null && now - Long.parseLong(last[1]) < 60_000L)
                    return fail(PARAM_ERROR, "a code was sent less than 60 s ago");
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                codes.put(phone, new String[]{code, String.valueOf(now)});
                sms.put(phone, "Your verification code is " + code);
                return ok(null, "code sent");
            }
            case "Phone/CheckCode":
            case "Phone/VerifyCode": {
                String phone = s(p, "PhoneNumber");
                String[] sent = codes.get(phone);
                if (sent == null || !sent[0].equals(s(p, "Code"))) return fail(CODE_ERROR, "wrong verification code");
                if (System.currentTimeMillis() - Long.parseLong(sent[1]) > 600_000L)
                    return fail(CODE_ERROR, "the verification code has expired");
                codes.remove(phone);
                if (action.equals("Phone/CheckCode")) return ok(null, "");
                if (me != null) {
                    me.addProperty("PhoneNumber", phone);
                    me.addProperty("IsBindPhoneNumber", true);
                }
                JsonObject d = device(sn);
                if (d != null && d.get("Status").getAsInt() == NOT_USED) {
                    d.addProperty("Status", d.get("Account").getAsString().isEmpty() ? NO_USER : REGISTERED);
                    d.addProperty("FailCount", 0);
                }
                return ok(null, "");
            }
            case "Push/FetchMessages": {
                if (me == null) return fail(TOKEN_INVALID, "not logged in");
                JsonArray list = new JsonArray();
                List<JsonObject> queue = pushes.get(sn);
                if (queue != null) {
                    String type = s(p, "NotificationType");
                    for (java.util.Iterator<JsonObject> it = queue.iterator(); it.hasNext(); ) {
                        JsonObject push = it.next();
                        if (type.isEmpty() || type.equals(push.get("NOTIFICATION_TYPE").getAsString())) {
                            list.add(push);
                            it.remove();
                        }
                    }
                }
                return ok(list, "");
            }
            case "Push/PushMessage": {
                if (me == null) return fail(TOKEN_INVALID, "not logged in");
                int queued = 0;
                for (String id : s(p, "Receivers").split(",")) {
                    JsonObject u = userById(id.trim());
                    if (u == null) continue;
                    for (JsonObject d : devices.values()) {
                        if (d.get("Account").getAsString().equalsIgnoreCase(u.get("Account").getAsString())) {
                            JsonObject push = new JsonObject();
                            push.addProperty("COMMAND_ID", Long.toHexString(RANDOM.nextLong()));
                            push.addProperty("COMMAND_TYPE", "ChatNotify");
                            push.addProperty("NOTIFICATION_TITLE", me.get("Name").getAsString());
                            push.addProperty("NOTIFICATION_MESSAGE", s(p, "Content"));
                            push.addProperty("NOTIFICATION_PARAMS", s(p, "Extras"));
                            push.addProperty("NOTIFICATION_TYPE", "2");
                            push.addProperty("CUSTOM_DATA", "");
                            queuePush(d.get("DeviceSN").getAsString(), push);
                            queued++;
                        }
                    }
                }
                return ok(null, queued + " pushes queued");
            }
            case "Sms/Outbox": {
                String text = sms.get(s(p, "PhoneNumber"));
                return text == null ? fail(PARAM_ERROR, "no SMS") : ok(new com.google.gson.JsonPrimitive(text), "");
            }
            default:
                return null;
        }
    }
}
