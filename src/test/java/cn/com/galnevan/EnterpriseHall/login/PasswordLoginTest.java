package cn.com.galnevan.EnterpriseHall.login;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.PswdLogin;
import cn.com.galnevan.EnterpriseHall.db.AppAuthDao;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Log in with a domain account and password (PTR, "remember password") on a device with no user yet:
 * the account is checked, the user's information read, the secure gateway login made, and Home opens with
 * the login settings written.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    /** Zhang San's account and password typed on a new device, "remember password" as given. */
    private static PswdLogin typeLogin(String serial, boolean savePassword) throws Exception {
        LoginTestSupport.startServer();
        PswdLogin login = LoginTestSupport.launch(serial);
        LoginTestSupport.waitForText(login, R.id.tv_device_status, "Registered");
        ((EditText) login.findViewById(R.id.et_domain_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_domain_password)).setText("Zs#2026pass");
        ((CheckBox) login.findViewById(R.id.cb__save_password)).setChecked(savePassword);
        return login;
    }

    @Test
    public void domainLoginOpensHome() throws Exception {
        PswdLogin login = typeLogin("EH-NEW-LOGIN-1", true);
        assertTrue(login.findViewById(R.id.btn_sec_login).isClickable());
        login.findViewById(R.id.btn_sec_login).performClick();

        LoginTestSupport.waitForStart(login, "cn.com.galnevan.EnterpriseHall.action.Home");
        assertTrue(login.isFinishing());

        Context app = login.getApplicationContext();
        assertEquals("ptr/zhangsan", PreferenceUtils.getString(app, "Account"));
        assertEquals("zhangsan", PreferenceUtils.getString(app, "UserId"));
        assertFalse(PreferenceUtils.getString(app, "AccessToken").isEmpty());
        assertTrue(PreferenceUtils.getBoolean(app, "IsLogin"));
        assertTrue(PreferenceUtils.getBoolean(app, "AutoLogin"));
        assertEquals("Zs#2026pass", PreferenceUtils.getString(app, "Password"));
        assertEquals("NONE", PreferenceUtils.getString(app, "KeyType"));
        // the gateway started the password login's port of the mail app, so it may open
        assertFalse(new AppAuthDao(app).isListenPortNotStarted(0, "cn.com.galnevan.mail"));
    }

    @Test
    public void passwordNotKeptWhenNotToBeSaved() throws Exception {
        // with "remember password" unticked the typed password is not stored
        PswdLogin login = typeLogin("EH-NEW-LOGIN-2", false);
        login.findViewById(R.id.btn_sec_login).performClick();

        LoginTestSupport.waitForStart(login, "cn.com.galnevan.EnterpriseHall.action.Home");
        Context app = login.getApplicationContext();
        assertFalse(PreferenceUtils.getBoolean(app, "AutoLogin"));
        assertEquals("", PreferenceUtils.getString(app, "Password"));
    }
}
