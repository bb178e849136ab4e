package cn.com.galnevan.EnterpriseHall.home;

import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.chat.ChatServers;
import cn.com.galnevan.EnterpriseHall.login.LoginTestSupport;
import cn.com.galnevan.EnterpriseHall.mqtt.MqttClient;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Back pressed twice leaves the app: the first press only warns, the second quits and ends the login.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeExitTest {

    @Test
    public void backTwiceQuits() throws Exception {
        Home home = HomeTestSupport.loginToHome("EH-NEW-EXIT-1", false, "zhangsan", "Zs#2026pass").get();
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        assertTrue(PreferenceUtils.getBoolean(home, "IsLogin"));

        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertFalse(PreferenceUtils.getBoolean(home, "IsLogin"));
    }

    /** Quitting while the push connection is down must not open it again (Paho's receiver thread is the live socket). */
    @Test
    public void quitLeavesNoPushConnection() throws Exception {
        ChatServers.startMqtt();
        Home home = HomeTestSupport.loginToHome("EH-NEW-EXIT-2", false, "zhangsan", "Zs#2026pass").get();
        MqttClient push = MqttClient.getInstance(home);
        LoginTestSupport.waitFor(push::isConnected);
        push.disconnect(); // the push connection has dropped when the user leaves
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        LoginTestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t ->
                t.getName().equals("MQTT Con: eh-EH-NEW-EXIT-2") || t.getName().equals("MQTT Rec: eh-EH-NEW-EXIT-2")));
    }
}
