package cn.com.galnevan.EnterpriseHall.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.PswdLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The login screen checks this device's registration when it opens and on "retry", and shows the
 * status lines and the form that fits (password only / not activated: unlock by phone / binding under way
 * / check failed / no answer).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusTest {

    @Before
    public void server() throws Exception {
        LoginTestSupport.startServer();
    }

    private static String text(PswdLogin login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    @Test
    public void registeredDeviceAsksForThePasswordOnly() throws Exception {
        PswdLogin login = LoginTestSupport.launch("EH-PHONE-0001");
        LoginTestSupport.waitForText(login, R.id.tv_user_welcome, "Welcome, Zhang San");
        assertEquals("Registered", text(login, R.id.tv_device_status));
        assertEquals(View.GONE, login.findViewById(R.id.et_domain_account).getVisibility());
        EditText password = (EditText) login.findViewById(R.id.et_domain_password);
        assertEquals(View.VISIBLE, password.getVisibility());
        assertEquals("Password of ptr\\zhangsan", password.getHint().toString());
        assertEquals("No key", text(login, R.id.tv_key_status));
    }

    @Test
    public void keyBoundAndNotActivatedDevices() throws Exception {
        PswdLogin keyDevice = LoginTestSupport.launch("EH-PHONE-0005");
        LoginTestSupport.waitForText(keyDevice, R.id.tv_key_status, "Key bound");

        PswdLogin locked = LoginTestSupport.launch("EH-PHONE-0002");
        LoginTestSupport.waitForText(locked, R.id.tv_unlock_device, "Unlock with your phone number");
        assertEquals("Not activated", text(locked, R.id.tv_device_status));
        assertEquals(View.GONE, locked.findViewById(R.id.et_domain_password).getVisibility());
    }

    @Test
    public void bindingUnderWayAndRejectedRegistration() throws Exception {
        PswdLogin binding = LoginTestSupport.launch("EH-PHONE-0003");
        LoginTestSupport.waitForText(binding, R.id.tv_unlock_device, "Tap to retry");
        assertEquals("A user binding of this device is being approved.", text(binding, R.id.tv_user_welcome));
        // retry asks again; the back end still reports the binding
        binding.findViewById(R.id.tv_unlock_device).performClick();
        LoginTestSupport.waitForText(binding, R.id.tv_user_welcome, "being approved");

        PswdLogin rejected = LoginTestSupport.launch("EH-PHONE-0004");
        LoginTestSupport.waitForText(rejected, R.id.tv_user_welcome, "was not approved");
        assertEquals(View.GONE, rejected.findViewById(R.id.btn_sec_login).getVisibility());
    }

    @Test
    public void noAnswerOffersRetryAndRetryRecovers() throws Exception {
        String base = System.getProperty("eh.api.url");
        System.setProperty("eh.api.url", "http://127.0.0.1:9/ZEMMInterfaceExt/api/");
        PswdLogin login = LoginTestSupport.launch("EH-PHONE-0001");
        LoginTestSupport.waitForText(login, R.id.tv_user_welcome, "Could not check");
        assertEquals("Tap to retry", text(login, R.id.tv_unlock_device));

        System.setProperty("eh.api.url", base);
        login.findViewById(R.id.tv_unlock_device).performClick();
        LoginTestSupport.waitForText(login, R.id.tv_device_status, "Registered");
    }
}
