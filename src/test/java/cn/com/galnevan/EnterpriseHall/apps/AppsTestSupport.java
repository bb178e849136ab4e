package cn.com.galnevan.EnterpriseHall.apps;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.db.AppDao;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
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
        JSONObject answer = new JSONObject(ApiClient.getInstance().postSync("User/VerifyLogin", fields).qj());
        String token = answer.getJSONObject("Data").getString("Token");
        PreferenceUtils.put(app, "AccessToken", token);
        fields.put("Token", token);
        JSONObject user = new JSONObject(ApiClient.getInstance().postSync("User/GetUserInfo", fields).qj())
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
