package cn.com.galnevan.EnterpriseHall.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.action.AppsManagerAct;
import cn.com.galnevan.EnterpriseHall.action.Welcome;
import cn.com.galnevan.EnterpriseHall.core.AppStateManager;
import cn.com.galnevan.EnterpriseHall.core.NetworkMonitor;
import cn.com.galnevan.EnterpriseHall.db.AppDao;
import cn.com.galnevan.EnterpriseHall.knox.KnoxDao;
import cn.com.galnevan.EnterpriseHall.knox.KnoxManager;
import cn.com.galnevan.EnterpriseHall.knox.KnoxStateHolder;
import cn.com.galnevan.EnterpriseHall.knox.LicenseCallback;
import cn.com.galnevan.EnterpriseHall.model.DownloadFile;
import cn.com.galnevan.EnterpriseHall.receiver.HomeWatchReceiver;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The receivers — a pushed install, a notification tap, Knox results, the Home key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReceiversTest {

    @BeforeClass
    public static void server() throws Exception {
        AppsTestSupport.startServer();
    }

    /** The back end's install push, tapped, downloads the app; a native package goes to the installer. */
    @Test
    public void anAppPushedByTheServerIsDownloadedAndInstalled() throws Exception {
        PreferenceUtils.put(EHApplication.getInstance(), "DeviceSN", "EH-PUSH-INSTALL-1");
        Intent started = AppsTestSupport.tapInstallPush("cn.com.galnevan.mail", "V0101");
        DownloadFile file = (DownloadFile) started.getSerializableExtra("DownloadFile");
        assertEquals(System.getProperty("eh.portal.api.url") + "App/DownloadAppResource?AppVerId=V0101&ResourceType=APPPACKAGE",
                file.getDownloadPath());
        final Intent[] install = new Intent[1];
        AppsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                install[0] = shadowOf(EHApplication.getInstance()).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new File(install[0].getData().getPath()).length() > 0);
    }

    /** An inner app that the store lists is unzipped into its folder and is installed. */
    @Test
    public void anInnerAppPushedByTheServerIsUnzipped() throws Exception {
        PreferenceUtils.put(EHApplication.getInstance(), "DeviceSN", "EH-PUSH-INSTALL-2");
        AppsTestSupport.login("ptr/zhangsan", "Zs#2026pass");
        AppsTestSupport.refreshApps();
        final AppDao apps = new AppDao(EHApplication.getInstance());
        assertNull(apps.findApp("cn.com.galnevan.news"));
        AppsTestSupport.tapInstallPush("cn.com.galnevan.news", "V0201");
        AppsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return apps.findApp("cn.com.galnevan.news") != null;
            }
        });
        assertTrue(new File(AppsManagerAct.apkDir + "/A02/index.html").exists());
    }

    @Test
    public void aNotificationTapOpensTheHallFromItsStart() {
        EHApplication app = EHApplication.getInstance();
        app.sendBroadcast(new Intent("cn.com.galnevan.EnterpriseHall.NOTIFICATION_CLICK").setPackage(app.getPackageName())
                .putExtra("NotificationType", 2).putExtra("CUSTOM_DATA", "n1"));
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), open.getComponent().getClassName());
        assertEquals("n1", open.getStringExtra("CUSTOM_DATA"));
    }

    @Test
    public void knoxLicenceIsRefusedAndContainerResultsReachTheirScreen() {
        EHApplication app = EHApplication.getInstance();
        final List<String> seen = new ArrayList<String>();
        KnoxManager.getInstance().setLicenseCallback(new LicenseCallback() {
            public void onEnterpriseLicenseResult(int ret) {
                seen.add("knox " + ret);
            }

            public void onKnoxContainerCreated(int ret) {
                seen.add("edm " + ret);
            }

            public void onLicenseStatusChanged(String intent, String actionType) {
            }
        });
        KnoxManager.getInstance().setStateHolder(new KnoxStateHolder() {
            public void onSelfUninstallResult(int containerId, int result) {
                seen.add("container " + containerId + " " + result);
            }

            public void onKnoxContainerFailed(String message) {
            }
        });
        KnoxDao knox = KnoxDao.getInstance(app);
        knox.activateKnoxLicense("KNOX-KEY");
        knox.activateEnterpriseLicense("EDM-KEY");
        ShadowLooper.idleMainLooper();
        assertEquals("knox 201", seen.get(0));
        assertEquals("edm 201", seen.get(1));
        assertTrue(knox.createContainer("knox-b2b") < 0);

        PreferenceUtils.put(app, "KnoxContainerRequestId", 7);
        Bundle state = new Bundle();
        state.putInt("containerid", 100);
        for (int request : new int[] {8, 7}) {
            app.sendBroadcast(new Intent("com.samsung.enterprise.container_state_changed").setPackage(app.getPackageName())
                    .putExtra("requestId", request).putExtra("code", 0).putExtra("intent", state));
        }
        ShadowLooper.idleMainLooper();
        // only the container this app asked for counts
        assertEquals(3, seen.size());
        assertEquals("container 100 0", seen.get(2));
    }

    @Test
    public void theHomeKeyAndTheScreenLockAreReported() {
        final List<Boolean> lost = new ArrayList<Boolean>();
        AppStateManager.getInstance().setListener(new NetworkMonitor.NetworkListener() {
            public void onDisconnected(boolean isLost) {
                lost.add(isLost);
            }

            public void onConnected() {
            }
        });
        HomeWatchReceiver receiver = new HomeWatchReceiver();
        for (String reason : new String[] {"homekey", "lock", "other"}) {
            receiver.onReceive(EHApplication.getInstance(),
                    new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        }
        assertEquals(2, lost.size());
        assertEquals(Boolean.FALSE, lost.get(0));
        assertEquals(Boolean.TRUE, lost.get(1));
    }
}
