package com.yuntongxun.plugin.login;

import android.content.Intent;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.login.account.pro.PasswordInputActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.galnevan.ydpt.home.MPApplication;
import server.PbsAccounts;

import static com.yuntongxun.plugin.login.LoginFlow.click;
import static com.yuntongxun.plugin.login.LoginFlow.next;
import static com.yuntongxun.plugin.login.LoginFlow.toast;
import static com.yuntongxun.plugin.login.LoginFlow.type;
import static com.yuntongxun.plugin.login.LoginFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password login for a known account (PasswordInputActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class PasswordInputTest {

    @Before
    public void server() throws Exception {
        LoginFlow.start();
    }

    private PasswordInputActivity open(int type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordInputActivity.class)
                .putExtra("account", "13800000001").putExtra("type", type).putExtra("title", "密码登录");
        String shown = PbsAccounts.lastCaptcha();
        PasswordInputActivity a = Robolectric.buildActivity(PasswordInputActivity.class, intent).setup().get();
        waitFor("captcha", () -> PbsAccounts.lastCaptcha() != shown);
        type(a, R.id.password, "abc123");
        type(a, R.id.verifyCodeEt, PbsAccounts.lastCaptcha());
        click(a, R.id.sign_in_button);
        return a;
    }

    @Test
    public void loginOpensTheHomeAndAsksForTheContacts() throws Exception {
        PasswordInputActivity a = open(1);
        final Intent[] home = new Intent[1];
        waitFor("home", () -> (home[0] = next(a)) != null);
        assertEquals("cn.com.galnevan.ydpt.home.action.HomeReactAction", home[0].getComponent().getClassName());
        boolean download = false;
        for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            download |= "com.yuntongxun.action.intent.downloadenterprise".equals(b.getAction());
        }
        assertTrue(download);
    }

    @Test
    public void identityCheckOnlyConfirms() throws Exception {
        PasswordInputActivity a = open(5);
        waitFor("confirmation", () -> "人脸解锁成功".equals(toast()));
        assertTrue(a.isFinishing());
    }
}
