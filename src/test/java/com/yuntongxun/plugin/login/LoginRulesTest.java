package com.yuntongxun.plugin.login;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yuntongxun.plugin.common.common.utils.MD5Util;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfo;
import com.yuntongxun.plugin.login.common.LoginCheckUtils;
import com.yuntongxun.plugin.login.model.LoginModel;
import com.yuntongxun.plugin.login.net.model.ClientAuth;
import com.yuntongxun.plugin.login.net.model.ClientAuthMult;
import com.yuntongxun.plugin.login.net.model.UpdatePwd;
import com.yuntongxun.plugin.login.viewinterface.ILoginBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.com.galnevan.ydpt.home.MPApplication;

import static com.yuntongxun.plugin.login.LoginFlow.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the account screens rest on: input checks, the password forms sent, the reply codes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class LoginRulesTest {

    @Test
    public void inputChecksAnswerTrueWhenTheyRefuse() throws Exception {
        LoginFlow.start();
        assertTrue(LoginCheckUtils.checkAcount(""));
        assertEquals("请输入手机号", toast());
        assertTrue(LoginCheckUtils.checkAcount("23800000001"));
        assertEquals("手机号格式不正确", toast());
        assertFalse(LoginCheckUtils.checkAcount(false, "zhangsan"));
        assertTrue(LoginCheckUtils.checkAcountNdPsw(false, "zhangsan", ""));
        assertEquals("请输入密码", toast());
        assertFalse(LoginCheckUtils.checkPsw("abc"));
        assertTrue(LoginCheckUtils.checkPsw("abc", true));
        assertEquals("密码长度应为6到20位", toast());
        assertEquals("5", LoginCheckUtils.PurposeType.PwdRetrieval.value());
    }

    @Test
    public void passwordsTravelAsMd5ExceptAnSmsCode() {
        Gson gson = new Gson();
        JsonObject login = gson.toJsonTree(new ClientAuth("", "13800000001", "1", "k", "1234", "abc123", null, "0.8.1", "x", "0")).getAsJsonObject();
        assertEquals(MD5Util.md5("abc123"), login.get("userpasswd").getAsString());
        JsonObject bySms = gson.toJsonTree(new UpdatePwd("", "13800000001", "0", "654321", "new456", "")).getAsJsonObject();
        assertEquals("654321", bySms.get("auth").getAsString());
        assertEquals(MD5Util.md5("new456"), bySms.get("new_pwd").getAsString());
        JsonObject byOld = gson.toJsonTree(new UpdatePwd("", "13800000001", "1", "abc123", "new456", "")).getAsJsonObject();
        assertEquals(MD5Util.md5("abc123"), byOld.get("auth").getAsString());
    }

    /** Records what the model told the screen. */
    private static final class Screen implements ILoginBase {
        final List<String> calls = new ArrayList<>();
        RXClientInfo info;
        List<ClientAuthMult> enterprises;

        @Override
        public void onLoginSuccess(RXClientInfo clientInfo) {
            calls.add("success");
            info = clientInfo;
        }

        @Override
        public void onLoginFailed(String errorCode, String errorDescribe) {
            calls.add("failed " + errorCode + " " + errorDescribe);
        }

        @Override
        public void onLoginMultiEnterprise(List<ClientAuthMult> clientAuthMult) {
            calls.add("choose");
            enterprises = clientAuthMult;
        }
    }

    private static String reply(String code, String msg, String body) {
        return "{\"Response\":{\"head\":{\"statusCode\":\"" + code + "\",\"statusMsg\":\"" + msg + "\"},\"body\":" + body + "}}";
    }

    @Test
    public void replyCodesDecideWhatTheScreenHears() throws Exception {
        LoginFlow.start();
        LoginModel model = new LoginModel();
        Screen s = new Screen();
        model.handerClientAuthResult("13800000001", reply("900351", "用户名或密码错误", "{}"), s, LoginCheckUtils.PurposeType.LoginType);
        model.handerClientAuthResult("13800000002", reply("900369", "请选择", "{\"compInfoList\":[{\"compId\":\"c1\",\"compName\":\"甲\"}]}"), s, LoginCheckUtils.PurposeType.LoginType);
        model.handerClientAuthResult("13800000001", reply("000000", "成功", "{\"account\":\"zsy1\"}"), s, LoginCheckUtils.PurposeType.PwdRetrieval);
        assertEquals("[failed 900351 用户名或密码错误, choose, success]", s.calls.toString());
        assertEquals("甲", s.enterprises.get(0).getCompName());
        // a password check only confirms: nothing is stored
        assertNull(s.info);
    }
}
