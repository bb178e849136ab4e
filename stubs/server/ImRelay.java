/*
 * Stand-in for the IM cloud behind the SDK stand-in (stubs/com/yuntongxun/ecsdk): the relay that
 * logs accounts in, passes messages and notices between them, and keeps groups, read receipts,
 * pinned sessions and uploaded files. Served under /ecsdk/; every request is a JSON post and every
 * answer a JSON object with "code" (200 for success). State lives in memory for the JVM.
 * A login that names its device replaces the account's earlier device: that one's next poll is
 * answered with the kick-off code.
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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ImRelay implements HttpHandler {

    static final int OK = 200;
    static final int BAD_REQUEST = 171100;
    static final int NOT_LOGGED_IN = 171139;
    static final int NO_SUCH_MESSAGE = 171140;
    static final int NOT_SENDER = 171141;
    static final int NO_SUCH_GROUP = 590010;
    static final int NOT_MEMBER = 590017;
    static final int NO_RIGHT = 590012;
    static final int KICKED_OFF = 175004;

    /** An event waiting for an account: a message, a message notice or a group notice. */
    static final class Event {
        final long seq;
        final String kind;
        final JsonObject payload;

        Event(long seq, String kind, JsonObject payload) {
            this.seq = seq;
            this.kind = kind;
            this.payload = payload;
        }
    }

    /** A message passed through the relay, with who it went to and who read it. */
    static final class Msg {
        final JsonObject message;
        final String from;
        final String groupId;
        final Set<String> receivers;
        final Map<String, Long> readBy = new LinkedHashMap<>();
        final Set<String> deletedFor = new LinkedHashSet<>();

        Msg(JsonObject message, String from, String groupId, Set<String> receivers) {
            this.message = message;
            this.from = from;
            this.groupId = groupId;
            this.receivers = receivers;
        }
    }

    static final class Group {
        final JsonObject info;
        /** member account to card (displayName, role ...), in joining order */
        final Map<String, JsonObject> members = new LinkedHashMap<>();
        final Set<String> silent = new LinkedHashSet<>();
        final Set<String> invited = new LinkedHashSet<>();

        Group(JsonObject info) {
            this.info = info;
        }

        String id() {
            return info.get("groupId").getAsString();
        }

        String role(String account) {
            JsonObject card = members.get(account);
            return card == null ? null : card.get("role").getAsString();
        }
    }

    static final Object LOCK = new Object();
    static long seq;
    static long groupSeq = 80000000L;
    static final Map<String, List<Event>> QUEUES = new ConcurrentHashMap<>();
    static final Map<String, Long> ONLINE = new ConcurrentHashMap<>();
    /** account to the device it last logged in on */
    static final Map<String, String> DEVICES = new ConcurrentHashMap<>();
    static final Map<String, Msg> MESSAGES = new LinkedHashMap<>();
    static final Map<String, Group> GROUPS = new LinkedHashMap<>();
    static final Map<String, Set<String>> TOPS = new ConcurrentHashMap<>();
    static final Map<String, Set<String>> MUTES = new ConcurrentHashMap<>();
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String op = path.substring(path.indexOf("/ecsdk/") + "/ecsdk/".length());
        try {
            if (op.startsWith("file/")) {
                byte[] b = FILES.get(op.substring("file/".length()));
                if (b == null) {
                    StubServer.reply(ex, 404, "text/plain", "no such file");
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(b);
                }
                ex.close();
                return;
            }
            if (op.equals("upload")) {
                reply(ex, upload(ex));
                return;
            }
            String text = StubServer.body(ex);
            JsonObject req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            reply(ex, answer(op, req));
        } catch (RuntimeException e) {
            reply(ex, result(BAD_REQUEST, String.valueOf(e.getMessage())));
        }
    }

    private static void reply(HttpExchange ex, JsonObject o) throws IOException {
        StubServer.reply(ex, 200, "application/json", o.toString());
    }

    static JsonObject result(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject ok() {
        return result(OK, "");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private JsonObject upload(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String name = "file";
        if (query != null && query.startsWith("name=")) name = URLDecoder.decode(query.substring(5), "UTF-8");
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        String id;
        synchronized (LOCK) {
            id = (++seq) + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        }
        FILES.put(id, out.toByteArray());
        String host = ex.getRequestHeaders().getFirst("Host");
        JsonObject o = ok();
        o.addProperty("url", "http://" + host + "/ecsdk/file/" + id);
        return o;
    }

    JsonObject answer(String op, JsonObject req) {
        String me = str(req, "account");
        if (op.equals("state")) return state(req);
        if (me == null || me.isEmpty()) return result(BAD_REQUEST, "account missing");
        switch (op) {
            case "login":
                if (str(req, "device") != null) DEVICES.put(me, str(req, "device"));
                ONLINE.put(me, System.currentTimeMillis());
                QUEUES.computeIfAbsent(me, k -> new ArrayList<>());
                return ok();
            case "logout":
                ONLINE.remove(me);
                DEVICES.remove(me);
                return ok();
            case "poll":
                String device = str(req, "device");
                if (device != null && !device.equals(DEVICES.getOrDefault(me, device))) {
                    return result(KICKED_OFF, "logged in on another device");
                }
                return poll(me, req.get("after").getAsLong(), bool(req, "wait"));
            default:
                break;
        }
        if (!ONLINE.containsKey(me)) return result(NOT_LOGGED_IN, "not logged in");
        synchronized (LOCK) {
            switch (op) {
                case "send": return send(me, req.getAsJsonObject("message"));
                case "delete": return delete(me, str(req, "msgId"));
                case "revoke": return revoke(me, str(req, "msgId"));
                case "read": return read(me, str(req, "msgId"));
                case "readStatus": return readStatus(me, str(req, "msgId"));
                case "top": return setFlag(TOPS, me, str(req, "session"), bool(req, "top"));
                case "tops": return list(TOPS, me);
                case "mute": return setFlag(MUTES, me, str(req, "session"), bool(req, "mute"));
                default: return group(op, me, req);
            }
        }
    }

    // ---- events ----

    static void push(String account, String kind, JsonObject payload) {
        synchronized (LOCK) {
            QUEUES.computeIfAbsent(account, k -> new ArrayList<>()).add(new Event(++seq, kind, payload));
            LOCK.notifyAll();
        }
    }

    /** Drops the events the account has seen (seq <= after) and answers the rest, waiting a while for some. */
    private JsonObject poll(String me, long after, boolean wait) {
        long until = System.currentTimeMillis() + (wait ? 1000 : 0);
        JsonArray events = new JsonArray();
        synchronized (LOCK) {
            List<Event> q = QUEUES.computeIfAbsent(me, k -> new ArrayList<>());
            q.removeIf(e -> e.seq <= after);
            while (q.isEmpty() && System.currentTimeMillis() < until) {
                try {
                    LOCK.wait(Math.max(1, until - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
            for (Event e : q) {
                JsonObject o = new JsonObject();
                o.addProperty("seq", e.seq);
                o.addProperty("kind", e.kind);
                o.add("payload", e.payload);
                events.add(o);
            }
        }
        if (ONLINE.containsKey(me)) ONLINE.put(me, System.currentTimeMillis());
        JsonObject o = ok();
        o.add("events", events);
        return o;
    }

    // ---- messages ----

    private JsonObject send(String me, JsonObject message) {
        if (message == null) return result(BAD_REQUEST, "message missing");
        String to = str(message, "to");
        String msgId = str(message, "msgId");
        if (to == null || to.isEmpty() || msgId == null) return result(BAD_REQUEST, "receiver or id missing");
        Set<String> receivers = new LinkedHashSet<>();
        String groupId = null;
        Group g = GROUPS.get(to);
        if (g != null) {
            if (!g.members.containsKey(me)) return result(NOT_MEMBER, "not a member of " + to);
            groupId = to;
            receivers.addAll(g.members.keySet());
            receivers.remove(me);
        } else if (to.toLowerCase().startsWith("g")) {
            return result(NO_SUCH_GROUP, "no group " + to);
        } else {
            receivers.add(to);
        }
        long now = System.currentTimeMillis();
        JsonObject m = message.deepCopy();
        m.addProperty("from", me);
        m.addProperty("msgTime", now);
        m.remove("id");
        MESSAGES.put(msgId, new Msg(m, me, groupId, receivers));
        for (String r : receivers) push(r, "message", m);
        JsonObject o = ok();
        o.addProperty("msgTime", now);
        return o;
    }

    private JsonObject delete(String me, String msgId) {
        Msg m = MESSAGES.get(msgId);
        if (m == null || (!m.from.equals(me) && !m.receivers.contains(me))) return result(NO_SUCH_MESSAGE, "no message " + msgId);
        m.deletedFor.add(me);
        return ok();
    }

    private JsonObject revoke(String me, String msgId) {
        Msg m = MESSAGES.get(msgId);
        if (m == null) return result(NO_SUCH_MESSAGE, "no message " + msgId);
        if (!m.from.equals(me)) return result(NOT_SENDER, "only the sender may revoke");
        MESSAGES.remove(msgId);
        for (String r : m.receivers) push(r, "notify", notify("REVOKE", msgId, me, m.groupId != null ? m.groupId : me));
        return ok();
    }

    private JsonObject read(String me, String msgId) {
        Msg m = MESSAGES.get(msgId);
        if (m == null || !m.receivers.contains(me)) return result(NO_SUCH_MESSAGE, "no message " + msgId + " for " + me);
        if (m.readBy.containsKey(me)) return ok();
        m.readBy.put(me, System.currentTimeMillis());
        push(m.from, "notify", notify("READ", msgId, me, m.groupId != null ? m.groupId : me));
        return ok();
    }

    private JsonObject readStatus(String me, String msgId) {
        Msg m = MESSAGES.get(msgId);
        if (m == null) return result(NO_SUCH_MESSAGE, "no message " + msgId);
        if (!m.from.equals(me)) return result(NOT_SENDER, "only the sender sees read receipts");
        JsonArray read = new JsonArray();
        JsonArray unread = new JsonArray();
        for (String r : m.receivers) {
            JsonObject o = new JsonObject();
            o.addProperty("account", r);
            if (m.readBy.containsKey(r)) {
                o.addProperty("time", String.valueOf(m.readBy.get(r)));
                read.add(o);
            } else {
                unread.add(o);
            }
        }
        JsonObject o = ok();
        o.add("read", read);
        o.add("unread", unread);
        return o;
    }

    private static JsonObject notify(String type, String msgId, String sender, String session) {
        JsonObject o = new JsonObject();
        o.addProperty("notifyType", type);
        o.addProperty("msgId", msgId);
        o.addProperty("sender", sender);
        o.addProperty("sessionId", session);
        return o;
    }

    private static JsonObject setFlag(Map<String, Set<String>> map, String me, String session, boolean on) {
        if (session == null || session.isEmpty()) return result(BAD_REQUEST, "session missing");
        Set<String> set = map.computeIfAbsent(me, k -> new LinkedHashSet<>());
        if (on) set.add(session); else set.remove(session);
        return ok();
    }

    private static JsonObject list(Map<String, Set<String>> map, String me) {
        JsonArray a = new JsonArray();
        for (String s : map.getOrDefault(me, new LinkedHashSet<>())) a.add(s);
        JsonObject o = ok();
        o.add("sessions", a);
        return o;
    }

    /** Whether account muted session (used by the IM REST). */
    static boolean muted(String account, String session) {
        return MUTES.getOrDefault(account, new LinkedHashSet<>()).contains(session);
    }

    private static JsonObject state(JsonObject req) {
        JsonArray states = new JsonArray();
        JsonArray accounts = req.getAsJsonArray("accounts");
        long now = System.currentTimeMillis();
        for (int i = 0; accounts != null && i < accounts.size(); i++) {
            String a = accounts.get(i).getAsString();
            Long seen = ONLINE.get(a);
            JsonObject s = new JsonObject();
            s.addProperty("account", a);
            s.addProperty("online", seen != null && now - seen < 30000);
            states.add(s);
        }
        JsonObject o = ok();
        o.add("states", states);
        return o;
    }

    // ---- groups ----

    private static JsonObject card(String groupId, String account, String role) {
        JsonObject c = new JsonObject();
        c.addProperty("belong", groupId);
        c.addProperty("voipAccount", account);
        c.addProperty("displayName", account);
        c.addProperty("role", role);
        return c;
    }

    private static String nick(Group g, String account) {
        JsonObject c = g.members.get(account);
        String n = c == null ? null : str(c, "displayName");
        return n == null ? account : n;
    }

    private static JsonObject groupInfo(Group g) {
        JsonObject o = g.info.deepCopy();
        o.addProperty("count", g.members.size());
        return o;
    }

    private static JsonObject notice(Group g, String type) {
        JsonObject n = new JsonObject();
        n.addProperty("type", type);
        n.addProperty("groupId", g.id());
        n.addProperty("groupName", str(g.info, "name"));
        synchronized (LOCK) {
            n.addProperty("msgId", "notice" + (++seq));
        }
        n.addProperty("dateCreated", System.currentTimeMillis());
        return n;
    }

    private static void tell(Iterable<String> accounts, JsonObject notice) {
        for (String a : accounts) push(a, "group", notice);
    }

    JsonObject group(String op, String me, JsonObject req) {
        if (op.equals("group/create")) {
            JsonObject info = req.getAsJsonObject("group").deepCopy();
            String id = "g" + (++groupSeq);
            info.addProperty("groupId", id);
            info.addProperty("owner", me);
            info.addProperty("dateCreated", String.valueOf(System.currentTimeMillis()));
            Group g = new Group(info);
            g.members.put(me, card(id, me, "OWNER"));
            GROUPS.put(id, g);
            JsonObject o = ok();
            o.add("group", groupInfo(g));
            return o;
        }
        if (op.equals("group/own")) {
            JsonArray a = new JsonArray();
            for (Group g : GROUPS.values()) {
                if (!g.members.containsKey(me)) continue;
                JsonObject info = groupInfo(g);
                info.addProperty("isNotice", !g.silent.contains(me));
                a.add(info);
            }
            JsonObject o = ok();
            o.add("groups", a);
            return o;
        }
        if (op.equals("group/modifyCard")) {
            JsonObject card = req.getAsJsonObject("member");
            Group g = GROUPS.get(str(card, "belong"));
            if (g == null) return result(NO_SUCH_GROUP, "no group");
            String who = str(card, "voipAccount");
            JsonObject old = g.members.get(who);
            if (old == null) return result(NOT_MEMBER, who + " is not a member");
            if (!who.equals(me) && "MEMBER".equals(g.role(me))) return result(NO_RIGHT, "only the member or a manager");
            for (String k : new String[]{"displayName", "email", "tel", "remark", "sex"}) {
                if (card.has(k)) old.add(k, card.get(k));
            }
            JsonObject o = ok();
            o.add("member", old.deepCopy());
            return o;
        }
        String groupId = str(req, "groupId");
        Group g = GROUPS.get(groupId);
        if (g == null) return result(NO_SUCH_GROUP, "no group " + groupId);
        String role = g.role(me);
        boolean admin = "OWNER".equals(role) || "MANAGER".equals(role);
        switch (op) {
            case "group/detail": {
                JsonObject o = ok();
                JsonObject info = groupInfo(g);
                info.addProperty("isNotice", !g.silent.contains(me));
                o.add("group", info);
                return o;
            }
            case "group/members": {
                if (role == null) return result(NOT_MEMBER, "not a member");
                JsonArray a = new JsonArray();
                for (JsonObject c : g.members.values()) a.add(c.deepCopy());
                JsonObject o = ok();
                o.add("members", a);
                return o;
            }
            case "group/modify": {
                if (!admin) return result(NO_RIGHT, "only the owner or a manager");
                JsonObject changed = req.getAsJsonObject("group");
                JsonObject doc = new JsonObject();
                for (String k : new String[]{"name", "declare", "province", "city", "permission", "scope"}) {
                    JsonElement v = changed.get(k);
                    if (v == null || v.isJsonNull() || v.equals(g.info.get(k))) continue;
                    g.info.add(k, v);
                    if (k.equals("name")) doc.add("groupName", v);
                    if (k.equals("declare")) doc.add("groupDeclared", v);
                }
                if (doc.size() > 0) {
                    JsonObject n = notice(g, "MODIFY_GROUP");
                    n.addProperty("member", me);
                    n.addProperty("nickName", nick(g, me));
                    n.addProperty("modifyDoc", doc.toString());
                    tell(g.members.keySet(), n);
                }
                JsonObject o = ok();
                o.add("group", groupInfo(g));
                return o;
            }
            case "group/invite": {
                if (role == null) return result(NOT_MEMBER, "not a member");
                JsonArray members = req.getAsJsonArray("members");
                boolean force = bool(req, "force");
                String declared = str(req, "declared");
                List<String> added = new ArrayList<>();
                for (JsonElement e : members) {
                    String m = e.getAsString();
                    if (g.members.containsKey(m)) continue;
                    if (force) {
                        g.members.put(m, card(groupId, m, "MEMBER"));
                        added.add(m);
                    } else {
                        g.invited.add(m);
                    }
                    JsonObject n = notice(g, "INVITE");
                    n.addProperty("admin", me);
                    n.addProperty("declared", declared == null ? "" : declared);
                    n.addProperty("member", m);
                    n.addProperty("nickName", nick(g, me));
                    push(m, "group", n);
                }
                for (String m : added) {
                    JsonObject n = notice(g, "JOIN");
                    n.addProperty("member", m);
                    n.addProperty("nickName", m);
                    List<String> others = new ArrayList<>(g.members.keySet());
                    others.removeAll(added);
                    tell(others, n);
                }
                return ok();
            }
            case "group/join": {
                if (role != null) return ok();
                if ("PRIVATE".equals(str(g.info, "permission")) && !g.invited.contains(me)) {
                    return result(NO_RIGHT, "the group takes members by invitation only");
                }
                g.invited.remove(me);
                g.members.put(me, card(groupId, me, "MEMBER"));
                JsonObject n = notice(g, "JOIN");
                n.addProperty("member", me);
                n.addProperty("nickName", me);
                tell(g.members.keySet(), n);
                return ok();
            }
            case "group/removeMember": {
                String m = str(req, "member");
                if (!admin) return result(NO_RIGHT, "only the owner or a manager");
                if (!g.members.containsKey(m)) return result(NOT_MEMBER, m + " is not a member");
                if ("OWNER".equals(g.role(m))) return result(NO_RIGHT, "the owner cannot be removed");
                JsonObject n = notice(g, "REMOVE_MEMBER");
                n.addProperty("member", m);
                n.addProperty("nickName", nick(g, m));
                tell(new ArrayList<>(g.members.keySet()), n);
                g.members.remove(m);
                return ok();
            }
            case "group/quit": {
                if (role == null) return result(NOT_MEMBER, "not a member");
                if ("OWNER".equals(role)) return result(NO_RIGHT, "the owner dismisses the group instead");
                JsonObject n = notice(g, "QUIT");
                n.addProperty("member", me);
                n.addProperty("nickName", nick(g, me));
                g.members.remove(me);
                tell(g.members.keySet(), n);
                return ok();
            }
            case "group/dismiss": {
                if (!"OWNER".equals(role)) return result(NO_RIGHT, "only the owner");
                JsonObject n = notice(g, "DISMISS");
                List<String> all = new ArrayList<>(g.members.keySet());
                all.remove(me);
                GROUPS.remove(groupId);
                tell(all, n);
                return ok();
            }
            case "group/option": {
                if (role == null) return result(NOT_MEMBER, "not a member");
                if (bool(req, "notice")) g.silent.remove(me); else g.silent.add(me);
                return ok();
            }
            case "group/role": {
                String m = str(req, "member");
                String newRole = str(req, "role");
                if (!"OWNER".equals(role)) return result(NO_RIGHT, "only the owner");
                if (!g.members.containsKey(m) || m.equals(me)) return result(NOT_MEMBER, m + " is not another member");
                g.members.get(m).addProperty("role", newRole);
                if ("OWNER".equals(newRole)) {
                    g.members.get(me).addProperty("role", "MEMBER");
                    g.info.addProperty("owner", m);
                }
                JsonObject n = notice(g, "CHANGE_MEMBER_ROLE");
                n.addProperty("member", m);
                n.addProperty("nickName", nick(g, m));
                n.addProperty("roleMsg", "OWNER".equals(newRole) ? "1" : "MANAGER".equals(newRole) ? "2" : "3");
                tell(g.members.keySet(), n);
                return ok();
            }
            case "group/card": {
                if (role == null) return result(NOT_MEMBER, "not a member");
                JsonObject c = g.members.get(str(req, "member"));
                if (c == null) return result(NOT_MEMBER, "no such member");
                JsonObject o = ok();
                o.add("member", c.deepCopy());
                return o;
            }
            default:
                return result(BAD_REQUEST, "unknown operation " + op);
        }
    }
}
