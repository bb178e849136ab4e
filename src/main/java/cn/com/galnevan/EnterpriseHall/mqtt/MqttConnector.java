package cn.com.galnevan.EnterpriseHall.mqtt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.model.ApiResponse;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestHandler;

import org.json.JSONArray;

/**
 * The push side of the hall: fetches the pushes the device missed (by kind) from the back end and hands
 * them to NotificationReceiver, shows push notifications, and ends the push connection.
 */
public class MqttConnector {

    public static final String CHANNEL_ID = "eh_push";

    private static MqttConnector instance;

    private final Context context;

    private MqttConnector(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MqttConnector getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MqttConnector(context);
        }
        return instance;
    }

    /** Asks the back end for the pending pushes of the kind (NotificationType) and delivers them. */
    private void fetch(String notificationType) {
        java.util.Map<String, Object> fields = new java.util.LinkedHashMap<String, Object>();
        fields.put("DeviceSN", cn.com.galnevan.EnterpriseHall.util.PreferenceUtils.getString(context, "DeviceSN"));
        fields.put("Token", ApiClient.getInstance().getToken());
        fields.put("NotificationType", notificationType);
        ApiClient.getInstance().post("Push/FetchMessages", fields, new RequestHandler() {
            @Override
            public Object processOriginData(JsonData data) {
                return data;
            }

            @Override
            public void onRequestFinish(Object data) {
                ApiResponse response = ApiResponse.parse(String.valueOf(data));
                if (response == null || !response.isSuccess()) return;
                try {
                    JSONArray pushes = new JSONArray(response.getData());
                    for (int i = 0; i < pushes.length(); i++) {
                        MqttClient.deliver(context, pushes.getJSONObject(i));
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onRequestFail(FailData error) {
            }
        });
    }

    public void fetchMessages() {
        fetch("2");
    }

    public void fetchAppMessages() {
        fetch("3");
    }

    public void fetchNoticeMessages() {
        fetch("4");
    }

    public void fetchSystemMessages() {
        fetch("6");
    }

    public void fetchGroupMessages() {
        fetch("7");
    }

    /** Shows a push; a tap goes to EHNotifyReceiver with the push's extras and its kind as the int NotificationType. */
    public void showNotification(String commandId, String commandType, String customData, String title,
                                 String message, String params, String notificationType) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent("cn.com.galnevan.EnterpriseHall.NOTIFICATION_CLICK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("COMMAND_ID", commandId);
        intent.putExtra("COMMAND_TYPE", commandType);
        intent.putExtra("CUSTOM_DATA", customData);
        intent.putExtra("NOTIFICATION_PARAMS", params);
        intent.putExtra("NOTIFICATION_TYPE", notificationType);
        if ("InstallApplication".equalsIgnoreCase(commandType)) {
            // the app EHNotifyReceiver downloads: its bundle id in the params (as Home reads a push's), its version id in the custom data
            intent.putExtra("bundleId", params);
            intent.putExtra("appVerId", customData);
        }
        try {
            // EHNotifyReceiver and Home route a tap by this number
            intent.putExtra("NotificationType", Integer.parseInt(notificationType));
        } catch (NumberFormatException notANumber) {
        }
        int id = commandId == null ? 0 : commandId.hashCode();
        PendingIntent pending = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.icon).setContentTitle(title).setContentText(message)
                .setAutoCancel(true).setContentIntent(pending);
        manager.notify(id, builder.build());
        shownIds.add(id);
    }

    private final java.util.Set<Integer> shownIds = new java.util.HashSet<Integer>();

    /** Connects the push connection again if it dropped. */
    public void checkConnection() {
        MqttClient.getInstance(context).connect();
    }

    /** The subscription is made on connecting, so this makes sure the connection is up. */
    public void checkSubscription() {
        checkConnection();
    }

    /** Removes the push notifications shown. */
    public void clearNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Integer id : shownIds) {
            manager.cancel(id);
        }
        shownIds.clear();
    }

    public void disconnect() {
        MqttClient.getInstance(context).disconnect();
    }
}
