package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.galnevan.EnterpriseHall.apps.AppsTestSupport;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.xmpp.service.ConnectionListener;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

/** Stay signed in to IM (register on first use, log in, fail on a wrong password). */
@RunWith(RobolectricTestRunner.class)
public class ImConnectionTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatServers.startXmpp();
    }

    @Test
    public void registersThenLogsInAndRefusesAWrongPassword() throws Exception {
        final XXService service = Robolectric.buildService(XXService.class).create().get();
        final List<String> states = new ArrayList<String>();
        service.addConnectionListener(new ConnectionListener() {
            @Override
            public void onLoginResult(int state, String reason) {
                states.add(state + ":" + reason);
            }
        });
        service.register("wangwu@pxh", "Ww-im-1");
        AppsTestSupport.waitFor(() -> service.connectionState == 0);
        assertTrue(service.isAuthenticated());
        assertEquals("wangwu@pxh", PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "account"));
        assertEquals("1:", states.get(0));

        service.logout();
        AppsTestSupport.waitFor(() -> service.connectionState == -1);
        PreferenceUtils.put(RuntimeEnvironment.getApplication(), "PswdHasLogin", true);
        service.login("wangwu@pxh", "not-the-password");
        AppsTestSupport.waitFor(() -> states.get(states.size() - 1).startsWith("-1:SASL"));
        assertTrue(!service.isAuthenticated());

        service.login("wangwu@pxh", "Ww-im-1");
        AppsTestSupport.waitFor(() -> service.connectionState == 0);
    }

    @Test
    public void reconnectsWithBackOffUpToTenMinutes() throws Exception {
        XXService service = Robolectric.buildService(XXService.class).create().get();
        PreferenceUtils.put(RuntimeEnvironment.getApplication(), "account", "wangwu@pxh");
        PreferenceUtils.put(RuntimeEnvironment.getApplication(), "password", "Ww-im-1");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        for (long seconds : new long[]{5, 10, 20, 40, 80, 160, 320, 600, 600}) {
            long now = System.currentTimeMillis();
            service.postConnectionFailed("connection reset");
            ShadowLooper.idleMainLooper();
            assertEquals(-1, service.connectionState);
            long delay = alarms.peekNextScheduledAlarm().triggerAtTime - now;
            assertTrue(delay + " for " + seconds, Math.abs(delay - seconds * 1000) < 1500);
        }
        // a refused password and a log out schedule no retry
        alarms.getNextScheduledAlarm();
        service.postConnectionFailed("login failed");
        ShadowLooper.idleMainLooper();
        assertEquals(null, alarms.peekNextScheduledAlarm());
    }
}
