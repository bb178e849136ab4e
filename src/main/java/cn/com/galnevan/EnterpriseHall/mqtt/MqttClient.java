package cn.com.galnevan.EnterpriseHall.mqtt;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * The push connection (Paho, to the broker of the setting "eh.mqtt.url"): it subscribes to this
 * device's topic "eh/device/&lt;DeviceSN&gt;" and hands each push, a JSON object of the
 * notification extras, to NotificationReceiver as a SHOW_NOTIFICATION broadcast.
 */
public class MqttClient implements MqttCallback {

    public static final String ACTION_SHOW_NOTIFICATION = "cn.com.galnevan.EnterpriseHall.SHOW_NOTIFICATION";

    private static MqttClient instance;

    private final Context context;
    private MqttAsyncClient client;

    private MqttClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MqttClient getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MqttClient(context);
        }
        return instance;
    }

    public static String getBrokerUrl() {
        return System.getProperty("eh.mqtt.url", "tcp://127.0.0.1:1883");
    }

    public String getTopic() {
        return "eh/device/" + PreferenceUtils.getString(context, "DeviceSN");
    }

    public synchronized boolean isConnected() {
        return client != null && client.isConnected();
    }

    /** Connects and subscribes unless connected already; failures are retried on the next call. */
    public synchronized void connect() {
        if (isConnected() || TextUtils.isEmpty(PreferenceUtils.getString(context, "DeviceSN"))) {
            return;
        }
        try {
            if (client == null) {
                client = new MqttAsyncClient(getBrokerUrl(), "eh-" + PreferenceUtils.getString(context, "DeviceSN"),
                        new MemoryPersistence());
                client.setCallback(this);
            }
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setConnectionTimeout(10);
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    try {
                        client.subscribe(getTopic(), 1);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    public synchronized void disconnect() {
        if (client != null) {
            try {
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
            } catch (Exception ignored) {
            }
            client = null;
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        try {
            deliver(context, new JSONObject(new String(message.getPayload(), "UTF-8")));
        } catch (Exception ignored) {
        }
    }

    /** Hands one push to NotificationReceiver. */
    static void deliver(Context context, JSONObject push) {
        Intent intent = new Intent(ACTION_SHOW_NOTIFICATION);
        intent.setPackage(context.getPackageName());
        String[] keys = {"COMMAND_ID", "COMMAND_TYPE", "NOTIFICATION_TITLE", "NOTIFICATION_MESSAGE",
                "NOTIFICATION_PARAMS", "NOTIFICATION_TYPE", "CUSTOM_DATA"};
        for (String key : keys) {
            intent.putExtra(key, push.optString(key));
        }
        context.sendBroadcast(intent);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
