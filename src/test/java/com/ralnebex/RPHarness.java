package com.ralnebex;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.callback.RPTokenCallback;
import com.ralnebex.redpacketsdk.model.impl.PayInfoModelImpl;
import com.yuntongxun.plugin.im.ui.chatting.RedPacketChats;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.HomeTestSupport;
import server.StubServer;
import start.CalendarLogin;

/**
 * The red packets as the platform home sets them up (its IM plug-in calls RedPacketUtil.init, whose
 * sign requests RedPacketUtil.requestSign answers for the signed-in account), the account signed in
 * through the hall; and a wallet of another phone.
 */
final class RPHarness {
    static final String ZHANG = "zsy1001";
    static final String LI = "zsy1002";
    static final String WANG = "zsy1003";

    static String lastError;

    static {
        try {
            String base = StubServer.start().baseUrl();
            System.setProperty("rx.redpacket.url", base + "/rp");
            System.setProperty("rx.pbs.url", base + "/");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private RPHarness() {
    }

    static String baseUrl() {
        return System.getProperty("rx.redpacket.url");
    }

    /**
     * Signs the account's hall user in on the home, which signs in to IM (zsy1001 is hall user 1001)
     * and has set the red packets up; then gets the account's token through the host's sign.
     */
    static void signIn(String account) throws Exception {
        if (MPApplication.getApplication().getHomeReactAction() == null) HomeTestSupport.startHome();
        String[] hall = account.equals(ZHANG) ? new String[]{"zhangsan", "Zs#2026pass"}
                : account.equals(LI) ? new String[]{"lisi", "Ls@2026pass"} : new String[]{"wangwu", "Ww!2026pass"};
        RedPacketChats.signIn(hall[0], hall[1], account);
        lastError = null;
        RedPacket.getInstance().initRPToken(token(account), new RPTokenCallback() {
            @Override
            public void onTokenSuccess() {
            }

            @Override
            public void onSettingSuccess() {
            }

            @Override
            public void onError(String code, String message) {
                lastError = code + " " + message;
            }
        });
        CalendarLogin.settle();
    }

    static TokenData token(String account) {
        TokenData tokenData = new TokenData();
        tokenData.appUserId = account;
        return tokenData;
    }

    /** The signed-in wallet's change balance, in yuan. */
    static double balance() throws InterruptedException {
        final double[] out = {-1};
        new PayInfoModelImpl(RuntimeEnvironment.getApplication(), new RPValueCallback<PayInfo>() {
            @Override
            public void onSuccess(PayInfo value) {
                out[0] = value.balance;
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                lastError = errorCode + " " + errorMsg;
            }
        }).requestPayInfo();
        CalendarLogin.settle();
        return out[0];
    }

    /** Another phone's wallet pays a packet (its host signs, its SDK sends); answers the packet id. */
    static String peerPays(String from, String pwd, JSONObject packet) throws Exception {
        String token = peerToken(from);
        String id = new JSONObject(call("api/hongbao/id", new JSONObject(), token)).getJSONObject("data").getString("id");
        JSONObject answer = new JSONObject(call("api/hongbao/send", packet.put("redPacketId", id).put("payPwd", pwd), token));
        if (!"0000".equals(answer.getString("code"))) throw new IllegalStateException(answer.toString());
        return id;
    }

    /** Another phone's wallet grabs its share of the packet; answers the server's code. */
    static String peerGrabs(String account, String id) throws Exception {
        return new JSONObject(call("api/hongbao/receive", new JSONObject().put("id", id), peerToken(account))).getString("code");
    }

    /** Another phone's wallet balance, in yuan. */
    static double peerBalance(String account) throws Exception {
        return new JSONObject(call("api/wallet/payinfo", new JSONObject(), peerToken(account))).getJSONObject("data").getDouble("balance");
    }

    private static String peerToken(String account) throws Exception {
        JSONObject sign = new JSONObject(call("api/sign?duid=" + account, null, null)).getJSONObject("data");
        JSONObject auth = new JSONObject().put("authPartner", sign.getString("partner")).put("appUserId", account)
                .put("timestamp", sign.getString("timestamp")).put("authSign", sign.getString("sign"));
        return new JSONObject(call("api/auth/token", auth, null)).getJSONObject("data").getString("token");
    }

    private static String call(String path, JSONObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + "/" + path).openConnection();
        if (token != null) c.setRequestProperty("x-auth-token", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return read(c);
    }

    static String get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
