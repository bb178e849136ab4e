package cn.com.galnevan.EnterpriseHall.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.BroadcastReceiver;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.AppsManagerAct;
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.action.InnerAppAct;
import cn.com.galnevan.EnterpriseHall.action.WebAppAct;
import cn.com.galnevan.EnterpriseHall.db.AppDao;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.EhAppsHandler;

/** My apps on Home's apps tab — list and open them, refresh the list, remove one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppsTabTest {

    @BeforeClass
    public static void server() throws Exception {
        AppsTestSupport.startServer();
    }

    private static void installOnPhone(String pkg, String version) {
        EHApplication app = EHApplication.getInstance();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        PackageInfo info = packages.getInternalMutablePackageInfo(pkg);
        info.versionName = version;
    }

    /** Logs in, opens Home on the apps tab and waits for the first refresh of the list. */
    private Home openAppsTab() throws Exception {
        // a user without chat; Home still binds the chat service
        AppsTestSupport.login("ptr/wangwu", "Ww!2026pass");
        AppsTestSupport.bindChatService();
        final Home home = Robolectric.buildActivity(Home.class).setup().get();
        AppsTestSupport.instantPullToRefresh(home.getWindow().getDecorView());
        home.findViewById(R.id.line_apps).performClick();
        ShadowLooper.idleMainLooper();
        AppsTestSupport.instantPullToRefresh(home.getWindow().getDecorView());
        AppsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                AppsTestSupport.instantPullToRefresh(home.getWindow().getDecorView());
                return new AppDao(home).getAllApps().size() == 4;
            }
        });
        // the refresh goes on on the app's executor (one thread): wait for it to finish
        EHApplication.getInstance().executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private GridView grid(Home home) {
        return (GridView) home.findViewById(R.id.grid_apps);
    }

    private void tap(Home home, int position) {
        GridView grid = grid(home);
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.line_content).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listAndOpenMyApps() throws Exception {
        Home home = openAppsTab();
        AppDao apps = new AppDao(home);
        apps.save(new AppInfo("A03", "cn.com.galnevan.portal", "1.0.0", 1L));
        apps.save(new AppInfo("A02", "cn.com.galnevan.news", "1.3.2", 2L));
        apps.save(new AppInfo("A04", "cn.com.galnevan.oa", "3.0.1", 3L));
        installOnPhone("cn.com.galnevan.mail", "2.1.0");
        apps.save(new AppInfo("A01", "cn.com.galnevan.mail", "2.1.0", 4L));
        home.sendBroadcast(new Intent("AppsFragment.action.PACKAGE_ADDED"));
        ShadowLooper.idleMainLooper();
        assertEquals(4, grid(home).getAdapter().getCount());

        // a native app is launched with the user's encoded parameters
        tap(home, 3);
        Intent mail = shadowOf(EHApplication.getInstance()).getNextStartedActivity();
        assertEquals("cn.com.galnevan.mail", mail.getComponent().getPackageName());
        assertTrue(mail.hasExtra("EncryptParams"));

        tap(home, 0);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebAppAct.class.getName(), web.getComponent().getClassName());
        assertEquals("门户网站", ((AppInfo) web.getSerializableExtra("AppInfo")).getAppName());
        // the web app's page is loaded with the user's token
        WebAppAct page = Robolectric.buildActivity(WebAppAct.class, web).setup().get();
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/InterfaceExt/api/App/Portal\\?AuthToken=.+"));

        tap(home, 1);
        Intent inner = shadowOf(home).getNextStartedActivity();
        assertEquals(InnerAppAct.class.getName(), inner.getComponent().getClassName());

        // the approval app is locked until the security key has logged in: the key dialog opens
        tap(home, 2);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertNotNull(home.keyManager.loginDialog);
        assertTrue(home.keyManager.loginDialog.isShowing());
        assertTrue(EhAppsHandler.operations().contains("ptr/wangwu cn.com.galnevan.portal 0"));
    }

    @Test
    public void aRefreshFindsNewVersionsAndDropsAppsNoLongerOnThePhone() throws Exception {
        installOnPhone("cn.com.galnevan.mail", "2.0.0");
        AppDao apps = new AppDao(EHApplication.getInstance());
        apps.save(new AppInfo("A01", "cn.com.galnevan.mail", "2.0.0", 1L));
        // a native app that was uninstalled meanwhile
        apps.save(new AppInfo("A04", "cn.com.galnevan.oa", "3.0.1", 2L));
        Home home = openAppsTab();
        final NotificationManager notes = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        AppsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notes).getNotification(10059) != null;
            }
        });
        assertTrue(apps.isAppInstalled("cn.com.galnevan.mail"));
        assertFalse(apps.isAppInstalled("cn.com.galnevan.oa"));
        android.app.Notification note = shadowOf(notes).getNotification(10059);
        assertNotNull(note);
        assertEquals("企业邮箱有新版本发布", shadowOf(note).getContentText().toString());
        assertEquals(AppsManagerAct.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void removeAnAppInEditMode() throws Exception {
        Home home = openAppsTab();
        AppDao apps = new AppDao(home);
        apps.save(new AppInfo("A03", "cn.com.galnevan.portal", "1.0.0", 1L));
        apps.save(new AppInfo("A02", "cn.com.galnevan.news", "1.3.2", 2L));
        home.sendBroadcast(new Intent("AppsFragment.action.PACKAGE_ADDED"));
        ShadowLooper.idleMainLooper();
        GridView grid = grid(home);
        android.view.View row = grid.getAdapter().getView(0, null, grid);
        row.findViewById(R.id.line_content).performLongClick();
        row = grid.getAdapter().getView(0, null, grid);
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.rl_delete).getVisibility());
        row.findViewById(R.id.rl_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除“门户网站”吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(apps.isAppInstalled("cn.com.galnevan.portal"));
        assertEquals(1, grid.getAdapter().getCount());
        final String sn = PreferenceUtils.getString(home, "DeviceSN");
        AppsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Map<String, String> told = EhAppsHandler.appsOf(sn);
                return told.size() == 1 && "1.3.2".equals(told.get("cn.com.galnevan.news"));
            }
        });
    }

    /**
     * The system's package broadcast, handed to the receivers the manifest declares for it (Robolectric
     * registers manifest receivers with their actions only, so a broadcast with data would reach none).
     */
    private static void systemBroadcast(String action, String pkg) throws Exception {
        EHApplication app = EHApplication.getInstance();
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
        ShadowLooper.idleMainLooper();
    }

    /** A native app the system installs or removes shows on the tab at once, with no pull to refresh. */
    @Test
    public void aNativeAppInstalledOrRemovedShowsAtOnce() throws Exception {
        Home home = openAppsTab();
        EHApplication app = EHApplication.getInstance();
        installOnPhone("cn.com.galnevan.mail", "2.1.0");
        systemBroadcast(Intent.ACTION_PACKAGE_ADDED, "cn.com.galnevan.mail");
        assertEquals(1, grid(home).getAdapter().getCount());
        TextView name = (TextView) grid(home).getAdapter().getView(0, null, grid(home)).findViewById(R.id.tv_name);
        assertEquals("企业邮箱", name.getText().toString());

        shadowOf(app.getPackageManager()).removePackage("cn.com.galnevan.mail");
        systemBroadcast(Intent.ACTION_PACKAGE_REMOVED, "cn.com.galnevan.mail");
        assertEquals(0, grid(home).getAdapter().getCount());
        assertFalse(new AppDao(home).isAppInstalled("cn.com.galnevan.mail"));
    }
}
