/*
 * Stand-in for the Enterprise Hall back end's contacts and notices actions (the organisation tree,
 * the special-attention list and the app notices). Units and notices come from data/eh_chat_org.json,
 * people are EhHandler's users (placed in the unit named by their OuName); focus lists are kept in memory.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EhChatHandler implements HttpHandler {

    private static final Object LOCK = new Object();
    private static final List<JsonObject> units = new ArrayList<>();
    private static final List<JsonObject> notices = new ArrayList<>();
    private static final Map<String, Set<String>> focus = new HashMap<>();   // account -> user ids
    private static boolean loaded;

    public EhChatHandler() throws IOException {
        EhHandler.load();
        synchronized (LOCK) {
            if (loaded) return;
            JsonObject data = JsonParser.parseString(StubServer.data("eh_chat_org.json")).getAsJsonObject();
            for (JsonElement e : data.getAsJsonArray("units")) units.add(e.getAsJsonObject());
            for (JsonElement e : data.getAsJsonArray("notices")) notices.add(e.getAsJsonObject());
            loaded = true;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String action = path.substring(EhHandler.PREFIX.length());
        Map<String, String> p = EhHandler.form(ex.getRequestURI().getRawQuery());
        p.putAll(EhHandler.form(StubServer.body(ex)));
        JsonObject answer;
        synchronized (LOCK) {
            answer = answer(action, p);
        }
        StubServer.reply(ex, answer == null ? 404 : 200, "application/json",
                (answer == null ? EhHandler.fail(EhHandler.PARAM_ERROR, "no such action: " + action) : answer).toString());
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static JsonObject person(JsonObject u, String type) {
        JsonObject o = new JsonObject();
        // a person of the tree is known by the IM login id, which chat and groups use
        o.addProperty(type == null ? "UserId" : "Id", u.get(type == null ? "UserId" : "ImLoginId").getAsString());
        if (type != null) o.addProperty("Type", type);
        o.add("Name", u.get("Name"));
        o.add("ImLoginId", u.get("ImLoginId"));
        o.addProperty("IconId", u.has("AvatarId") ? u.get("AvatarId").getAsString() : "");
        return o;
    }

    private JsonObject answer(String action, Map<String, String> p) {
        JsonObject me = EhHandler.userOf(s(p, "Token"));
        if (me == null) return EhHandler.fail(EhHandler.TOKEN_INVALID, "not logged in");
        String account = me.get("Account").getAsString().toLowerCase();
        switch (action) {
            case "Org/GetOrgList": {
                String parent = s(p, "ParentId");
                JsonObject unit = null;
                for (JsonObject u : units) if (u.get("Id").getAsString().equals(parent)) unit = u;
                JsonArray list = new JsonArray();
                for (JsonObject u : units) {
                    if (u.get("ParentId").getAsString().equals(parent)) {
                        JsonObject o = new JsonObject();
                        o.add("Id", u.get("Id"));
                        o.addProperty("Type", "OU");
                        o.add("Name", u.get("Name"));
                        list.add(o);
                    }
                }
                if (unit != null) {
                    for (JsonObject u : EhHandler.users.values()) {
                        if (u.get("OuName").getAsString().equals(unit.get("Name").getAsString())) list.add(person(u, "User"));
                    }
                }
                if (unit == null && list.size() == 0) return EhHandler.fail(EhHandler.PARAM_ERROR, "no such unit");
                return EhHandler.ok(list, "");
            }
            case "Focus/GetFocusUsers": {
                JsonArray list = new JsonArray();
                for (String id : focus.getOrDefault(account, new LinkedHashSet<>())) {
                    JsonObject u = EhHandler.userById(id);
                    if (u != null) list.add(person(u, null));
                }
                return EhHandler.ok(list, "");
            }
            case "Focus/AddFocusUsers": {
                Set<String> mine = focus.computeIfAbsent(account, k -> new LinkedHashSet<>());
                int added = 0;
                for (String id : s(p, "UserIds").split(",")) {
                    JsonObject u = EhHandler.userById(id.trim());
                    if (u != null && mine.add(u.get("UserId").getAsString())) added++;
                }
                return added == 0 ? EhHandler.fail(EhHandler.PARAM_ERROR, "no user added") : EhHandler.ok(null, added + " added");
            }
            case "Focus/RemoveFocusUser": {
                JsonObject u = EhHandler.userById(s(p, "UserId"));
                Set<String> mine = focus.get(account);
                if (u == null || mine == null || !mine.remove(u.get("UserId").getAsString())) {
                    return EhHandler.fail(EhHandler.PARAM_ERROR, "not in the list");
                }
                return EhHandler.ok(null, "");
            }
            case "Notice/GetAppNotices": {
                String bundle = s(p, "BundleId");
                JsonArray list = new JsonArray();
                for (JsonObject n : notices) {
                    String to = n.get("Account").getAsString();
                    if ((to.isEmpty() || to.equalsIgnoreCase(account))
                            && (bundle.isEmpty() || bundle.equals(n.get("BundleId").getAsString()))) {
                        JsonObject o = n.deepCopy();
                        o.remove("Account");
                        list.add(o);
                    }
                }
                return EhHandler.ok(list, "");
            }
            default:
                return null;
        }
    }
}
