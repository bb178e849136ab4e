package cn.com.galnevan.EnterpriseHall.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.chat.ChatServers;
import cn.com.galnevan.EnterpriseHall.db.AppDao;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.mqtt.MqttClient;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.service.DownloadService;
import cn.com.galnevan.EnterpriseHall.service.RefreshTask;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * What the apps and settings tests share: the stand-in server, a login through it, and waiting
 * for answers that arrive on the main thread.
 */
public final class AppsTestSupport {

    private AppsTestSupport() {
    }

    /** Starts the stand-in server and points the hall's addresses at it. */
    public static String startServer() throws Exception {
        String base = StubServer.start().baseUrl();
        System.setProperty("eh.api.url", base + "/ZEMMInterfaceExt/api/");
        System.setProperty("eh.enterprise.api.url", base + "/ZEMMInterfaceExt/api/");
        System.setProperty("eh.portal.api.url", base + "/InterfaceExt/api/");
        return base;
    }

    /** Logs in with the domain account through the back end, as PswdLogin leaves the preferences. */
    public static String login(String account, String password) throws Exception {
        EHApplication app = EHApplication.getInstance();
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("DeviceSN", PreferenceUtils.getString(app, "DeviceSN"));
        fields.put("DeviceType", PreferenceUtils.getString(app, "DeviceType"));
        fields.put("Account", account);
        fields.put("Password", password);
        fields.put("FailCount", 0);
        JSONObject answer = new JSONObject(ApiClient.getInstance().postSync("User/VerifyLogin", fields).toString());
        String token = answer.getJSONObject("Data").getString("Token");
        PreferenceUtils.put(app, "AccessToken", token);
        fields.put("Token", token);
        JSONObject user = new JSONObject(ApiClient.getInstance().postSync("User/GetUserInfo", fields).toString())
                .getJSONObject("Data");
        PreferenceUtils.put(app, "UserId", user.getString("UserId"));
        PreferenceUtils.put(app, "Account", user.getString("Account"));
        PreferenceUtils.put(app, "UserName", user.getString("Name"));
        PreferenceUtils.put(app, "IMAuth", user.getInt("IMAuth"));
        PreferenceUtils.put(app, "IsLogin", true);
        new cn.com.galnevan.EnterpriseHall.db.UserDao(app).save(
                cn.com.galnevan.EnterpriseHall.service.UserInfoCallback.toUserInfo(user));
        return token;
    }

    /**
     * Pull-to-refresh lists animate their header with a Scroller that re-posts itself until the clock
     * moves; Robolectric's looper runs such posts at one instant, so the animation is made instant.
     */
    public static void instantPullToRefresh(android.view.View view) {
        if (view instanceof in.srain.cube.views.ptr.PtrFrameLayout) {
            ((in.srain.cube.views.ptr.PtrFrameLayout) view).setDurationToClose(0);
            ((in.srain.cube.views.ptr.PtrFrameLayout) view).setDurationToCloseHeader(0);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                instantPullToRefresh(group.getChildAt(i));
            }
        }
    }

    /** Makes Home's and the fragments' binding of the chat service reach the service. */
    public static void bindChatService() {
        EHApplication app = EHApplication.getInstance();
        Intent intent = new Intent(app, XXService.class);
        XXService service = Robolectric.buildService(XXService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class),
                service.onBind(intent));
    }

    /** Fetches the store's app list as the apps tab's refresh does, and stores it. */
    @SuppressWarnings("unchecked")
    public static List<AppInfo> refreshApps() throws Exception {
        final Object[] result = new Object[1];
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                result[0] = msg.what == 1 ? msg.obj : "failed";
            }
        };
        ApiClient.getInstance().submitTask(new RefreshTask(handler, 1, -1));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        List<AppInfo> apps = (List<AppInfo>) result[0];
        new AppDao(EHApplication.getInstance()).saveApps(apps);
        return apps;
    }

    /**
     * The back end's install command reaches this device over the push connection (bundle id in the params,
     * version id in the custom data); its notice is tapped and the download it starts is run. Returns that download.
     */
    public static Intent tapInstallPush(String bundleId, String appVerId) throws Exception {
        EHApplication app = EHApplication.getInstance();
        ChatServers.startMqtt();
        final MqttClient client = MqttClient.getInstance(app);
        client.connect();
        org.eclipse.paho.client.mqttv3.MqttClient server = new org.eclipse.paho.client.mqttv3.MqttClient(
                System.getProperty("eh.mqtt.url"), "mdm-install", new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
        server.connect();
        JSONObject push = new JSONObject().put("COMMAND_ID", "install-" + appVerId).put("COMMAND_TYPE", "InstallApplication")
                .put("NOTIFICATION_TITLE", "Install " + bundleId).put("NOTIFICATION_MESSAGE", "Tap to install")
                .put("NOTIFICATION_PARAMS", bundleId).put("NOTIFICATION_TYPE", "5").put("CUSTOM_DATA", appVerId);
        // retained: the broker hands it on when the device's subscription is made
        server.publish(client.getTopic(), push.toString().getBytes("UTF-8"), 1, true);
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] shown = new Notification[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Notification n : shadowOf(manager).getAllNotifications()) {
                    if (String.valueOf(shadowOf(n).getContentTitle()).endsWith(" " + bundleId)) shown[0] = n;
                }
                return shown[0] != null;
            }
        });
        server.publish(client.getTopic(), new byte[0], 1, true);
        server.disconnect();
        server.close();
        client.disconnect();
        shown[0].contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadService.class, started).create().get()
                .onStartCommand(started, 0, 1);
        return started;
    }

    /** Runs the main looper until the condition holds (about 10 s at most; the clock is Robolectric's). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int tries = 0; !condition.call(); tries++) {
            if (tries > 400) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }
}
