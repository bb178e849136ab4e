package cn.com.galnevan.EnterpriseHall.home;

import android.content.Intent;
import android.view.View;

import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.login.LoginTestSupport;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;

/**
 * Job: the secure session of the password login expires ("login_unavailable" from the gateway SDK):
 * Home logs in again through the gateway by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSessionTest {

    @Test
    public void expiredSessionLogsInAgain() throws Exception {
        final Home home = HomeTestSupport.loginToHome("EH-NEW-SESSION-1", false, "zhangsan", "Zs#2026pass").get();
        // the messages tab's pull-to-refresh would start an animation that a held clock never ends
        View tab = home.currentFragment.getView();
        tab.getHandler().removeCallbacksAndMessages(null);

        Intent expired = new Intent("cn.com.galnevan.sec.connection.login_unavailable");
        expired.putExtra("isCertLogin", false);
        expired.putExtra("errorMsg", "session expired");
        home.sendBroadcast(expired);
        HomeTestSupport.idle(0);
        assertFalse(PreferenceUtils.getBoolean(home, "PswdHasLogin"));

        // the re-login starts half a second later, on the gateway SDK of the password login
        HomeTestSupport.idle(600);
        LoginTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceUtils.getBoolean(home, "PswdHasLogin") && !home.loginBusy;
            }
        });
    }
}
