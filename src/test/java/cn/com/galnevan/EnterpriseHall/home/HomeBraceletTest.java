package cn.com.galnevan.EnterpriseHall.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.core.BraceletController;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import com.smartteam.ble.bluetooth.LeController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bracelet key drops its connection; after 20 minutes without it Home alerts ("bracelet
 * disconnected" notification) and ends the key login.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBraceletTest {

    @After
    public void unpair() {
        // the bracelet stand-in is one for the JVM: leave it unpaired
        LeController.INSTANCE.connect();
        LeController.INSTANCE.unbind();
    }

    private static boolean alerted(Home home) {
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ("The bracelet is disconnected.".equals(String.valueOf(shadowOf(n).getContentText()))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void disconnectAlertAfterTwentyMinutes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Home home = HomeTestSupport.loginToHome("EH-NEW-BAND-1", false, "zhangsan", "Zs#2026pass").get();
        // the bracelet paired in the settings is the key
        BraceletController.getInstance(home).startConfig();
        HomeTestSupport.idle(0);
        PreferenceUtils.putBoolean(home, "KeyHasLogin", true);

        // Home counts the 20 minutes from when its receiver gets the drop: that can be a frame after the
        // drop itself, when a layout requested on the main thread holds the broadcast until the next frame
        final long[] received = new long[1];
        home.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = SystemClock.uptimeMillis();
            }
        }, new IntentFilter("cn.com.galnevan.bracelet.BRACELET_DISCONNECT_ACTION"));
        LeController.INSTANCE.disconnect();
        for (int frame = 0; frame < 10 && received[0] == 0; frame++) {
            HomeTestSupport.idle(16);
        }
        HomeTestSupport.idle(received[0] + 19 * 60 * 1000 - SystemClock.uptimeMillis());
        assertFalse(alerted(home));
        assertTrue(PreferenceUtils.getBoolean(home, "KeyHasLogin"));

        HomeTestSupport.idle(60 * 1000 + 1);
        assertTrue(alerted(home));
        assertFalse(PreferenceUtils.getBoolean(home, "KeyHasLogin"));
    }
}
