package cn.com.galnevan.EnterpriseHall.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.AppsManagerAct;
import cn.com.galnevan.EnterpriseHall.db.AppDao;
import cn.com.galnevan.EnterpriseHall.db.DownloadDao;
import cn.com.galnevan.EnterpriseHall.model.DownloadFile;
import cn.com.galnevan.EnterpriseHall.service.DownloadService;
import cn.com.galnevan.EnterpriseHall.view.progress.button.CircularProgressButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

/** Download and install apps from the store. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppDownloadTest {

    @BeforeClass
    public static void server() throws Exception {
        AppsTestSupport.startServer();
    }

    private AppsManagerAct openStore() throws Exception {
        AppsTestSupport.login("ptr/zhangsan", "Zs#2026pass");
        AppsTestSupport.refreshApps();
        AppsManagerAct store = Robolectric.buildActivity(AppsManagerAct.class).setup().get();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        return store;
    }

    /** The store row of the app, laid out. */
    private CircularProgressButton button(AppsManagerAct store, String appName) {
        GridView grid = (GridView) store.findViewById(R.id.grid_uninstalled_apps);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            if (appName.equals(((android.widget.TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return (CircularProgressButton) row.findViewById(R.id.cpb_download);
            }
        }
        throw new AssertionError(appName + " not listed");
    }

    private DownloadService runDownload(AppsManagerAct store) {
        Intent started = shadowOf(store).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        DownloadService service = Robolectric.buildService(DownloadService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        return service;
    }

    @Test
    public void innerAppIsDownloadedUnzippedAndInstalled() throws Exception {
        AppsManagerAct store = openStore();
        CircularProgressButton add = button(store, "企业新闻");
        add.performClick();
        assertEquals("连接中", add.getText().toString());
        runDownload(store);
        final AppDao apps = new AppDao(EHApplication.getInstance());
        AppsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
                return apps.isAppInstalled("cn.com.galnevan.news");
            }
        });
        assertTrue(new File(AppsManagerAct.apkDir + "/A02/index.html").exists());
        assertTrue("the zip is removed once unpacked", !new File(AppsManagerAct.apkDir + "/A02.zip").exists());
        DownloadFile record = new DownloadDao(store).findByUrl(System.getProperty("eh.api.url")
                + "App/DownloadAppResource?AppVerId=V0201&ResourceType=APPPACKAGE");
        assertEquals(DownloadFile.DownloadState.DOWNLOAD_COMPLETED.ordinal(), record.getStatus());
        assertEquals(100, record.getProgress());
    }

    @Test
    public void nativeAppIsDownloadedThenHandedToTheInstaller() throws Exception {
        AppsManagerAct store = openStore();
        button(store, "企业邮箱").performClick();
        runDownload(store);
        final Intent[] install = new Intent[1];
        AppsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
                install[0] = shadowOf(EHApplication.getInstance()).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new File(install[0].getData().getPath()).length() > 0);
    }

    @Test
    public void webAppIsAddedWithoutDownload() throws Exception {
        AppsManagerAct store = openStore();
        button(store, "门户网站").performClick();
        assertTrue(new AppDao(store).isAppInstalled("cn.com.galnevan.portal"));
        assertEquals(null, shadowOf(store).getNextStartedService());
    }
}
