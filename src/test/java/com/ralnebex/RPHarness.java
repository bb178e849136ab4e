package com.ralnebex;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPRefreshSignListener;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.callback.RPTokenCallback;
import com.ralnebex.redpacketsdk.model.impl.PayInfoModelImpl;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StubServer;
import start.CalendarLogin;

/**
 * The host's part of the red packets, as the IM plug-in's RedPacketUtil does it: initialise the SDK,
 * point it at the stand-in server and answer its sign requests for the signed-in account.
 */
final class RPHarness {
    static final String ZHANG = "13800000001";
    static final String LI = "13800000002";
    static final String WANG = "13800000003";

    static String user;
    static String lastError;

    private RPHarness() {
    }

    static String baseUrl() throws Exception {
        return StubServer.start().baseUrl() + "/rp";
    }

    /** Initialises the SDK (RedPacketUtil.init) and gets a token for the user. */
    static void signIn(String account) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RedPacket.getInstance().initContext(context, "AUTH_METHOD_SIGN");
        RedPacket.getInstance().initBaseUrl(baseUrl());
        RedPacket.getInstance().setRefreshSignListener(new RPRefreshSignListener() {
            @Override
            public void onRefreshSign(RPValueCallback<TokenData> callback) {
                try {
                    JSONObject sign = new JSONObject(get(baseUrl() + "/api/sign?duid=" + user)).getJSONObject("data");
                    TokenData tokenData = new TokenData();
                    tokenData.authPartner = sign.getString("partner");
                    tokenData.appUserId = sign.getString("user_id");
                    tokenData.timestamp = sign.getString("timestamp");
                    tokenData.authSign = sign.getString("sign");
                    callback.onSuccess(tokenData);
                } catch (Exception e) {
                    callback.onError("", e.toString());
                }
            }
        });
        user = account;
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

    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
