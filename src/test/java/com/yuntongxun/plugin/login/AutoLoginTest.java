package com.yuntongxun.plugin.login;

import android.content.Intent;
import android.net.Uri;

import com.yuntongxun.plugin.common.common.dialog.RXProgressDialog;
import com.yuntongxun.plugin.login.account.AutoLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.galnevan.ydpt.home.MPApplication;

import static com.yuntongxun.plugin.login.LoginFlow.next;
import static com.yuntongxun.plugin.login.LoginFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Another app asks for a login (action com.yuntongxun.rongxin.ACTION_OAUTH). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class AutoLoginTest {

    @Before
    public void server() throws Exception {
        LoginFlow.start();
    }

    private AutoLoginActivity ask(String query) {
        Intent intent = new Intent("com.yuntongxun.rongxin.ACTION_OAUTH", Uri.parse("rongxin://oauth?" + query));
        return Robolectric.buildActivity(AutoLoginActivity.class, intent).setup().get();
    }

    @Test
    public void rightCredentialsLogIn() throws Exception {
        AutoLoginActivity a = ask("userName=13800000001&password=abc123&packageName=com.example.oa");
        final Intent[] home = new Intent[1];
        waitFor("home", () -> (home[0] = next(a)) != null);
        assertEquals("cn.com.galnevan.ydpt.home.action.HomeReactAction", home[0].getComponent().getClassName());
    }

    @Test
    public void wrongPasswordOrMissingCallerIsRefused() throws Exception {
        AutoLoginActivity a = ask("userName=13800000001&password=nope&packageName=com.example.oa");
        waitFor("refusal", () -> "用户名或者密码不正确!".equals(LoginFlow.dialogMessage()));
        assertNull(next(a));
        ask("userName=13800000001&password=abc123");
        assertEquals("来源错误", LoginFlow.dialogMessage());
    }

    @Test
    public void refusalTakesTheProgressDown() throws Exception {
        ask("userName=13800000001&password=nope&packageName=com.example.oa");
        waitFor("refusal", () -> "用户名或者密码不正确!".equals(LoginFlow.dialogMessage()));
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof RXProgressDialog && d.isShowing());
        }
    }
}
