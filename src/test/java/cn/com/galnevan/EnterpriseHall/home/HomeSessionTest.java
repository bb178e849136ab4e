package cn.com.galnevan.EnterpriseHall.home;

import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.login.LoginTestSupport;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The secure session of the password login expires ("login_unavailable" from the gateway SDK):
 * Home logs in again through the gateway by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSessionTest {

    @Test
    public void expiredSessionLogsInAgain() throws Exception {
        final Home home = HomeTestSupport.loginToHome("EH-NEW-SESSION-1", false, "zhangsan", "Zs#2026pass").get();
        Intent expired = new Intent("cn.com.galnevan.sec.connection.login_unavailable");
        expired.putExtra("isCertLogin", false);
        expired.putExtra("errorMsg", "session expired");
        home.sendBroadcast(expired);
        HomeTestSupport.idle(0);
        assertFalse(PreferenceUtils.getBoolean(home, "PswdHasLogin"));

        // the re-login starts half a second after the old session is logged out, on the password
        // login's gateway SDK
        LoginTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                HomeTestSupport.idle(50);
                return PreferenceUtils.getBoolean(home, "PswdHasLogin") && !home.loginBusy;
            }
        });
        // still logged in: Home stays, with its session
        assertFalse(home.isFinishing());
        assertTrue(PreferenceUtils.getBoolean(home, "IsLogin"));
    }
}
