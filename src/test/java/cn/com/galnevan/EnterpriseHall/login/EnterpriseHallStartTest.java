package cn.com.galnevan.EnterpriseHall.login;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.PswdLogin;
import cn.com.galnevan.EnterpriseHall.view.widget.CleanableEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The program starts from its launcher and shows the login form: on a device the back end has not seen,
 * the domain buttons, the account and password fields, "remember password" and the login button.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseHallStartTest {

    @Test
    public void launcherOpensTheLoginForm() throws Exception {
        LoginTestSupport.startServer();
        final PswdLogin login = LoginTestSupport.launch("EH-NEW-START-1");
        LoginTestSupport.waitForText(login, R.id.tv_device_status, "Registered");

        CleanableEditText account = (CleanableEditText) login.findViewById(R.id.et_domain_account);
        CleanableEditText password = (CleanableEditText) login.findViewById(R.id.et_domain_password);
        assertEquals(View.VISIBLE, account.getVisibility());
        assertEquals(View.VISIBLE, password.getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.line_domain).getVisibility());
        assertEquals(View.VISIBLE, ((CheckBox) login.findViewById(R.id.cb__save_password)).getVisibility());
        Button loginButton = (Button) login.findViewById(R.id.btn_sec_login);
        assertEquals(View.VISIBLE, loginButton.getVisibility());
        assertEquals("Secure login", loginButton.getText().toString());
        assertTrue(login.findViewById(R.id.btn_ptr).isShown());
    }
}
