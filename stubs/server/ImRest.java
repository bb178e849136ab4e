/*
 * Stand-in for the IM cloud's REST interface (/2013-12-26/Application/{appId}/IM/...) that the IM
 * plug-in calls over HTTP: message history, PC-mute state, read receipts, joining a group by QR
 * code and turning a discussion into a group. It answers from the state of the IM relay
 * (ImRelay). Every call is signed: the Authorization header is Base64("appId:time") and the query
 * parameter sig is MD5(appId + appToken + time) in upper case, with the app of pbs_accounts.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImRest implements HttpHandler {

    static final String OK = "000000";
    static final String NO_MORE = "112076";
    static final String BAD_SIGN = "111004";
    static final String BAD_REQUEST = "111100";
    static final String NO_GROUP = "590010";
    static final String NO_RIGHT = "590012";

    /** account to PC-mute state ("1" on) */
    private static final Map<String, String> PC_MUTE = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject reply;
        try {
            String text = StubServer.body(ex);
            JsonObject req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            reply = signed(ex, path) ? answer(path, req) : status(BAD_SIGN, "sig error");
        } catch (RuntimeException e) {
            reply = status(BAD_REQUEST, "bad request: " + e.getMessage());
        }
        StubServer.reply(ex, 200, "application/json", reply.toString());
    }

    private static JsonObject status(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", code);
        o.addProperty("statusMsg", msg);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Checks the path's appId, the Authorization header and sig against the app's token. */
    private static boolean signed(HttpExchange ex, String path) {
        JsonObject app = PbsAccounts.data().getAsJsonObject("app");
        String appId = str(app, "appId");
        if (!path.contains("/Application/" + appId + "/")) return false;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String query = ex.getRequestURI().getRawQuery();
        if (auth == null || query == null || !query.startsWith("sig=")) return false;
        String decoded;
        try {
            decoded = new String(Base64.getMimeDecoder().decode(auth.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0 || !decoded.substring(0, colon).equals(appId)) return false;
        String time = decoded.substring(colon + 1);
        return PbsAccounts.md5(appId + str(app, "appToken") + time).toUpperCase().equals(query.substring(4));
    }

    /** The IM account in "appId#account" or plain form. */
    private static String user(String useracc) {
        return useracc.substring(useracc.indexOf('#') + 1);
    }

    private JsonObject answer(String path, JsonObject req) {
        String op = path.substring(path.indexOf("/IM/") + 4).replaceAll("^/+", "");
        synchronized (ImRelay.LOCK) {
            switch (op) {
                case "GetIMHistoryMsg":
                    return history(req);
                case "SetMsgMute": {
                    String u = str(req, "userName");
                    String state = str(req, "state");
                    if (u.isEmpty() || !(state.equals("1") || state.equals("2"))) return status(BAD_REQUEST, "userName and state 1 or 2");
                    PC_MUTE.put(u, state.equals("1") ? "1" : "0");
                    return status(OK, "");
                }
                case "GetMsgMute": {
                    String u = str(req, "userName");
                    if (u.isEmpty()) return status(BAD_REQUEST, "userName missing");
                    JsonObject o = status(OK, "");
                    o.addProperty("state", PC_MUTE.getOrDefault(u, "0"));
                    return o;
                }
                case "GetDisturb": {
                    String u = str(req, "userName");
                    JsonObject o = status(OK, "");
                    JsonArray list = new JsonArray();
                    for (String s : ImRelay.MUTES.getOrDefault(u, new java.util.LinkedHashSet<>())) list.add(s);
                    o.add("sessions", list);
                    return o;
                }
                case "Group/ModifyGroupAndMemberRole": {
                    ImRelay.Group g = ImRelay.GROUPS.get(str(req, "groupId"));
                    if (g == null) return status(NO_GROUP, "no group");
                    String u = user(str(req, "useracc"));
                    if (!g.members.containsKey(u)) return status(NO_RIGHT, "not a member");
                    g.info.addProperty("isDiscuss", false);
                    g.members.get(g.info.get("owner").getAsString()).addProperty("role", "OWNER");
                    return status(OK, "");
                }
                case "Group/InviteJoinGroup":
                    return joinByCode(req);
                case "MessageReceipt":
                    return receipts(req);
                default:
                    return status(BAD_REQUEST, "unknown operation " + op);
            }
        }
    }

    /** A member joins by the group's QR code, which names the group and its owner. */
    private JsonObject joinByCode(JsonObject req) {
        ImRelay.Group g = ImRelay.GROUPS.get(str(req, "groupId"));
        if (g == null) return status(NO_GROUP, "no group");
        if (!str(req, "userName").equals(str(g.info, "owner"))) return status(NO_RIGHT, "the code is not the owner's");
        JsonArray members = req.getAsJsonArray("members");
        JsonObject invite = new JsonObject();
        invite.addProperty("groupId", g.id());
        invite.addProperty("declared", str(req, "declared"));
        invite.add("members", members);
        invite.addProperty("force", true);
        JsonObject r = new ImRelay().group("group/invite", str(g.info, "owner"), invite);
        return r.get("code").getAsInt() == ImRelay.OK ? status(OK, "") : status(NO_RIGHT, str(r, "msg"));
    }

    private static int restType(String type) {
        switch (type) {
            case "TXT": return 1;
            case "VOICE": return 2;
            case "VIDEO": return 3;
            case "IMAGE": return 4;
            case "LOCATION": return 5;
            case "FILE": return 6;
            case "RICH_TEXT": return 8;
            case "CMD": return 26;
            default: return 0;
        }
    }

    private static String b64(String s) {
        return s == null || s.isEmpty() ? "" : Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The messages between userName and talker (a group's messages when talker is a group the
     * user is in), pageSize at a time, older than time when order is 1 and newer when 2.
     */
    private JsonObject history(JsonObject req) {
        String me = str(req, "userName");
        String talker = str(req, "talker");
        if (me.isEmpty() || talker.isEmpty()) return status(BAD_REQUEST, "userName and talker");
        ImRelay.Group g = ImRelay.GROUPS.get(talker);
        if (g != null && !g.members.containsKey(me)) return status(NO_RIGHT, "not a member");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        long cursor = -1;
        if (!str(req, "time").isEmpty()) {
            try {
                cursor = f.parse(str(req, "time")).getTime();
            } catch (java.text.ParseException e) {
                ImRelay.Msg m = ImRelay.MESSAGES.get(str(req, "time"));
                if (m != null) cursor = m.message.get("msgTime").getAsLong();
            }
        }
        boolean older = !"2".equals(str(req, "order"));
        int pageSize = req.has("pageSize") ? req.get("pageSize").getAsInt() : 15;
        List<ImRelay.Msg> all = new ArrayList<>();
        for (ImRelay.Msg m : ImRelay.MESSAGES.values()) {
            if (m.deletedFor.contains(me)) continue;
            boolean mine = g != null ? talker.equals(m.groupId)
                    : m.groupId == null && ((m.from.equals(me) && m.receivers.contains(talker)) || (m.from.equals(talker) && m.receivers.contains(me)));
            if (!mine) continue;
            long t = m.message.get("msgTime").getAsLong();
            if (cursor >= 0 && (older ? t >= cursor : t <= cursor)) continue;
            all.add(m);
        }
        if (all.isEmpty()) return status(NO_MORE, "no more messages");
        List<ImRelay.Msg> page = older ? all.subList(Math.max(0, all.size() - pageSize), all.size()) : all.subList(0, Math.min(pageSize, all.size()));
        JsonArray result = new JsonArray();
        for (ImRelay.Msg m : page) {
            JsonObject msg = m.message;
            JsonObject body = msg.has("body") ? msg.getAsJsonObject("body") : new JsonObject();
            JsonObject h = new JsonObject();
            h.addProperty("msgId", str(msg, "msgId"));
            h.addProperty("msgSender", m.from);
            h.addProperty("msgReceiver", g != null ? talker : str(msg, "to"));
            h.addProperty("msgType", restType(str(msg, "type")));
            h.addProperty("msgDateCreated", f.format(new Date(msg.get("msgTime").getAsLong())));
            h.addProperty("msgDomain", b64(str(msg, "userData")));
            if ("LOCATION".equals(str(msg, "type"))) {
                JsonObject loc = new JsonObject();
                loc.add("lat", body.get("latitude"));
                loc.add("lon", body.get("longitude"));
                loc.add("title", body.get("title"));
                h.addProperty("msgContent", b64(loc.toString()));
            } else {
                h.addProperty("msgContent", b64(body.has("message") ? str(body, "message") : str(body, "data")));
            }
            h.addProperty("msgFileUrl", str(body, "remoteUrl"));
            h.addProperty("msgFileName", b64(str(body, "fileName")));
            h.addProperty("msgFileSize", body.has("length") ? str(body, "length") : "0");
            h.addProperty("extOpts", b64(body.has("width") ? "{\"width\":" + str(body, "width") + ",\"height\":" + str(body, "height") + "}" : ""));
            result.add(h);
        }
        JsonObject o = status(OK, "");
        o.add("result", result);
        return o;
    }

    /** Who read (type 1) or has not read (type 2) a message the user sent, a page at a time. */
    private JsonObject receipts(JsonObject req) {
        ImRelay.Msg m = ImRelay.MESSAGES.get(str(req, "msgId"));
        if (m == null) return status(BAD_REQUEST, "no such message");
        if (!m.from.equals(str(req, "userName"))) return status(NO_RIGHT, "only the sender sees receipts");
        boolean read = !"2".equals(str(req, "type"));
        List<JsonObject> all = new ArrayList<>();
        for (String r : m.receivers) {
            if (m.readBy.containsKey(r) != read) continue;
            JsonObject o = new JsonObject();
            o.addProperty("useracc", r);
            o.addProperty("time", String.valueOf(read ? m.readBy.get(r) : m.message.get("msgTime").getAsLong()));
            all.add(o);
        }
        int pageSize = req.has("pageSize") ? req.get("pageSize").getAsInt() : 50;
        int pageNo = req.has("pageNo") ? Math.max(1, req.get("pageNo").getAsInt()) : 1;
        JsonArray result = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) result.add(all.get(i));
        JsonObject o = status(OK, "");
        o.addProperty("totalSize", all.size());
        o.add("result", result);
        return o;
    }
}
