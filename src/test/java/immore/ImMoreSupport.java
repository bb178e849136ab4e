package immore;

import android.app.Application;

import com.yuntongxun.ecsdk.ECDevice;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import cn.com.galnevan.ydpt.home.HomeTestSupport;
import cn.com.galnevan.ydpt.home.im.IMProxyPlugin;
import server.StubServer;

/**
 * What the IM groups, history and media tests share: the stand-in server, the platform home
 * started and logged in to the hall and to IM as the host does, and other accounts acting on the
 * IM relay directly, as other phones would.
 */
final class ImMoreSupport {

    static final String BASE;

    static {
        try {
            BASE = StubServer.start().baseUrl();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("ecsdk.url", BASE);
        HomeTestSupport.startServer();
    }

    private ImMoreSupport() {
    }

    /** Starts the home, logs in to the hall as zhangsan (user 1001) and to IM as zsy1001. */
    static void startHomeAndLogin() throws Exception {
        HomeTestSupport.startHome();
        HomeTestSupport.login(HomeTestSupport.ACCOUNT, HomeTestSupport.PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        IMProxyPlugin.getInstance(app).initSdk();
        IMProxyPlugin.getInstance(app).forceLogin("1001", "Zhang San");
        waitFor(() -> ECDevice.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
    }

    /** Posts one operation to the IM relay as the given account. */
    static JSONObject relay(String op, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/ecsdk/" + op).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        HomeTestSupport.waitFor(condition);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
