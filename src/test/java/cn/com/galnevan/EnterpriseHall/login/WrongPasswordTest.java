package cn.com.galnevan.EnterpriseHall.login;

import android.app.AlertDialog;
import android.widget.EditText;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.PswdLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A wrong password shows the error with the attempts left; at the maximum (5, from the back end) the
 * device is locked and the screen turns to unlocking. With no password typed the button does not log in.
 */
@RunWith(RobolectricTestRunner.class)
public class WrongPasswordTest {

    private static String waitForDialog(final String part) throws Exception {
        final String[] message = new String[1];
        LoginTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                message[0] = dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
                return message[0] != null && message[0].contains(part);
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message[0];
    }

    @Test
    public void attemptsAreCountedUntilTheDeviceLocks() throws Exception {
        LoginTestSupport.startServer();
        PswdLogin login = LoginTestSupport.launch("EH-PHONE-0006");
        LoginTestSupport.waitForText(login, R.id.tv_user_welcome, "Welcome, Zhang San");
        EditText password = (EditText) login.findViewById(R.id.et_domain_password);
        assertFalse("no password: no login", login.findViewById(R.id.btn_sec_login).isClickable());

        for (int attempt = 1; attempt < 5; attempt++) {
            password.setText("wrong" + attempt);
            login.findViewById(R.id.btn_sec_login).performClick();
            assertEquals("Wrong password for ptr\\zhangsan. " + (5 - attempt) + " attempts left.",
                    waitForDialog("attempts left"));
        }
        password.setText("wrong5");
        login.findViewById(R.id.btn_sec_login).performClick();
        waitForDialog("this device is locked");

        // the back end locked the device: the screen offers the phone unlock, and the right password no longer helps
        LoginTestSupport.waitForText(login, R.id.tv_unlock_device, "Unlock with your phone number");
        assertEquals("Not activated", ((android.widget.TextView) login.findViewById(R.id.tv_device_status)).getText().toString());
    }
}
