package com.yuntongxun.plugin.login;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.login.account.LoginActivity;
import com.yuntongxun.plugin.login.common.UserManager;
import com.yuntongxun.plugin.login.pcenter.SettingModifyOrSetPwdActivity;
import com.yuntongxun.plugin.login.pcenter.SettingPhoneNumInputActivity;
import com.yuntongxun.plugin.login.pcenter.SettingVerifyCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import cn.com.galnevan.ydpt.home.MPApplication;
import server.PbsAccounts;

import static com.yuntongxun.plugin.login.LoginFlow.click;
import static com.yuntongxun.plugin.login.LoginFlow.next;
import static com.yuntongxun.plugin.login.LoginFlow.toast;
import static com.yuntongxun.plugin.login.LoginFlow.type;
import static com.yuntongxun.plugin.login.LoginFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgotten password: phone and captcha, the SMS code, a new password, back to log in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class ForgotPasswordTest {

    @Test
    public void smsCodeLetsTheUserSetANewPasswordAndAWrongOneIsRefused() throws Exception {
        LoginFlow.start();
        String shown = PbsAccounts.lastCaptcha();
        SettingPhoneNumInputActivity phone = Robolectric.buildActivity(SettingPhoneNumInputActivity.class).setup().get();
        waitFor("captcha", () -> PbsAccounts.lastCaptcha() != shown);
        type(phone, R.id.mobile, "13800000004");
        type(phone, R.id.verifyCodeEt, PbsAccounts.lastCaptcha());
        click(phone, R.id.next_button);
        final Intent[] codeScreen = new Intent[1];
        waitFor("SMS code screen", () -> (codeScreen[0] = next(phone)) != null);
        String sms = PbsAccounts.smsInbox("13800000004");

        SettingVerifyCodeActivity code = Robolectric.buildActivity(SettingVerifyCodeActivity.class, codeScreen[0]).setup().get();
        type(code, R.id.verify_code, sms.equals("000000") ? "111111" : "000000");
        click(code, R.id.ok_button);
        waitFor("refusal", () -> "短信验证失败".equals(toast()));
        assertNull(next(code));
        type(code, R.id.verify_code, sms);
        click(code, R.id.ok_button);
        final Intent[] pwdScreen = new Intent[1];
        waitFor("password screen", () -> (pwdScreen[0] = next(code)) != null);
        assertEquals(SettingModifyOrSetPwdActivity.class.getName(), pwdScreen[0].getComponent().getClassName());

        SettingModifyOrSetPwdActivity pwd = Robolectric.buildActivity(SettingModifyOrSetPwdActivity.class, pwdScreen[0]).setup().get();
        type(pwd, R.id.new_pwd, "new456");
        type(pwd, R.id.confirm_pwd, "new456");
        click(pwd, R.id.modifypwd_button);
        final Intent[] login = new Intent[1];
        waitFor("log in again", () -> (login[0] = next(pwd)) != null);
        assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
        assertEquals("新密码设置成功", toast());
        assertEquals("000000", LoginFlow.login("13800000004", "new456"));
        assertEquals("900351", LoginFlow.login("13800000004", "abc123"));
    }

    @Test
    public void theSmsCodeCanBeAskedForAgainAfterEachCountdown() throws Exception {
        LoginFlow.start();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingVerifyCodeActivity.class)
                .putExtra("flag", UserManager.FIND_PASSWORD).putExtra("mobile", "13800000004");
        SettingVerifyCodeActivity code = Robolectric.buildActivity(SettingVerifyCodeActivity.class, i).setup().get();
        Button remind = (Button) code.findViewById(R.id.remind);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(remind.isEnabled());
        remind.performClick();
        assertFalse(remind.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(remind.isEnabled());
    }
}
