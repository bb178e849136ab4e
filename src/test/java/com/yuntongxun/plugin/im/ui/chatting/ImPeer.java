package com.yuntongxun.plugin.im.ui.chatting;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The other person of a chat test: a second IM account that talks to the stand-in server's relay
 * directly, as another phone would. The IM tests of the other packages reach the relay through it too.
 */
public final class ImPeer {

    final String account;
    private final String base;
    private long seen;

    public ImPeer(String base, String account) throws Exception {
        this.base = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        this.account = account;
        post("login", new JSONObject().put("account", account));
    }

    /** Sends a text message to the account or group to. */
    public String sendText(String to, String text, String userData) throws Exception {
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        msg.setBody(new ECTextMessageBody(text));
        msg.setUserData(userData);
        return send(to, msg);
    }

    /** Sends the message as this account; answers its message id. */
    public String send(String to, ECMessage msg) throws Exception {
        String msgId = account + "-" + System.nanoTime();
        msg.setMsgId(msgId);
        msg.setFrom(account);
        msg.setTo(to);
        msg.setSessionId(to);
        msg.setMsgTime(System.currentTimeMillis());
        JSONObject answer = post("send", new JSONObject().put("account", account).put("message", new JSONObject(msg.toString())));
        if (answer.optInt("code") != 200) {
            throw new IllegalStateException("send failed: " + answer);
        }
        return msgId;
    }

    /** The events the relay holds for this account that it has not seen yet. */
    JSONArray poll() throws Exception {
        JSONObject answer = post("poll", new JSONObject().put("account", account).put("after", seen).put("wait", false));
        JSONArray events = answer.optJSONArray("events");
        if (events == null) {
            return new JSONArray();
        }
        for (int i = 0; i < events.length(); i++) {
            seen = Math.max(seen, events.getJSONObject(i).getLong("seq"));
        }
        return events;
    }

    JSONObject post(String op, JSONObject body) throws Exception {
        return post(base, op, body);
    }

    /** Posts one operation to the relay at base; answers the relay's answer, an error's too. */
    public static JSONObject post(String base, String op, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/ecsdk/" + op).openConnection();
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
        } finally {
            c.disconnect();
        }
    }

    /** Puts a file on the relay, as the sending phone does before it sends a media message; answers its address. */
    String upload(String name, byte[] data) throws Exception {
        return upload(base, name, data);
    }

    /** Puts a file on the relay at base; answers its address. */
    public static String upload(String base, String name, byte[] data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/ecsdk/upload?name="
                + java.net.URLEncoder.encode(name, "UTF-8")).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream os = c.getOutputStream()) {
            os.write(data);
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).getString("url");
        } finally {
            c.disconnect();
        }
    }
}
