package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.mqtt.MqttClient;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.EhHandler;

/** A chat push, tapped, brings Home up and fetches the chat pushes the device missed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTapTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    @Test
    public void tappedChatPushFetchesMissedChats() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        final MqttClient client = MqttClient.getInstance(app);
        client.connect();
        ChatTestSupport.waitFor(client::isConnected);
        Thread.sleep(300); // the subscription follows the connection

        String sn = PreferenceUtils.getString(app, "DeviceSN");
        JsonObject missed = new JsonObject();
        missed.addProperty("COMMAND_ID", "chat-missed");
        missed.addProperty("COMMAND_TYPE", "ChatNotify");
        missed.addProperty("NOTIFICATION_TITLE", "Li Si");
        missed.addProperty("NOTIFICATION_MESSAGE", "Li Si：Are you in?");
        missed.addProperty("NOTIFICATION_PARAMS", "{\"msgType\":\"chat\"}");
        missed.addProperty("NOTIFICATION_TYPE", "2");
        missed.addProperty("CUSTOM_DATA", "");
        EhHandler.queuePush(sn, missed);

        org.eclipse.paho.client.mqttv3.MqttClient server = new org.eclipse.paho.client.mqttv3.MqttClient(
                System.getProperty("eh.mqtt.url"), "chat-server", new MemoryPersistence());
        server.connect();
        JSONObject push = new JSONObject().put("COMMAND_ID", "chat-1").put("COMMAND_TYPE", "ChatNotify")
                .put("NOTIFICATION_TITLE", "Wang Wu").put("NOTIFICATION_MESSAGE", "Wang Wu：Lunch?")
                .put("NOTIFICATION_PARAMS", "{\"msgType\":\"chat\"}").put("NOTIFICATION_TYPE", "2");
        server.publish(client.getTopic(), new MqttMessage(push.toString().getBytes("UTF-8")));
        server.disconnect();
        server.close();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ChatTestSupport.waitFor(() -> shadowOf(notifications).size() == 1);

        // the tap: the notification's broadcast reaches EHNotifyReceiver, which brings Home to the front
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        shown.contentIntent.send();
        ChatTestSupport.advance(0);
        Intent toHome = shadowOf(app).getNextStartedActivity();
        assertEquals(Home.class.getName(), toHome.getComponent().getClassName());
        home.newIntent(toHome);
        ChatTestSupport.waitFor(() -> shadowOf(notifications).size() == 2);
        boolean fetched = false;
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            fetched |= "Li Si".equals(shadowOf(n).getContentTitle());
        }
        assertEquals(true, fetched);
        client.disconnect();
    }
}
