/*
 * Stand-in for the calendar back end (rcgl.net.Api, "MeetNotice/..." under ZEMMV2Api/api/): meeting
 * notices, replies, alerts, attachments and the organisation, kept in memory from rcgl_calendar.json.
 * Event days in the data file are offsets from the day the server loaded it. Every call needs a known
 * ClientToken header; a user sees the events they made or are a member of.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarHandler implements HttpHandler {
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final Map<String, String> tokens = new HashMap<>();
    private final JsonArray org;
    private final JsonArray events = new JsonArray();
    private final JsonArray foreignUsers = new JsonArray();
    private int nextId = 1;

    public CalendarHandler() throws IOException {
        JsonObject data = JsonParser.parseString(StubServer.data("rcgl_calendar.json")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("tokens").entrySet()) {
            tokens.put(e.getKey(), e.getValue().getAsString());
        }
        org = data.getAsJsonArray("org");
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject src = e.getAsJsonObject();
            JsonObject ev = new JsonObject();
            ev.addProperty("ConferenceId", "c" + nextId++);
            ev.addProperty("ConferenceName", src.get("ConferenceName").getAsString());
            ev.addProperty("StartTime", day(src.get("Day").getAsInt()) + " " + src.get("Start").getAsString() + ":00");
            ev.addProperty("EndTime", day(src.get("Day").getAsInt() + src.get("Days").getAsInt()) + " " + src.get("End").getAsString() + ":00");
            for (String key : new String[]{"Address", "ConferenceType", "ImportanceLevel", "NeedAlert", "AlarmClock", "AlarmClock2", "Creator"}) {
                ev.add(key, src.get(key));
            }
            JsonArray members = new JsonArray();
            for (JsonElement m : src.getAsJsonArray("Members")) members.add(member(m.getAsString()));
            ev.add("Members", members);
            JsonObject feedback = new JsonObject();
            for (JsonElement m : src.getAsJsonArray("Replied")) feedback.add(m.getAsString(), reply(1, ""));
            ev.add("Feedback", feedback);
            ev.add("Alarms", new JsonObject());
            ev.add("Files", src.has("Files") ? src.getAsJsonArray("Files") : new JsonArray());
            events.add(ev);
        }
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    private static JsonObject member(String name) {
        JsonObject m = new JsonObject();
        m.addProperty("UserName", name);
        m.addProperty("IsParticipant", 1);
        return m;
    }

    private static JsonObject reply(int isJoin, String text) {
        JsonObject r = new JsonObject();
        r.addProperty("IsJoin", isJoin);
        r.addProperty("FeedBack", text);
        return r;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String user = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("ClientToken")));
        String body = StubServer.body(ex);
        if (user == null) {
            answer(ex, false, "登录已失效，请重新登录", null);
            return;
        }
        synchronized (this) {
            if ("DownloadAttachFile".equals(call)) {
                download(ex, user, query.get("FileId"));
                return;
            }
            JsonObject in = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            route(ex, call, user, in, query, body);
        }
    }

    private void route(HttpExchange ex, String call, String user, JsonObject in, Map<String, String> query, String body) throws IOException {
        switch (call) {
            case "GetNeedMeetNotices": {
                JsonArray out = new JsonArray();
                long now = System.currentTimeMillis();
                for (JsonElement e : events) {
                    JsonObject ev = e.getAsJsonObject();
                    if (isMember(ev, user) && !ev.getAsJsonObject("Feedback").has(user) && millis(str(ev, "EndTime")) >= now) {
                        out.add(view(ev, user));
                    }
                }
                answer(ex, true, "", out);
                return;
            }
            case "GetHistoryMeetNotices": {
                long from = millis(str(in, "StartTime") + " 00:00:00");
                long to = millis(str(in, "EndTime") + " 23:59:59");
                if (from < 0 || to < 0 || to < from) {
                    answer(ex, false, "日期范围不正确", null);
                    return;
                }
                JsonArray out = new JsonArray();
                for (JsonElement e : events) {
                    JsonObject ev = e.getAsJsonObject();
                    if (!sees(ev, user)) continue;
                    if (millis(str(ev, "StartTime")) > to || millis(str(ev, "EndTime")) < from) continue;
                    if (!str(ev, "ConferenceName").contains(str(in, "ConferenceName"))) continue;
                    if (!str(ev, "Address").contains(str(in, "Address"))) continue;
                    if (!str(in, "ConferenceType").isEmpty() && !str(in, "ConferenceType").equals(str(ev, "ConferenceType"))) continue;
                    if (!str(in, "Member").isEmpty() && !isMember(ev, str(in, "Member"))) continue;
                    out.add(view(ev, user));
                }
                answer(ex, true, "", out);
                return;
            }
            case "GetNoticeDetails": {
                JsonObject ev = find(query.get("ConferenceId"), user);
                JsonArray out = new JsonArray();
                if (ev != null) out.add(view(ev, user));
                answer(ex, ev != null, ev != null ? "" : "日程不存在", ev != null ? out : null);
                return;
            }
            case "AddFeedback": {
                JsonObject ev = find(str(in, "ConferenceId"), user);
                if (ev == null || !isMember(ev, user)) {
                    answer(ex, false, "不是此日程的成员", null);
                    return;
                }
                ev.getAsJsonObject("Feedback").add(user, reply(in.get("IsJoin").getAsInt(), str(in, "FeedBack")));
                answer(ex, true, "", null);
                return;
            }
            case "GetFeedbackList": {
                JsonObject ev = find(query.get("ConferenceId"), user);
                if (ev == null) {
                    answer(ex, false, "日程不存在", null);
                    return;
                }
                JsonArray out = new JsonArray();
                for (JsonElement m : ev.getAsJsonArray("Members")) {
                    String name = str(m.getAsJsonObject(), "UserName");
                    JsonObject r = ev.getAsJsonObject("Feedback").getAsJsonObject(name);
                    JsonObject f = r == null ? reply(2, "") : r.deepCopy();
                    f.addProperty("UserName", name);
                    out.add(f);
                }
                answer(ex, true, "", out);
                return;
            }
            case "AddMeetNotice":
            case "UpdateMeetNotice": {
                String error = check(in);
                JsonObject ev = call.equals("AddMeetNotice") ? new JsonObject() : find(str(in, "ConferenceId"), user);
                if (error == null && ev == null) error = "日程不存在";
                if (error == null && ev.has("Creator") && !user.equals(str(ev, "Creator"))) error = "只有创建人可以修改";
                if (error != null) {
                    answer(ex, false, error, null);
                    return;
                }
                if (!ev.has("ConferenceId")) {
                    ev.addProperty("ConferenceId", "c" + nextId++);
                    ev.addProperty("Creator", user);
                    ev.add("Feedback", new JsonObject());
                    ev.add("Alarms", new JsonObject());
                    ev.add("Files", new JsonArray());
                    events.add(ev);
                }
                for (String key : new String[]{"ConferenceName", "StartTime", "EndTime", "Address"}) ev.addProperty(key, str(in, key));
                ev.addProperty("ConferenceType", num(in, "Type"));
                ev.addProperty("ImportanceLevel", num(in, "ImportanceLevel"));
                ev.addProperty("AlarmClock", in.has("AlarmClock") ? num(in, "AlarmClock") : -1);
                ev.addProperty("AlarmClock2", in.has("AlarmClock2") ? num(in, "AlarmClock2") : -1);
                ev.addProperty("NeedAlert", str(ev, "AlarmClock").equals("-1") ? 0 : 1);
                JsonArray members = new JsonArray();
                members.add(member(user));
                if (in.has("Members") && in.get("Members").isJsonArray()) {
                    for (JsonElement m : in.getAsJsonArray("Members")) {
                        String name = str(m.getAsJsonObject(), "UserName");
                        if (!name.isEmpty() && !name.equals(user)) members.add(member(name));
                    }
                }
                ev.add("Members", members);
                JsonArray out = new JsonArray();
                out.add(view(ev, user));
                answer(ex, true, "", call.equals("AddMeetNotice") ? out : null);
                return;
            }
            case "DeleteMeetNotice": {
                JsonObject ev = find(query.get("ConferenceId"), user);
                if (ev == null || !user.equals(str(ev, "Creator"))) {
                    answer(ex, false, ev == null ? "日程不存在" : "只有创建人可以删除", null);
                    return;
                }
                events.remove(ev);
                answer(ex, true, "", null);
                return;
            }
            case "UpdateMeetAlarmClock": {
                JsonObject ev = find(str(in, "ConferenceId"), user);
                int type = num(in, "ClockType");
                if (ev == null || (type != 1 && type != 2)) {
                    answer(ex, false, ev == null ? "日程不存在" : "提醒类型不正确", null);
                    return;
                }
                JsonObject alarms = ev.getAsJsonObject("Alarms");
                JsonObject mine = alarms.has(user) ? alarms.getAsJsonObject(user) : new JsonObject();
                mine.addProperty(type == 1 ? "AlarmClock" : "AlarmClock2", num(in, "AlarmClock"));
                alarms.add(user, mine);
                answer(ex, true, "", null);
                return;
            }
            case "GetMyRoles": {
                JsonArray out = new JsonArray();
                for (JsonElement e : org) {
                    JsonObject o = e.getAsJsonObject();
                    if (user.equals(str(o, "UserName")) && "user".equals(str(o, "NodeType"))) {
                        JsonObject u = new JsonObject();
                        u.addProperty("UserName", user);
                        u.addProperty("RoleName", str(o, "Role"));
                        out.add(u);
                    }
                }
                answer(ex, true, "", out);
                return;
            }
            case "GetOUWithUser":
            case "GetOuUserByLevelCode":
            case "GetSearchUser": {
                String key = call.equals("GetOUWithUser") ? query.get("UserName")
                        : call.equals("GetSearchUser") ? query.get("Key") : null;
                String level = query.get("LevelCode");
                JsonArray out = new JsonArray();
                for (JsonElement e : org) {
                    JsonObject o = e.getAsJsonObject();
                    boolean hit = level != null ? level.equals(str(o, "LevelCode"))
                            : key != null && str(o, "UserName").contains(key) && (call.equals("GetOUWithUser") || "user".equals(str(o, "NodeType")));
                    if (hit) out.add(o);
                }
                answer(ex, true, "", out);
                return;
            }
            case "UploadAttachFile": {
                JsonObject ev = find(query.get("ConferenceId"), user);
                if (ev == null || !user.equals(str(ev, "Creator"))) {
                    answer(ex, false, ev == null ? "日程不存在" : "只有创建人可以上传附件", null);
                    return;
                }
                Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(body);
                while (m.find()) {
                    JsonObject f = new JsonObject();
                    f.addProperty("FileId", "f" + nextId++);
                    f.addProperty("FileName", m.group(1));
                    f.addProperty("Text", "Uploaded " + m.group(1));
                    ev.getAsJsonArray("Files").add(f);
                }
                answer(ex, true, "", null);
                return;
            }
            case "DeleteAttachFile": {
                for (JsonElement e : events) {
                    JsonObject ev = e.getAsJsonObject();
                    for (JsonElement f : ev.getAsJsonArray("Files")) {
                        if (str(f.getAsJsonObject(), "FileId").equals(query.get("FileId")) && user.equals(str(ev, "Creator"))) {
                            ev.getAsJsonArray("Files").remove(f);
                            answer(ex, true, "", null);
                            return;
                        }
                    }
                }
                answer(ex, false, "附件不存在", null);
                return;
            }
            case "AddForeignUser": {
                if (str(in, "UserName").isEmpty()) {
                    answer(ex, false, "请输入姓名", null);
                    return;
                }
                JsonObject u = in.deepCopy();
                u.addProperty("NodeType", "foreign");
                foreignUsers.add(u);
                answer(ex, true, "", u);
                return;
            }
            case "GetForeignUsers":
                answer(ex, true, "", foreignUsers);
                return;
            default:
                StubServer.reply(ex, 404, "text/plain", "no such call: " + call);
        }
    }

    /** Name, and a start before the end, both in yyyy-MM-dd HH:mm:ss. */
    private static String check(JsonObject in) {
        if (str(in, "ConferenceName").trim().isEmpty()) return "请输入主题";
        long start = millis(str(in, "StartTime"));
        long end = millis(str(in, "EndTime"));
        if (start < 0 || end < 0) return "时间格式不正确";
        if (end <= start) return "结束时间须晚于开始时间";
        return null;
    }

    /** The event as its user sees it: their own alerts, without the server's bookkeeping. */
    private static JsonObject view(JsonObject ev, String user) {
        JsonObject out = ev.deepCopy();
        JsonObject mine = ev.getAsJsonObject("Alarms").getAsJsonObject(user);
        if (mine != null) {
            for (Map.Entry<String, JsonElement> e : mine.entrySet()) out.add(e.getKey(), e.getValue());
        }
        out.remove("Alarms");
        out.remove("Feedback");
        out.remove("Creator");
        return out;
    }

    private JsonObject find(String id, String user) {
        for (JsonElement e : events) {
            JsonObject ev = e.getAsJsonObject();
            if (str(ev, "ConferenceId").equals(id) && sees(ev, user)) return ev;
        }
        return null;
    }

    private static boolean sees(JsonObject ev, String user) {
        return user.equals(str(ev, "Creator")) || isMember(ev, user);
    }

    private static boolean isMember(JsonObject ev, String user) {
        for (JsonElement m : ev.getAsJsonArray("Members")) {
            if (user.equals(str(m.getAsJsonObject(), "UserName"))) return true;
        }
        return false;
    }

    private void download(HttpExchange ex, String user, String fileId) throws IOException {
        for (JsonElement e : events) {
            JsonObject ev = e.getAsJsonObject();
            if (!sees(ev, user)) continue;
            for (JsonElement f : ev.getAsJsonArray("Files")) {
                if (str(f.getAsJsonObject(), "FileId").equals(fileId)) {
                    byte[] pdf = pdf(str(f.getAsJsonObject(), "Text"));
                    ex.getResponseHeaders().set("Content-Type", "application/pdf");
                    ex.sendResponseHeaders(200, pdf.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(pdf);
                    }
                    return;
                }
            }
        }
        StubServer.reply(ex, 404, "text/plain", "no such file");
    }

    /** A one-page PDF showing the text. */
    static byte[] pdf(String text) {
        String shown = text.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 14 Tf 20 100 Td (" + shown + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) sb.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void answer(HttpExchange ex, boolean success, String message, JsonElement data) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("Success", success);
        out.addProperty("Message", message);
        out.add("Data", data);
        StubServer.reply(ex, 200, "application/json", new Gson().toJson(out));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Millis of yyyy-MM-dd HH:mm:ss, or -1 when it does not parse. */
    private static long millis(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIME, Locale.CHINA);
            format.setLenient(false);
            Date date = format.parse(text);
            return date.getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
