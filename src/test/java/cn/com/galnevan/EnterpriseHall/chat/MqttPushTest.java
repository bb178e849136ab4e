package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;

import cn.com.galnevan.EnterpriseHall.mqtt.MqttClient;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/** The broker's pushes become notifications, and device commands reach DevicePolicyManager. */
@RunWith(RobolectricTestRunner.class)
public class MqttPushTest {

    @BeforeClass
    public static void broker() throws Exception {
        ChatServers.startMqtt();
    }

    private static void push(String topic, String type, String title, String message) throws Exception {
        org.eclipse.paho.client.mqttv3.MqttClient server = new org.eclipse.paho.client.mqttv3.MqttClient(
                System.getProperty("eh.mqtt.url"), "mdm-server", new MemoryPersistence());
        server.connect();
        JSONObject body = new JSONObject().put("COMMAND_ID", type + "-1").put("COMMAND_TYPE", type)
                .put("NOTIFICATION_TITLE", title).put("NOTIFICATION_MESSAGE", message).put("NOTIFICATION_TYPE", "1");
        server.publish(topic, new MqttMessage(body.toString().getBytes("UTF-8")));
        server.disconnect();
        server.close();
    }

    @Test
    public void pushesBecomeNotificationsAndDeviceCommands() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.put(app, "DeviceSN", "EH-PHONE-0001");
        final MqttClient client = MqttClient.getInstance(app);
        client.connect();
        ChatTestSupport.waitFor(client::isConnected);
        Thread.sleep(300); // the subscription follows the connection

        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push(client.getTopic(), "Notification", "Maintenance", "Mail is down 22:00-23:00");
        ChatTestSupport.waitFor(() -> shadowOf(notifications).size() == 1);
        assertEquals("Maintenance", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());

        final ShadowDevicePolicyManager policy = shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE));
        push(client.getTopic(), "DeviceLock", "", "4321");
        ChatTestSupport.waitFor(() -> "4321".equals(policy.getLastSetPassword()));
        push(client.getTopic(), "EraseDevice", "", "");
        ChatTestSupport.waitFor(() -> policy.getWipeCalledTimes() == 1);
        // a locked device has its passcode cleared
        shadowOf((android.app.KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        push(client.getTopic(), "ClearPasscode", "", "");
        ChatTestSupport.waitFor(() -> "".equals(policy.getLastSetPassword()));
        // another device's topic does not reach this one
        push("eh/device/EH-PHONE-0002", "EraseDevice", "", "");
        Thread.sleep(500);
        ChatTestSupport.waitFor(() -> true);
        assertEquals(1, policy.getWipeCalledTimes());
        client.disconnect();
    }
}
