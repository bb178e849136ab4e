/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): the connection to the IM relay of the stand-in server
 * (stubs/server/ImRelay). Requests are JSON posts to <base>/ecsdk/<op>; the answers carry "code",
 * 200 for success. Work runs on one worker thread and results come back on the main thread. */
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class EcRelay {

    /** Error code of a request the server could not be reached for. */
    static final int NETWORK_ERROR = 171501;
    /** Error code of a device whose account logged in on another device. */
    static final int KICKED_OFF = 175004;
    /** This device, as the relay tells the devices of one account apart. */
    static final String DEVICE = java.util.UUID.randomUUID().toString();

    interface Result {
        void done(ECError error, JSONObject answer);
    }

    /** Runs r on the main thread (a handler of the current main looper). */
    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ecsdk-worker");
        t.setDaemon(true);
        return t;
    });

    /** The server address: the one initServer was given, else the setting ecsdk.url. */
    static volatile String baseUrl;

    static String base() {
        String b = baseUrl != null ? baseUrl : System.getProperty("ecsdk.url");
        if (b == null) return null;
        return b.endsWith("/") ? b.substring(0, b.length() - 1) : b;
    }

    static void run(Runnable r) {
        WORKER.execute(r);
    }

    /** Posts body to op on the worker thread and hands the answer to result on the main thread, unless the SDK was released since. */
    static void call(String op, JSONObject body, Result result) {
        final int released = ECDevice.released;
        WORKER.execute(() -> {
            JSONObject answer;
            ECError error;
            try {
                answer = post(op, body);
                error = new ECError(answer.optInt("code", NETWORK_ERROR), answer.optString("msg", ""));
            } catch (IOException | JSONException e) {
                answer = new JSONObject();
                error = new ECError(NETWORK_ERROR, String.valueOf(e.getMessage()));
            }
            final JSONObject a = answer;
            final ECError err = error;
            if (result != null) onMain(() -> {
                if (released == ECDevice.released) result.done(err, a);
            });
        });
    }

    /** Posts body to op on the calling thread. */
    static JSONObject post(String op, JSONObject body) throws IOException, JSONException {
        String b = base();
        if (b == null) throw new IOException("no IM server address (ECDevice.initServer or ecsdk.url)");
        HttpURLConnection c = (HttpURLConnection) new URL(b + "/ecsdk/" + op).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(15000);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
    }

    /** Uploads a local file and returns the address it can be fetched from. */
    static String upload(File file) throws IOException, JSONException {
        String b = base();
        if (b == null) throw new IOException("no IM server address");
        HttpURLConnection c = (HttpURLConnection) new URL(b + "/ecsdk/upload?name="
                + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream os = c.getOutputStream(); InputStream in = new FileInputStream(file)) {
            copy(in, os);
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)).getString("url");
        } finally {
            c.disconnect();
        }
    }

    /** Fetches url into file. */
    static void download(String url, File file) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
        } finally {
            c.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) copy(in, out);
        return out.toByteArray();
    }

    static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private EcRelay() {
    }
}
