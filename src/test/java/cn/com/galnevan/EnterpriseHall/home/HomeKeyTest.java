package cn.com.galnevan.EnterpriseHall.home;

import android.content.Intent;
import android.net.Uri;

import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.login.LoginTestSupport;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home detects the security key on the TF card (through the key SDK stand-in) when a card is mounted,
 * and its removal: the key settings change and "cn.com.galnevan.key.status_changed" goes out.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeKeyTest {

    @After
    public void noKey() {
        System.clearProperty("meldatec.key.present");
    }

    private static boolean keyBroadcast(Home home, int hasKey) {
        List<Intent> sent = shadowOf(home.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            if ("cn.com.galnevan.key.status_changed".equals(intent.getAction())
                    && intent.getIntExtra("HasKey", -1) == hasKey) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void cardKeyIsFoundAndRemoved() throws Exception {
        final Home home = HomeTestSupport.loginToHome("EH-NEW-KEY-1", false, "zhangsan", "Zs#2026pass").get();
        System.setProperty("meldatec.key.present", "true");
        home.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/sdcard1")));
        LoginTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceUtils.getBoolean(home, "HasKey");
            }
        });
        assertEquals("TF", PreferenceUtils.getString(home, "KeyType"));
        assertTrue(keyBroadcast(home, 1));

        System.setProperty("meldatec.key.present", "false");
        home.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/sdcard1")));
        LoginTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PreferenceUtils.getBoolean(home, "HasKey");
            }
        });
        assertTrue(keyBroadcast(home, 0));
    }
}
