package cn.com.galnevan.EnterpriseHall.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.BindPhoneNumberAct;
import cn.com.galnevan.EnterpriseHall.action.PswdLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.EhHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A locked device is unlocked by SMS with its user's phone number (another number is refused); the
 * registration is checked again and the password form returns.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockDeviceTest {

    @Test
    public void lockedDeviceIsUnlockedBySms() throws Exception {
        LoginTestSupport.startServer();
        PswdLogin login = LoginTestSupport.launch("EH-PHONE-0009");
        LoginTestSupport.waitForText(login, R.id.tv_unlock_device, "Unlock with your phone number");
        login.findViewById(R.id.tv_unlock_device).performClick();

        Intent unlockIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity unlock = Robolectric.buildActivity(BindPhoneNumberAct.class, unlockIntent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Unlock device", ((TextView) unlock.findViewById(R.id.tv_center_title)).getText().toString());

        EditText phone = (EditText) unlock.findViewById(R.id.et_phone_number);
        phone.setText("13900000003");
        unlock.findViewById(R.id.btn_get_verification_code).performClick();
        BindPhoneTest.confirmDialog("not the number of the device's user");

        phone.setText("13800000001");
        unlock.findViewById(R.id.btn_get_verification_code).performClick();
        LoginTestSupport.waitForText(unlock, R.id.btn_get_verification_code, "Retry in");
        String sms = EhHandler.lastSms("13800000001");
        ((EditText) unlock.findViewById(R.id.et_verification_code)).setText(sms.substring(sms.length() - 6));
        unlock.findViewById(R.id.btn_submit).performClick();
        BindPhoneTest.confirmDialog("The device is unlocked.");
        assertTrue(unlock.isFinishing());

        shadowOf(login).receiveResult(unlockIntent, shadowOf(unlock).getResultCode(), shadowOf(unlock).getResultIntent());
        LoginTestSupport.waitForText(login, R.id.tv_device_status, "Registered");
        assertEquals("Password of ptr\\zhangsan",
                ((EditText) login.findViewById(R.id.et_domain_password)).getHint().toString());
    }
}
