package com.yuntongxun.plugin.login;

import android.app.AlertDialog;
import android.content.Intent;

import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.login.account.LoginActivity;
import com.yuntongxun.plugin.login.pcenter.SettingModifyOrSetPwdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.galnevan.ydpt.home.MPApplication;
import server.PbsAccounts;

import static com.yuntongxun.plugin.login.LoginFlow.click;
import static com.yuntongxun.plugin.login.LoginFlow.next;
import static com.yuntongxun.plugin.login.LoginFlow.toast;
import static com.yuntongxun.plugin.login.LoginFlow.type;
import static com.yuntongxun.plugin.login.LoginFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log in with account, password and the captcha picture (LoginActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class LoginTest {

    private LoginActivity screen;

    @Before
    public void open() throws Exception {
        LoginFlow.start();
        String shown = PbsAccounts.lastCaptcha();
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("captcha", () -> PbsAccounts.lastCaptcha() != shown);
    }

    private void signIn(String account, String password, String captcha) throws Exception {
        ShadowToast.reset();
        type(screen, R.id.mobile, account);
        type(screen, R.id.password, password);
        type(screen, R.id.verifyCodeEt, captcha);
        click(screen, R.id.sign_in_button);
    }

    @Test
    public void rightPasswordAndCaptchaOpenTheHome() throws Exception {
        signIn("13800000001", "abc123", PbsAccounts.lastCaptcha());
        final Intent[] home = new Intent[1];
        waitFor("home", () -> (home[0] = next(screen)) != null);
        assertEquals("cn.com.galnevan.ydpt.home.action.HomeReactAction", home[0].getComponent().getClassName());
        assertEquals(1, home[0].getIntExtra("launcher_from", 0));
        assertEquals("zsy13800000001", AppMgr.getUserId());
        assertEquals("13800000001", AppMgr.getHistoryAccount());
        assertEquals(RXConfig.BASE_URL.replace("http://", "").replace("/", ""), RXConfig.REST_HOST);
    }

    @Test
    public void wrongPasswordOrCaptchaShowsTheServersMessage() throws Exception {
        signIn("13800000001", "abc999", PbsAccounts.lastCaptcha());
        waitFor("refusal", () -> "用户名或密码错误".equals(toast()));
        String fresh = PbsAccounts.lastCaptcha();
        signIn("13800000001", "abc123", fresh.equals("0000") ? "1111" : "0000");
        waitFor("refusal", () -> "图形验证码错误".equals(toast()));
        assertNull(next(screen));
    }

    @Test
    public void anAccountOfTwoEnterprisesChoosesOneAndLogsIn() throws Exception {
        signIn("13800000002", "abc123", PbsAccounts.lastCaptcha());
        waitFor("chooser", () -> "账号属于多个企业，请选择".equals(toast()));
        // the chooser lists the enterprises in the server's order; the second is picked
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("星河物流", shadowOf(chooser).getItems()[1].toString());
        shadowOf(chooser).clickOnItem(1);
        final Intent[] home = new Intent[1];
        waitFor("home", () -> (home[0] = next(screen)) != null);
        assertEquals("cn.com.galnevan.ydpt.home.action.HomeReactAction", home[0].getComponent().getClassName());
        assertEquals("zsy13800000002", AppMgr.getUserId());
    }

    @Test
    public void aForcedChangeOpensThePasswordScreenInstead() throws Exception {
        signIn("13800000003", "abc123", PbsAccounts.lastCaptcha());
        final Intent[] nextScreen = new Intent[1];
        waitFor("next screen", () -> (nextScreen[0] = next(screen)) != null);
        assertEquals(SettingModifyOrSetPwdActivity.class.getName(), nextScreen[0].getComponent().getClassName());
        assertEquals("modify_password", nextScreen[0].getStringExtra("flag"));
    }
}
