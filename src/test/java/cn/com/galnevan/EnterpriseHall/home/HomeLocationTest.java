package cn.com.galnevan.EnterpriseHall.home;

import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.login.LoginTestSupport;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * Home records the device position ("longitude,latitude,altitude") from the location service.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLocationTest {

    @After
    public void noPosition() {
        System.clearProperty("baidu.location");
    }

    @Test
    public void positionIsRecorded() throws Exception {
        System.setProperty("baidu.location", "116.397,39.909,43.5");
        final Home home = HomeTestSupport.loginToHome("EH-NEW-LOC-1", false, "zhangsan", "Zs#2026pass").get();
        LoginTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PreferenceUtils.getString(home, "DevicePosition").isEmpty();
            }
        });
        assertEquals("116.397,39.909,43.5", PreferenceUtils.getString(home, "DevicePosition"));
    }
}
