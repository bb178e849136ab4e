/*
 * Stand-in for the Enterprise Hall's app store back end (App/..., the hall's own latest version, the device's Knox licence keys and unbinding,
 * the user's avatar). The apps come from data/eh_apps.json; which apps a user may see, the apps each device
 * reports as installed, the operations reported and the avatars live in memory. Icons, screenshots and
 * packages are made from the request: an icon is a PNG coloured from the app, an inner app's package is a zip
 * with its H5 pages, a native app's package is a zip named .apk. Tokens, users and devices are the hall
 * back end's (EhHandler).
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
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EhAppsHandler implements HttpHandler {

    /** Paths besides EhHandler.PREFIX + "App/" that this handler serves. */
    public static final String PORTAL_PREFIX = "/InterfaceExt/api/App/";

    private static final Object LOCK = new Object();
    private static final List<JsonObject> apps = new ArrayList<>();
    /** The hall itself: its latest version and package. */
    private static JsonObject hall;
    /** Device serial number -> bundle id -> version, as the device last reported. */
    static final Map<String, Map<String, String>> deviceApps = new LinkedHashMap<>();
    /** "account bundleId operation" lines, in the order reported. */
    static final List<String> operations = new ArrayList<>();

    public EhAppsHandler() throws IOException {
        EhHandler.load();
        synchronized (LOCK) {
            if (apps.isEmpty()) {
                JsonObject data = JsonParser.parseString(StubServer.data("eh_apps.json")).getAsJsonObject();
                for (JsonElement e : data.getAsJsonArray("apps")) apps.add(e.getAsJsonObject());
                hall = data.getAsJsonObject("hall");
            }
        }
    }

    /** The apps the device reported last (bundle id -> version), for tests and the start. */
    public static Map<String, String> appsOf(String deviceSN) {
        synchronized (LOCK) {
            Map<String, String> m = deviceApps.get(deviceSN);
            return m == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(m);
        }
    }

    /** The hall's latest version as the store offers it (tests may change its AppVerNo). */
    public static JsonObject hall() {
        return hall;
    }

    public static List<String> operations() {
        synchronized (LOCK) {
            return new ArrayList<>(operations);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String action = path.startsWith(EhHandler.PREFIX) ? path.substring(EhHandler.PREFIX.length())
                : "App/" + path.substring(PORTAL_PREFIX.length());
        Map<String, String> p = EhHandler.form(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) p.putAll(EhHandler.form(StubServer.body(ex)));
        if (action.equals("App/Portal")) {
            // the web app's page: it shows whether the hall handed it the user's token
            String token = p.containsKey("AuthToken") ? "signed in" : "not signed in";
            StubServer.reply(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Portal</title>"
                    + "</head><body><h1>Portal</h1><p>" + token + "</p></body></html>");
            return;
        }
        if (action.equals("App/DownloadAppResource") || action.equals("App/DownloadFile")) {
            byte[] bytes;
            synchronized (LOCK) {
                bytes = resource(action, p);
            }
            if (bytes == null) {
                StubServer.reply(ex, 404, "text/plain", "no such resource");
            } else {
                boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
                ex.getResponseHeaders().set("Content-Type", png ? "image/png" : "application/octet-stream");
                ex.sendResponseHeaders(200, bytes.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(bytes);
                }
                ex.close();
            }
            return;
        }
        JsonObject answer;
        synchronized (LOCK) {
            answer = answer(action, p, ex.getRequestHeaders().getFirst("Host"));
        }
        if (answer == null) {
            StubServer.reply(ex, 404, "application/json",
                    EhHandler.fail(EhHandler.PARAM_ERROR, "no such action: " + action).toString());
        } else {
            StubServer.reply(ex, 200, "application/json", answer.toString());
        }
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    /** The apps a user may see: those with no account list, or whose list names the user. */
    private static boolean visible(JsonObject app, String account) {
        JsonArray accounts = app.getAsJsonArray("Accounts");
        if (accounts.size() == 0) return true;
        for (JsonElement e : accounts) if (e.getAsString().equalsIgnoreCase(account)) return true;
        return false;
    }

    private static JsonObject find(String key, String value) {
        for (JsonObject app : apps) if (app.get(key).getAsString().equals(value)) return app;
        return null;
    }

    /** A web app's address is a path of this server, given with the address the request came to. */
    private static JsonObject listed(JsonObject app, String base) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"AppId", "AppBundleId", "AppName", "AppType", "AppVerNo", "AppVerId", "CategoryType",
                "HasKey", "NeedNotification"}) o.add(k, app.get(k));
        if (app.has("AppRequestUrl")) o.addProperty("AppRequestUrl", base + app.get("AppRequestUrl").getAsString());
        return o;
    }

    private JsonObject answer(String action, Map<String, String> p, String host) throws IOException {
        JsonObject me = EhHandler.userOf(s(p, "Token"));
        String account = me == null ? null : me.get("Account").getAsString();
        if (me == null) return EhHandler.fail(EhHandler.TOKEN_INVALID, "not logged in");
        String sn = s(p, "DeviceSN");
        switch (action) {
            case "App/GetAppList": {
                JsonArray list = new JsonArray();
                for (JsonObject app : apps) if (visible(app, account)) list.add(listed(app, "http://" + host));
                return EhHandler.ok(list, "");
            }
            case "App/GetAppDetail": {
                JsonObject app = find("AppBundleId", s(p, "BundleId"));
                if (app == null || !visible(app, account)) return EhHandler.fail(EhHandler.PARAM_ERROR, "no such app");
                JsonObject o = new JsonObject();
                for (String k : new String[]{"AppVerId", "AppVerNo", "OuName", "CategoryType", "PublishTime", "Developer",
                        "AppDescription", "ImageIds", "Size"}) o.add(k, app.get(k));
                if (app.get("AppType").getAsString().equals("Inner")) o.addProperty("Size", pack(app).length);
                return EhHandler.ok(o, "");
            }
            case "App/GetLatestVersion": {
                if (!hall.get("AppBundleId").getAsString().equals(s(p, "BundleId"))) return EhHandler.fail(EhHandler.PARAM_ERROR, "no such app");
                JsonObject o = new JsonObject();
                for (String k : new String[]{"AppId", "AppName", "AppVerNo", "AppVerId"}) o.add(k, hall.get(k));
                return EhHandler.ok(o, "");
            }
            case "App/ReportAppOperation": {
                JsonObject app = find("AppBundleId", s(p, "BundleId"));
                if (app == null) return EhHandler.fail(EhHandler.PARAM_ERROR, "no such app");
                operations.add(account + " " + s(p, "BundleId") + " " + s(p, "OperationType"));
                return EhHandler.ok(null, "");
            }
            case "App/SaveDeviceApp": {
                String[] ids = s(p, "BundleIds").isEmpty() ? new String[0] : s(p, "BundleIds").split(",");
                String[] versions = s(p, "AppVerNos").isEmpty() ? new String[0] : s(p, "AppVerNos").split(",", -1);
                if (sn.isEmpty() || ids.length != versions.length)
                    return EhHandler.fail(EhHandler.PARAM_ERROR, "bundle ids and versions do not match");
                Map<String, String> installed = new LinkedHashMap<>();
                for (int i = 0; i < ids.length; i++) installed.put(ids[i], versions[i]);
                deviceApps.put(sn, installed);
                return EhHandler.ok(null, "");
            }
            case "User/SetAvatar": {
                String avatar = s(p, "AvatarId");
                if (!avatar.matches("[A-Za-z0-9_]{1,32}")) return EhHandler.fail(EhHandler.PARAM_ERROR, "bad avatar");
                me.addProperty("AvatarId", avatar);
                return EhHandler.ok(null, "");
            }
            case "Device/GetKnoxLicense": {
                JsonObject d = EhHandler.devices.get(sn);
                if (d == null || !d.get("Account").getAsString().equalsIgnoreCase(account))
                    return EhHandler.fail(EhHandler.PARAM_ERROR, "this device is not bound to you");
                return EhHandler.ok(new com.google.gson.JsonPrimitive("KNOX-" + hash(sn + "knox", 12) + ",EDM-" + hash(sn + "edm", 12)), "");
            }
            case "Device/UnbindDevice": {
                JsonObject d = EhHandler.devices.get(sn);
                if (d == null || !d.get("Account").getAsString().equalsIgnoreCase(account))
                    return EhHandler.fail(EhHandler.PARAM_ERROR, "this device is not bound to you");
                d.addProperty("Account", "");
                d.addProperty("Status", EhHandler.NO_USER);
                EhHandler.tokens.remove(s(p, "Token"));
                deviceApps.remove(sn);
                return EhHandler.ok(null, "the device is unbound");
            }
            default:
                return null;
        }
    }

    private static byte[] resource(String action, Map<String, String> p) throws IOException {
        if (action.equals("App/DownloadFile")) {
            String id = s(p, "FileId");
            for (JsonObject app : apps) {
                for (String f : app.get("ImageIds").getAsString().split(",")) {
                    if (!f.isEmpty() && f.equals(id)) return png(360, 640, color(id));
                }
            }
            return null;
        }
        JsonObject app = hall.get("AppVerId").getAsString().equals(s(p, "AppVerId")) ? hall : find("AppVerId", s(p, "AppVerId"));
        if (app == null) return null;
        switch (s(p, "ResourceType")) {
            case "APPICON":
                return png(96, 96, color(app.get("AppId").getAsString()));
            case "APPPACKAGE":
                return app.get("AppType").getAsString().equals("Web") ? null : pack(app);
            default:
                return null;
        }
    }

    /** The app's package: an inner app's H5 pages, or a native app's manifest, zipped. */
    private static byte[] pack(JsonObject app) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String name = app.get("AppName").getAsString();
            String ver = app.get("AppVerNo").getAsString();
            if (app.get("AppType").getAsString().equals("Inner")) {
                entry(zip, "index.html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title>"
                        + "<script src=\"cordova.js\"></script></head><body><h1>" + name + "</h1><p>v" + ver + "</p>"
                        + "<p id=\"user\"></p><script>document.getElementById('user').textContent="
                        + "new URLSearchParams(location.search).get('loginId')||'';</script></body></html>");
            } else {
                entry(zip, "AndroidManifest.txt", "package=" + app.get("AppBundleId").getAsString() + "\nversionName=" + ver + "\n");
            }
        }
        return bytes.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String hash(String text, int length) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02X", x));
            return b.substring(0, length);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int color(String key) {
        return Integer.parseInt(hash(key, 6), 16) | 0x404040;
    }

    /** A solid PNG of the given size and colour. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        int[] header = {w, h};
        for (int v : header) ihdr.write(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
