package cn.com.galnevan.ydpt.home;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import cn.com.galnevan.ydpt.home.action.HomeReactAction;
import cn.com.galnevan.ydpt.home.rn.async.AsyncCallback;
import server.StubServer;

/**
 * What the platform home tests share: the stand-in server, the home started from its launcher, a
 * hall login through the home's native module, and waiting for answers on the main thread.
 */
public final class HomeTestSupport {

    public static final String ACCOUNT = "zhangsan";
    public static final String PASSWORD = "Zs#2026pass";

    static {
        startServer();
    }

    private HomeTestSupport() {
    }

    /**
     * Points the home at the stand-in server (call before the hall API is first used). Each Robolectric
     * sandbox (a test in native graphics mode has its own) starts its own server and points these
     * JVM-wide settings at it, so a test start calls this again to point them back.
     */
    public static void startServer() {
        try {
            String base = StubServer.start().baseUrl();
            System.setProperty("ydpt.api.external.url", base + "/ZEMMV2ApiExt/api/");
            System.setProperty("ydpt.api.internal.url", base + "/ZEMMV2Api/api/");
            // the IM plug-in is set up with the home: its SDK and REST go to the same server
            System.setProperty("ecsdk.url", base);
            System.setProperty("rx.pbs.url", base + "/");
            System.setProperty("rx.approve.host", base.substring("http://".length()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the home's launcher screen, as in a fresh process (no React root cached yet). */
    public static HomeReactAction startHome() {
        // the account server's address (the hall login signs in to IM there) may have been read before it was set
        com.yuntongxun.plugin.common.RXConfig.BASE_URL = System.getProperty("rx.pbs.url");
        // so may the approval server's (RXConfig loaded before the setting, or set by an earlier test's IM login)
        com.yuntongxun.plugin.common.RXConfig.APPROVE_IP = System.getProperty("rx.approve.host");
        try {
            java.lang.reflect.Field f = galnevan.ydpt.rn.core.RNCacheViewManager.class.getDeclaredField("mRootView");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<HomeReactAction> controller = Robolectric.buildActivity(HomeReactAction.class,
                new Intent(MPApplication.getApplication(), HomeReactAction.class));
        return controller.setup().get();
    }

    /** Logs in through the home's MethodModule, as the page's login form does; returns the user id or the error. */
    public static String login(String account, String password) throws Exception {
        final String[] result = new String[2];
        MPApplication.getApplication().getHomePackage().methodModule.login(account, password, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String userId) {
                result[0] = userId;
            }

            @Override
            public void onFailure(String msg) {
                result[1] = msg == null ? "" : msg;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null || result[1] != null;
            }
        });
        return result[0] != null ? result[0] : "error: " + result[1];
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + condition);
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }
}
