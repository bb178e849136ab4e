package cn.com.galnevan.EnterpriseHall.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.login.LoginTestSupport;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account is used on another device (the gateway's "multiLogin"): Home shows the kick-off dialog;
 * cancel logs out, clearing the session.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeKickOffTest {

    @Test
    public void kickOffCancelLogsOut() throws Exception {
        final Home home = HomeTestSupport.loginToHome("EH-NEW-KICK-1", false, "zhangsan", "Zs#2026pass").get();
        Intent multiLogin = new Intent("cn.com.galnevan.sec.connection.multiLogin");
        multiLogin.putExtra("isCertLogin", false);
        home.sendBroadcast(multiLogin);
        LoginTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("in use on another device"));
        assertFalse(PreferenceUtils.getBoolean(home, "PswdHasLogin"));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LoginTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.isFinishing();
            }
        });
        assertTrue(PreferenceUtils.getBoolean(home, "isLogoutBack"));
        assertFalse(PreferenceUtils.getBoolean(home, "IsLogin"));
        assertEquals("", PreferenceUtils.getString(home, "AccessToken"));
    }
}
