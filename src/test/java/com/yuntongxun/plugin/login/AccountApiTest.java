package com.yuntongxun.plugin.login;

import com.google.gson.Gson;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.login.common.LoginCheckUtils;
import com.yuntongxun.plugin.login.net.UserRequestUtils;
import com.yuntongxun.plugin.login.net.model.VersionInfo;
import com.yuntongxun.plugin.login.net.model.VoipUserInfoList;
import com.yuntongxun.plugin.login.presenter.LoginPresenter;
import com.yuntongxun.plugin.okhttp.SimpleCallBack;
import com.yuntongxun.plugin.okhttp.pbsbase.ResponseHead;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import cn.com.galnevan.ydpt.home.MPApplication;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.yuntongxun.plugin.login.LoginFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account API calls: update check, feedback, user info, face registration, app info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class AccountApiTest {

    /** Collects the head and body of one reply. */
    private static final class Result<T> extends SimpleCallBack<T> {
        volatile ResponseHead head;
        volatile T body;
        volatile boolean done;

        @Override
        public void onGetResult(ResponseHead responseHead, T responseBody) {
            head = responseHead;
            body = responseBody;
            done = true;
        }

        Result<T> await() throws InterruptedException {
            waitFor("reply", () -> done);
            return this;
        }
    }

    @Before
    public void server() throws Exception {
        LoginFlow.start();
    }

    @Test
    public void accountCallsAnswerFromTheServer() throws Exception {
        Result<VersionInfo> version = new Result<>();
        UserRequestUtils.checkUpdate("app", "android", "5.2.0", version);
        assertEquals("5.3.0", version.await().body.getVersion());
        assertEquals("1", version.body.getTag());

        new LoginPresenter().login("", null, false, LoginCheckUtils.PurposeType.LoginType, "13800000001", "abc123", "", "");
        waitFor("login", () -> "zsy13800000001".equals(AppMgr.getUserId()));
        Result<Object> empty = new Result<>();
        UserRequestUtils.feedBack(" ", empty);
        assertEquals("900500", empty.await().head.getStatusCode());
        Result<Object> feedback = new Result<>();
        UserRequestUtils.feedBack("发送失败后无法重试", feedback);
        assertEquals("000000", feedback.await().head.getStatusCode());

        Result<Map<String, Object>> face = new Result<>();
        UserRequestUtils.regFace("13800000001", "", (Callback) face);
        assertEquals("900500", face.await().head.getStatusCode());
        Result<Map<String, Object>> reg = new Result<>();
        UserRequestUtils.regFace("13800000001", "ZmFjZQ==", (Callback) reg);
        assertEquals("000000", reg.await().head.getStatusCode());
        Result<Map<String, Object>> check = new Result<>();
        UserRequestUtils.checkRegFace("13800000001", (Callback) check);
        assertEquals("1", String.valueOf(check.await().body.get("isReg")));

        Result<VoipUserInfoList> info = new Result<>();
        UserRequestUtils.loadUserInfo("13800000002", info);
        assertEquals("zsy13800000002", info.await().body.getVoipinfo().get(0).getAccount());
    }

    @Test
    public void appInfoNeedsThePlatformsSignature() throws Exception {
        final Object[] reply = new Object[2];
        Callback<Object> cb = new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                reply[0] = response.body();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                reply[0] = t;
            }
        };
        UserRequestUtils.getAppInfo("pf01", "k-pf01-7f3a", "app01", cb);
        waitFor("reply", () -> reply[0] != null);
        assertTrue(new Gson().toJson(reply[0]), new Gson().toJson(reply[0]).contains("移动办公"));
        reply[0] = null;
        UserRequestUtils.getAppInfo("pf01", "wrong-key", "app01", cb);
        waitFor("reply", () -> reply[0] != null);
        assertTrue(new Gson().toJson(reply[0]), new Gson().toJson(reply[0]).contains("900501"));
    }
}
