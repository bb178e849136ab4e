package cn.com.galnevan.EnterpriseHall.home;

import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.fragment.MessageFragment;
import cn.com.galnevan.EnterpriseHall.login.LoginTestSupport;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import server.EhHandler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tapped notice notification (NotificationType 4) brings Home to its messages tab and fetches the
 * notices the device missed from the back end, which are shown as notifications again.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeNotificationTapTest {

    @Test
    public void tappedNoticeFetchesMissedNotices() throws Exception {
        ActivityController<Home> controller =
                HomeTestSupport.loginToHome("EH-NEW-NOTIFY-1", false, "zhangsan", "Zs#2026pass");
        final Home home = controller.get();
        JsonObject push = new JsonObject();
        push.addProperty("COMMAND_ID", "cmd-77");
        push.addProperty("COMMAND_TYPE", "Notification");
        push.addProperty("NOTIFICATION_TITLE", "Holiday notice");
        push.addProperty("NOTIFICATION_MESSAGE", "The office is closed on Friday.");
        push.addProperty("NOTIFICATION_PARAMS", "");
        push.addProperty("NOTIFICATION_TYPE", "4");
        push.addProperty("CUSTOM_DATA", "");
        EhHandler.queuePush("EH-NEW-NOTIFY-1", push);

        Intent tap = new Intent(home, Home.class);
        tap.putExtra("NotificationType", 4);
        controller.newIntent(tap);
        assertTrue(home.currentFragment instanceof MessageFragment);
        LoginTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent sent : shadowOf(home.getApplication()).getBroadcastIntents()) {
                    if ("cn.com.galnevan.EnterpriseHall.SHOW_NOTIFICATION".equals(sent.getAction())
                            && "Holiday notice".equals(sent.getStringExtra("NOTIFICATION_TITLE"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
