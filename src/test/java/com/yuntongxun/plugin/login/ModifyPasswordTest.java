package com.yuntongxun.plugin.login;

import android.content.Intent;

import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.R;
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

import cn.com.galnevan.ydpt.home.MPApplication;

import static com.yuntongxun.plugin.login.LoginFlow.click;
import static com.yuntongxun.plugin.login.LoginFlow.toast;
import static com.yuntongxun.plugin.login.LoginFlow.type;
import static com.yuntongxun.plugin.login.LoginFlow.waitFor;
import static org.junit.Assert.assertEquals;

/** Job 6: change the password, voluntarily or when the login forces it. */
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
}
