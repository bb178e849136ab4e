package cn.com.galnevan.EnterpriseHall.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import cn.com.galnevan.EnterpriseHall.action.ExtraSecKeySettingAct;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.action.InnerAppAct;
import cn.com.galnevan.EnterpriseHall.db.AppDao;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home opens the app the default-run setting asks for, once its gateway port is up, handing it the
 * user's encrypted parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeOpenAppTest {

    /** Installs the mail app and makes it the default-run app ("bundle;hasKey"). */
    private static void installMailAsDefaultRun(String hasKey) throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName mail = new ComponentName("cn.com.galnevan.mail", "cn.com.galnevan.mail.MainActivity");
        packages.addActivityIfNotPresent(mail);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(mail, launcher);
        PreferenceUtils.put(RuntimeEnvironment.getApplication(), "DefaultRunApp", "cn.com.galnevan.mail;" + hasKey);
    }

    @Test
    public void defaultRunAppOpensWithTheUserParameters() throws Exception {
        installMailAsDefaultRun("0");

        Home home = HomeTestSupport.loginToHome("EH-NEW-APP-1", false, "zhangsan", "Zs#2026pass").get();

        Intent opened = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && "cn.com.galnevan.mail".equals(next.getComponent().getPackageName())) {
                opened = next;
            }
        }
        assertNotNull("the mail app was not opened", opened);
        assertFalse(opened.getStringExtra("EncryptParams").isEmpty());
        assertEquals("", PreferenceUtils.getString(home, "DefaultRunApp"));
    }

    /** A default-run app that needs the security key is not opened: Home asks for the key first. */
    @Test
    public void keyGuardedDefaultRunAppAsksForTheKey() throws Exception {
        installMailAsDefaultRun("1");
        HomeTestSupport.loginToHome("EH-NEW-APP-2", false, "zhangsan", "Zs#2026pass").get();

        Intent keyScreen = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse("opened without the key", next.getComponent() != null
                    && "cn.com.galnevan.mail".equals(next.getComponent().getPackageName()));
            if (next.getComponent() != null
                    && ExtraSecKeySettingAct.class.getName().equals(next.getComponent().getClassName())) {
                keyScreen = next;
            }
        }
        assertNotNull("the key was not asked for", keyScreen);
        assertEquals("cn.com.galnevan.mail", keyScreen.getStringExtra("SecondBundleId"));
    }

    /** An H5 app asks (through its Cordova plug-in) to open another app by bundle id: the apps tab opens it. */
    @Test
    public void anH5AppOpensAnotherAppByItsBundleId() throws Exception {
        assertOpensNews("EH-NEW-APP-3", R.id.line_msg);
    }

    /** The same while the apps tab (from which the H5 app was opened) is still showing. */
    @Test
    public void anH5AppOpensAnotherAppWhileTheAppsTabShows() throws Exception {
        assertOpensNews("EH-NEW-APP-4", R.id.line_apps);
    }

    /** Loads the apps tab, moves to the tab given, and has an H5 app ask for the news app. */
    private static void assertOpensNews(String deviceSN, int tab) throws Exception {
        Home home = HomeTestSupport.loginToHome(deviceSN, false, "zhangsan", "Zs#2026pass").get();
        home.findViewById(R.id.line_apps).performClick();
        HomeTestSupport.instantPullToRefresh(home.getWindow().getDecorView());
        AppDao apps = new AppDao(home);
        for (int i = 0; i < 40 && apps.getAllApps().isEmpty(); i++) {
            HomeTestSupport.idle(500);
            Thread.sleep(50);
        }
        apps.save(new AppInfo("A02", "cn.com.galnevan.news", "1.3.2", 1L));
        home.findViewById(tab).performClick();

        home.sendBroadcast(new Intent("cn.com.galnevan.app.ACTION_OPEN_APP").putExtra("appBundleId", "cn.com.galnevan.news"));
        HomeTestSupport.idle(500);
        Intent opened = null;
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (InnerAppAct.class.getName().equals(next.getComponent().getClassName())) {
                opened = next;
            }
        }
        assertNotNull("the news app was not opened", opened);
        assertEquals("企业新闻", ((AppInfo) opened.getSerializableExtra("AppInfo")).getAppName());
    }
}
