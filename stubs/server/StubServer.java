/*
 * Stand-in for the suite's back ends (the hall, platform, account, IM REST, red-packet and calendar servers).
 * One small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that keeps its state in memory,
 * loaded from the JSON data files beside it in stubs/server/data/, and computes every answer from the request.
 * Each back end is a handler class in this folder, listed in HANDLERS with the path prefix it serves.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public final class StubServer {

    /** Path prefix and handler class, one back end a line. */
    private static final String[][] HANDLERS = {
        // 02 Enterprise Hall ApiClient
        {EhHandler.PREFIX, "server.EhHandler"},
        {EhHandler.PREFIX + "Org/", "server.EhChatHandler"},
        {EhHandler.PREFIX + "Focus/", "server.EhChatHandler"},
        {EhHandler.PREFIX + "Notice/", "server.EhChatHandler"},
        {EhHandler.PREFIX + "App/", "server.EhAppsHandler"},
        {EhAppsHandler.PORTAL_PREFIX, "server.EhAppsHandler"},
        {EhHandler.PREFIX + "User/SetAvatar", "server.EhAppsHandler"},
        {EhHandler.PREFIX + "Device/GetKnoxLicense", "server.EhAppsHandler"},
        {EhHandler.PREFIX + "Device/UnbindDevice", "server.EhAppsHandler"},
        // 08 platform home ApiManager/HttpManager
        {YdptHandler.EXTERNAL_PREFIX, "server.YdptHandler"},
        {YdptHandler.INTERNAL_PREFIX, "server.YdptHandler"},
        // 09 IM REST
        {"/ecsdk/", "server.ImRelay"},
        {"/2013-12-26/", "server.ImRest"},
        // 10 IM chat: pages that chat links point to
        {ImChatPages.PREFIX, "server.ImChatPages"},
        {ImChatPages.APPROVE_PREFIX, "server.ImChatPages"},
        // 13 account PBS
        {"/common/", "server.PbsAccounts"},
        {"/pbs/adapter/", "server.PbsAccounts"},
        {"/netDisk/", "server.PbsAccounts"},
        {"/redPacket/", "server.PbsAccounts"},
        // 14 red packets
        {"/rp/", "server.RedPacketHandler"},
        // 15 calendar rcgl.net.Api
        {"/ZEMMV2Api/api/MeetNotice/", "server.CalendarHandler"},
    };

    private static StubServer running;

    private final HttpServer http;

    private StubServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the server once per JVM on a free port of 127.0.0.1 and returns it. */
    public static synchronized StubServer start() throws IOException {
        if (running != null) return running;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String[] h : HANDLERS) {
            try {
                http.createContext(h[0], (HttpHandler) Class.forName(h[1]).newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IOException("handler " + h[1], e);
            }
        }
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        running = new StubServer(http);
        return running;
    }

    /** The base address, such as http://127.0.0.1:41234 */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The port of the server started in this JVM (0 when none). */
    public static synchronized int runningPort() {
        return running == null ? 0 : running.port();
    }

    /** Runs the server alone until it is killed; prints its base address. */
    public static void main(String[] args) throws Exception {
        System.out.println(start().baseUrl());
        Thread.currentThread().join();
    }

    /** Reads a data file of stubs/server/data/. */
    public static String data(String name) throws IOException {
        File f = new File(System.getProperty("stub.data", "stubs/server/data"), name);
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    public static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange ex, int code, String contentType, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        }
        ex.close();
    }
}
