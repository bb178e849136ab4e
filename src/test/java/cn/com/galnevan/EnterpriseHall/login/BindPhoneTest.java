package cn.com.galnevan.EnterpriseHall.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.BindPhoneNumberAct;
import cn.com.galnevan.EnterpriseHall.action.PswdLogin;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.EhHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A first login of a user with no phone number binds one: the code is asked for (and recorded by the
 * back end, with the resend countdown), a wrong code is refused, the right one binds the number, and the
 * login goes on to Home.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    /** Waits for a dialog whose message has the part, then taps its OK button. */
    static void confirmDialog(final String part) throws Exception {
        LoginTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing()
                        && String.valueOf(shadowOf(dialog).getMessage()).contains(part);
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstLoginBindsThePhoneNumber() throws Exception {
        LoginTestSupport.startServer();
        PswdLogin login = LoginTestSupport.launch("EH-NEW-BIND-1");
        LoginTestSupport.waitForText(login, R.id.tv_device_status, "Registered");
        login.findViewById(R.id.btn_cnpc).performClick();
        ((EditText) login.findViewById(R.id.et_domain_account)).setText("lisi");
        ((EditText) login.findViewById(R.id.et_domain_password)).setText("Ls@2026pass");
        login.findViewById(R.id.btn_sec_login).performClick();

        confirmDialog("please bind a phone number");
        Intent bindIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(BindPhoneNumberAct.class.getName(), bindIntent.getComponent().getClassName());

        final Activity bind = Robolectric.buildActivity(BindPhoneNumberAct.class, bindIntent).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) bind.findViewById(R.id.et_phone_number)).setText("13700000002");
        final Button getCode = (Button) bind.findViewById(R.id.btn_get_verification_code);
        getCode.performClick();
        LoginTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return getCode.getText().toString().startsWith("Retry in");
            }
        });
        String sms = EhHandler.lastSms("13700000002");
        String code = sms.substring(sms.length() - 6);

        EditText codeInput = (EditText) bind.findViewById(R.id.et_verification_code);
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.btn_submit).performClick();
        confirmDialog("wrong verification code");

        codeInput.setText(code);
        bind.findViewById(R.id.btn_submit).performClick();
        confirmDialog("The phone number is bound.");
        assertTrue(bind.isFinishing());
        assertTrue(PreferenceUtils.getBoolean(bind, "IsBindPhoneNumber"));
        assertEquals("13700000002", PreferenceUtils.getString(bind, "PhoneNumber"));

        // back on the login screen the login resumes and opens Home
        shadowOf(login).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        LoginTestSupport.waitForStart(login, "cn.com.galnevan.EnterpriseHall.action.Home");
    }
}
