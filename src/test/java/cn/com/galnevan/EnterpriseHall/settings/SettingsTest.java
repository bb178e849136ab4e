package cn.com.galnevan.EnterpriseHall.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.action.PswdLogin;
import cn.com.galnevan.EnterpriseHall.apps.AppsTestSupport;
import cn.com.galnevan.EnterpriseHall.home.HomeTestSupport;
import cn.com.galnevan.EnterpriseHall.service.DownloadService;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import server.EhAppsHandler;
import server.EhHandler;

/** The settings tab — its rows, the cache, the hotline, unbinding, Knox, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppsTestSupport.startServer();
    }

    private Home openSettings(boolean knox) throws Exception {
        AppsTestSupport.login("ptr/wangwu", "Ww!2026pass");
        PreferenceUtils.put(EHApplication.getInstance(), "isSupportKnox", knox);
        AppsTestSupport.bindChatService();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        AppsTestSupport.instantPullToRefresh(home.getWindow().getDecorView());
        home.findViewById(R.id.line_settings).performClick();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static ViewGroup rows(Home home) {
        return (ViewGroup) home.findViewById(R.id.list_setting);
    }

    private static String value(Home home, int row) {
        return ((TextView) rows(home).getChildAt(row).findViewById(R.id.tv_data)).getText().toString();
    }

    /** Waits for a dialog other than a progress one and answers it with OK; returns its text. */
    private static String confirm(final String not) throws Exception {
        AppsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the licence is asked for half a second after the keys arrive
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog)
                        && !shadowOf(d).getMessage().toString().equals(not);
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return text;
    }

    @Test
    public void rowsCacheAndHotline() throws Exception {
        File junk = new File(EHApplication.getInstance().getCacheDir(), "junk.bin");
        FileOutputStream out = new FileOutputStream(junk);
        out.write(new byte[300 * 1024]);
        out.close();
        final Home home = openSettings(false);
        assertEquals(10, rows(home).getChildCount());
        assertEquals("Wang Wu", value(home, 0));
        assertTrue(value(home, 1).startsWith("当前版本为：v"));
        assertEquals("400-800-1234", value(home, 3));
        AppsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !value(home, 2).equals("0");
            }
        });
        final String full = value(home, 2);

        rows(home).getChildAt(2).performClick();
        assertEquals("确定要清理全部缓存吗？", confirm(""));
        AppsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !value(home, 2).equals(full);
            }
        });
        assertFalse(junk.exists());

        rows(home).getChildAt(3).performClick();
        confirm("");
        Intent call = shadowOf(EHApplication.getInstance()).getNextStartedActivity();
        assertTrue(call.getData().toString().endsWith("400-800-1234"));
    }

    /** The version row asks the back end: up to date, a newer version (downloaded and installed), a failed check. */
    @Test
    public void checkForUpdate() throws Exception {
        Home home = openSettings(false);
        rows(home).getChildAt(1).performClick();
        assertEquals("当前版本v1.0已是最新版本", confirm(""));

        EhAppsHandler.hall().addProperty("AppVerNo", "1.0.1");
        try {
            rows(home).getChildAt(1).performClick();
            assertEquals("发现新版本v1.0.1，是否下载更新？", confirm(""));
        } finally {
            EhAppsHandler.hall().addProperty("AppVerNo", "1.0");
        }
        EHApplication app = EHApplication.getInstance();
        Intent download = shadowOf(app).getNextStartedService();
        while (!DownloadService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(app).getNextStartedService();
        }
        org.robolectric.android.controller.ServiceController<DownloadService> service =
                Robolectric.buildService(DownloadService.class, download).create();
        service.get().onStartCommand(download, 0, 1);
        final Intent[] install = new Intent[1];
        AppsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(EHApplication.getInstance()).getNextStartedActivity();
                if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                    install[0] = next;
                }
                return install[0] != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new File(install[0].getData().getPath()).length() > 0);
        service.destroy();

        String api = System.getProperty("eh.api.url");
        System.setProperty("eh.api.url", "http://127.0.0.1:1/");
        try {
            rows(home).getChildAt(1).performClick();
            AppsTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "检查更新失败".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            System.setProperty("eh.api.url", api);
        }
    }

    @Test
    public void unbindThisDevice() throws Exception {
        loginScreen = null;
        Home home = openSettings(false);
        String token = PreferenceUtils.getString(home, "AccessToken");
        rows(home).getChildAt(9).performClick();
        assertEquals("确定要解除当前设备的绑定状态吗？", confirm(""));
        final EHApplication app = EHApplication.getInstance();
        AppsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceUtils.getString(app, "UserId").isEmpty() && nextScreen(app) != null;
            }
        });
        // the back end forgot the binding and the session
        assertEquals(null, EhHandler.accountOf(token));
        assertTrue(PreferenceUtils.getBoolean(app, "UnBindDevice"));
        assertTrue(home.isFinishing());
        assertEquals(PswdLogin.class.getName(), nextScreen(app).getComponent().getClassName());
    }

    private static Intent loginScreen;

    /** The screen started after Home (kept once read). */
    private static Intent nextScreen(EHApplication app) {
        if (loginScreen == null) {
            loginScreen = shadowOf(app).getNextStartedActivity();
        }
        return loginScreen;
    }

    @Test
    public void knoxNeedsALicenceThatIsRefused() throws Exception {
        loginScreen = null;
        Home home = openSettings(true);
        assertEquals(11, rows(home).getChildCount());
        rows(home).getChildAt(10).performClick();
        assertEquals("确定要开启Knox功能吗？", confirm(""));
        assertEquals("Knox许可证无效", confirm("确定要开启Knox功能吗？"));
        assertFalse(PreferenceUtils.getBoolean(home, "isKnoxOpened"));
    }

    /** Logging out of a Home reached from the launcher (Welcome, PswdLogin) leads to the login screen. */
    @Test
    public void logOut() throws Exception {
        loginScreen = null;
        Home home = HomeTestSupport.loginToHome("EH-NEW-OUT-1", false, "wangwu", "Ww!2026pass").get();
        home.findViewById(R.id.line_settings).performClick();
        ShadowLooper.idleMainLooper();
        while (shadowOf(EHApplication.getInstance()).getNextStartedActivity() != null) {
            // the screens started so far
        }
        home.findViewById(R.id.btn_logout).performClick();
        assertEquals("确定要注销当前账户吗？", confirm(""));
        final EHApplication app = EHApplication.getInstance();
        AppsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nextScreen(app) != null;
            }
        });
        assertEquals(PswdLogin.class.getName(), nextScreen(app).getComponent().getClassName());
        assertEquals("", PreferenceUtils.getString(app, "AccessToken"));
        assertFalse(PreferenceUtils.getBoolean(app, "KeyHasLogin"));
        assertTrue(home.isFinishing());
    }
}
