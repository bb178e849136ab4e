package com.yuntongxun.plugin.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.login.account.pro.PasswordInputActivity;
import com.yuntongxun.plugin.login.common.LoginCheckUtils;
import com.yuntongxun.plugin.login.pcenter.SettingModifyOrSetPwdActivity;
import com.yuntongxun.plugin.login.presenter.LoginPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.com.galnevan.ydpt.home.MPApplication;
import server.PbsAccounts;

import static com.yuntongxun.plugin.login.LoginFlow.click;
import static com.yuntongxun.plugin.login.LoginFlow.toast;
import static com.yuntongxun.plugin.login.LoginFlow.type;
import static com.yuntongxun.plugin.login.LoginFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Change the password, voluntarily or when the login forces it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class ModifyPasswordTest {

    @Before
    public void server() throws Exception {
        LoginFlow.start();
    }

    private static void signIn(String account) throws Exception {
        new LoginPresenter().login("", null, false, LoginCheckUtils.PurposeType.LoginType, account, "abc123", "", "");
        waitFor("login", () -> ("zsy" + account).equals(AppMgr.getUserId()));
    }

    @Test
    public void theOldPasswordIsCheckedAndTheNewOneWorks() throws Exception {
        signIn("13800000005");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingModifyOrSetPwdActivity.class)
                .putExtra("flag", "modify_password").putExtra("type", 1);
        SettingModifyOrSetPwdActivity screen = Robolectric.buildActivity(SettingModifyOrSetPwdActivity.class, i).setup().get();
        type(screen, R.id.old_pwd, "abc999");
        type(screen, R.id.new_pwd, "new789");
        type(screen, R.id.confirm_pwd, "new789");
        click(screen, R.id.modifypwd_button);
        waitFor("refusal", () -> "原密码错误[900351]".equals(toast()));
        type(screen, R.id.old_pwd, "abc123");
        click(screen, R.id.modifypwd_button);
        waitFor("change", () -> "密码修改成功".equals(toast()));
        assertEquals("000000", LoginFlow.login("13800000005", "new789"));
    }

    @Test
    public void aForcedChangeIsProvedWithAnSmsCode() throws Exception {
        // the forced change's SMS-code field shows with unified certification
        RXConfig.USER_UNIFIED_CERTIFICATION = true;
        try {
            // the login of an account whose password must change opens the change screen
            Intent login = new Intent(RuntimeEnvironment.getApplication(), PasswordInputActivity.class)
                    .putExtra("account", "13800000006").putExtra("type", 1);
            String before = PbsAccounts.lastCaptcha();
            PasswordInputActivity input = Robolectric.buildActivity(PasswordInputActivity.class, login).setup().get();
            waitFor("captcha", () -> PbsAccounts.lastCaptcha() != before);
            type(input, R.id.password, "abc123");
            type(input, R.id.verifyCodeEt, PbsAccounts.lastCaptcha());
            click(input, R.id.sign_in_button);
            final Intent[] change = new Intent[1];
            waitFor("change screen", () -> (change[0] = LoginFlow.next(input)) != null);
            assertEquals("force_modify_password", change[0].getStringExtra("flag"));
            Intent i = change[0];
            SettingModifyOrSetPwdActivity screen = Robolectric.buildActivity(SettingModifyOrSetPwdActivity.class, i).setup().get();
            String shown = PbsAccounts.lastCaptcha();
            click(screen, R.id.re_send_sms);
            waitFor("captcha", () -> PbsAccounts.lastCaptcha() != shown && ShadowDialog.getLatestDialog() instanceof RXAlertDialog);
            RXAlertDialog dialog = (RXAlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.verifyCodeEt)).setText(PbsAccounts.lastCaptcha());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("SMS", () -> PbsAccounts.smsInbox("13800000006") != null);
            type(screen, R.id.new_pwd, "new321");
            type(screen, R.id.confirm_pwd, "new321");
            type(screen, R.id.confirm_sms, PbsAccounts.smsInbox("13800000006"));
            click(screen, R.id.modifypwd_button);
            final Intent[] next = new Intent[1];
            waitFor("password login", () -> (next[0] = LoginFlow.next(screen)) != null);
            assertEquals(PasswordInputActivity.class.getName(), next[0].getComponent().getClassName());
            assertEquals(1, next[0].getIntExtra("type", 0));
            assertEquals("000000", LoginFlow.login("13800000006", "new321"));
        } finally {
            RXConfig.USER_UNIFIED_CERTIFICATION = false;
        }
    }
}
