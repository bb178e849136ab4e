package cn.com.galnevan.EnterpriseHall.xmpp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The service base of XXService: shows one notification per chat for incoming messages and
 * clears them.
 */
public abstract class BaseService extends Service {

    private static final String CHANNEL = "eh_chat";
    private final Map<String, Integer> notificationIds = new HashMap<String, Integer>();
    private final Map<String, Integer> notificationCounts = new HashMap<String, Integer>();
    private NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL, getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A notification for a message of the chat {@code jid}, named {@code name}, opening that chat. */
    protected void showNotification(String jid, String name, ChatMessage message) {
        Integer id = notificationIds.get(jid);
        if (id == null) {
            id = notificationIds.size() + 1;
            notificationIds.put(jid, id);
        }
        Integer count = notificationCounts.get(jid);
        count = count == null ? 1 : count + 1;
        notificationCounts.put(jid, count);

        Intent intent = new Intent(this, ChattingAct.class);
        intent.putExtra("sessionId", jid);
        intent.putExtra("username", name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String text = message.getType() == ChatMessage.MessageType.NORMAL.ordinal() ? message.getContent()
                : "[" + message.getContent() + "]";
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, CHANNEL)
                : new Notification.Builder(this);
        builder.setSmallIcon(R.mipmap.icon).setContentTitle(name).setContentText(text)
                .setNumber(count).setAutoCancel(true).setContentIntent(pendingIntent);
        notificationManager.notify(CHANNEL, id, builder.build());
    }

    /** Clears the notification of one chat. */
    public void clearUnread(String jid) {
        Integer id = notificationIds.get(jid);
        notificationCounts.remove(jid);
        if (id != null) {
            notificationManager.cancel(CHANNEL, id);
        }
    }

    public void clearAllNotifications() {
        for (Integer id : notificationIds.values()) {
            notificationManager.cancel(CHANNEL, id);
        }
        notificationCounts.clear();
    }

    public void clearMessageNotification() {
        clearAllNotifications();
    }
}
