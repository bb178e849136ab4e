package cn.com.galnevan.ydpt.home;

import android.widget.FrameLayout;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.galnevan.ydpt.home.action.HomeReactAction;
import cn.com.galnevan.ydpt.home.network.response.AppResponse;
import galnevan.ydpt.rn.core.RNCacheViewManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The platform home starts from MPApplication and HomeReactAction with its React root and
 * packages, and the page's login reaches the hall (user record and app list).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class PlatformHomeStartTest {

    @Test
    public void homeStartsWithItsModulesAndLogsIn() throws Exception {
        HomeTestSupport.startServer();
        HomeReactAction home = HomeTestSupport.startHome();
        MPApplication app = MPApplication.getApplication();

        assertSame(home, app.getHomeReactAction());
        ReactRootView root = RNCacheViewManager.getRootView();
        assertSame(home.findViewById(android.R.id.content), ((FrameLayout) root.getParent()).getParent());
        assertNotNull(app.getHomePackage().methodModule);
        assertNotNull(app.getHomePackage().openPageModule);
        assertNotNull(app.getHomePackage().handleDataModule);
        assertEquals(HomeReactAction.JS_COMPONENT_NAME, root.getJSModuleName());
        assertFalse(app.deviceId.isEmpty());

        assertEquals("error: 用户名或密码错误", HomeTestSupport.login(HomeTestSupport.ACCOUNT, "wrong"));
        assertNull(home.deviceRegisterResponse);

        assertEquals("1001", HomeTestSupport.login(HomeTestSupport.ACCOUNT, HomeTestSupport.PASSWORD));
        assertEquals("Head Office/IT Centre", home.deviceRegisterResponse.getOuFullName());
        assertEquals(4, home.appList.size());
        boolean keyApp = false;
        for (AppResponse a : home.appList) keyApp |= "Key".equals(a.getAccessType());
        assertTrue(keyApp);

        app.getHomePackage().methodModule.logout();
        assertNull(home.deviceRegisterResponse);
        assertTrue(home.appList.isEmpty());
    }
}
