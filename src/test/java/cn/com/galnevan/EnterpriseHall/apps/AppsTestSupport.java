package cn.com.galnevan.EnterpriseHall.apps;

import android.os.Looper;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.db.AppDao;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.service.RefreshTask;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.json.JSONObject;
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
        return token;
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

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
