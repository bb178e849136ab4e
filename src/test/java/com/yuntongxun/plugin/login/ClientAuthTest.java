package com.yuntongxun.plugin.login;

import com.alibaba.fastjson.JSONObject;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.plugin.login.common.LoginCheckUtils;
import com.yuntongxun.plugin.login.net.UserRequestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.com.galnevan.ydpt.home.MPApplication;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.yuntongxun.plugin.login.LoginFlow.waitFor;
import static org.junit.Assert.assertEquals;

/** The IM log-in's client authentication; its reply names the IM servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class ClientAuthTest {

    private static JSONObject auth(String user, String clientPassword) throws Exception {
        final JSONObject[] reply = new JSONObject[1];
        UserRequestUtils.doClientAuth(user, clientPassword, LoginCheckUtils.PurposeType.AccountLoginType, "5.2.8.3", "", new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                reply[0] = response.body().getJSONObject("Response");
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                reply[0] = new JSONObject();
            }
        });
        waitFor("reply", () -> reply[0] != null);
        return reply[0];
    }

    private static List<String> list(JSONObject body, String key) {
        return new ArrayList<>(body.getJSONArray(key).toJavaList(String.class));
    }

    @Test
    public void theReplyGivesTheImAccountAndServers() throws Exception {
        LoginFlow.start();
        System.clearProperty("ecsdk.url");
        JSONObject r = auth("13800000001", "YOUR_CLIENT_AUTH_PASSWORD");
        assertEquals("000000", r.getJSONObject("head").getString("statusCode"));
        JSONObject body = r.getJSONObject("body");
        assertEquals("zsy13800000001", body.getString("account"));
        UserRequestUtils.initURLConfig(list(body, "connector"), list(body, "lvs"), list(body, "fileserver"));
        ECDevice.initial(RuntimeEnvironment.getApplication(), null);
        ECInitParams p = ECInitParams.createParams();
        p.setUserid(body.getString("account"));
        p.setAppKey(body.getString("appid"));
        p.setToken(body.getString("apptoken"));
        ECDevice.login(p);
        waitFor("IM connection", () -> ECDevice.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
        ECDevice.logout(ECDevice.NotifyMode.NOT_NOTIFY, null);
    }

    @Test
    public void aWrongClientPasswordOrUnknownUserIsRefused() throws Exception {
        LoginFlow.start();
        assertEquals("900351", auth("13800000001", "guess").getJSONObject("head").getString("statusCode"));
        assertEquals("900350", auth("19900000000", "YOUR_CLIENT_AUTH_PASSWORD").getJSONObject("head").getString("statusCode"));
    }
}
