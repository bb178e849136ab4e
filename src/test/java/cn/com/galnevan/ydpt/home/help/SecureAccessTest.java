package cn.com.galnevan.ydpt.home.help;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.galnevan.ydpt.home.HomeTestSupport;
import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;
import cn.com.galnevan.ydpt.home.action.WebAction;
import cn.com.galnevan.ydpt.home.common.app.OperationType;
import cn.com.galnevan.ydpt.home.dao.DBManager;
import cn.com.galnevan.ydpt.home.dialog.KeyLoginDialog;
import cn.com.galnevan.ydpt.home.network.response.AppResponse;
import cn.com.galnevan.ydpt.home.secure.OpenAppManager;
import cn.com.galnevan.ydpt.home.secure.task.SecureConnectTask;
import galnevan.ydpt.base.frame.utils.PreferUtil;
import server.YdptHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The platform home's password login to the security gateway
 * (SecureConnectTask.pswdLogin, with the connection reports of SecConnectionCallback), and
 * launching the hall's apps (ActivityHelper.runApp): refused while the app's listener ports are not
 * started, a web app opened with the click recorded, a key app asking for the key; a native app by
 * URL (OpenAppManager).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class SecureAccessTest {

    private HomeReactAction home;
    private final List<Intent> broadcasts = new ArrayList<>();
    private final String[] result = new String[1];

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.startServer();
        home = HomeTestSupport.startHome();
        HomeTestSupport.login(HomeTestSupport.ACCOUNT, HomeTestSupport.PASSWORD);
        home.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("cn.com.galnevan.sec.connection.login_success"));
    }

    private void gatewayLogin(String password) throws Exception {
        result[0] = null;
        new SecureConnectTask(home) {
            @Override
            public void onSecureLoginSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onSecureLoginFailure(String error) {
                result[0] = "failed: " + error;
            }
        }.pswdLogin("zhangsan", password);
        HomeTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
    }

    private AppResponse app(String bundleId) {
        for (AppResponse a : home.appList) {
            if (a.getAppBundleId().equals(bundleId)) return a;
        }
        throw new AssertionError(bundleId);
    }

    @Test
    public void gatewayLoginStartsThePortsAndAppsOpen() throws Exception {
        gatewayLogin("wrong-password");
        assertTrue(result[0].startsWith("failed"));
        assertFalse(PreferUtil.getBoolean("PswdHasLogin", false));
        // the listeners are known but not started: the app is refused
        assertEquals("30050", DBManager.getInstance().queryListenerPortsByBundleIdAndStatus("cn.com.galnevan.oa", 0));
        ActivityHelper.runApp(home, app("cn.com.galnevan.oa"));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        refused.dismiss();

        gatewayLogin("Zs#2026pass");
        assertEquals("ok", result[0]);
        assertTrue(PreferUtil.getBoolean("PswdHasLogin", false));
        assertFalse(broadcasts.get(0).getBooleanExtra("isCertLogin", true));
        assertEquals("", DBManager.getInstance().queryListenerPortsByBundleIdAndStatus("cn.com.galnevan.oa", 0));

        int clicks = YdptHandler.clicks.size();
        ActivityHelper.runApp(home, app("cn.com.galnevan.oa"), "page=1");
        HomeTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return YdptHandler.clicks.size() > clicks;
            }
        });
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebAction.class.getName(), web.getComponent().getClassName());
        assertEquals("page=1", web.getStringExtra("CustomData"));
        assertEquals("1001 cn.com.galnevan.oa " + OperationType.OPEN.ordinal(), YdptHandler.clicks.get(clicks));

        // an app that needs the key asks for it
        ActivityHelper.runApp(home, app("cn.com.galnevan.finance"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof KeyLoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nativeAppOpensByItsUrl() {
        OpenAppManager.getInstance().runNativeApp("mailapp://open", "Notice", "mail-42", "enc");
        Intent intent = shadowOf(MPApplication.getApplication()).getNextStartedActivity();
        Uri uri = intent.getData();
        assertEquals("mailapp", uri.getScheme());
        assertEquals("mail-42", uri.getQueryParameter("CustomData"));
        assertEquals("Notice", uri.getQueryParameter("NotificationType"));
        assertEquals("enc", uri.getQueryParameter("EncryptParams"));
    }
}
