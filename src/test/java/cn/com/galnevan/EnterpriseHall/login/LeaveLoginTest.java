package cn.com.galnevan.EnterpriseHall.login;

import android.content.Context;

import cn.com.galnevan.EnterpriseHall.EHApplication;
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
 * Back on the login screen leaves the app: EHApplication.quit resets the login and key settings,
 * forgets the apps' gateway ports and closes the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveLoginTest {

    @Test
    public void backQuitsAndResetsTheSession() throws Exception {
        LoginTestSupport.startServer();
        PswdLogin login = LoginTestSupport.launch("EH-PHONE-0001");
        LoginTestSupport.waitForText(login, R.id.tv_user_welcome, "Welcome");
        Context app = login.getApplicationContext();
        PreferenceUtils.put(app, "IsLogin", true);
        PreferenceUtils.put(app, "HasKey", true);
        PreferenceUtils.put(app, "KeyType", "TF");
        // a gateway port known but not started yet: the app is held back until quit forgets it
        new AppAuthDao(app).savePort(0, "cn.com.galnevan.mail", 30050);
        assertTrue(new AppAuthDao(app).isListenPortNotStarted(0, "cn.com.galnevan.mail"));

        login.onBackPressed();

        assertTrue(login.isFinishing());
        assertFalse(PreferenceUtils.getBoolean(app, "IsLogin"));
        assertFalse(PreferenceUtils.getBoolean(app, "HasKey"));
        assertEquals("", PreferenceUtils.getString(app, "KeyType"));
        assertFalse(new AppAuthDao(app).isListenPortNotStarted(0, "cn.com.galnevan.mail"));
        assertTrue(EHApplication.getInstance().activities.isEmpty());
    }
}
