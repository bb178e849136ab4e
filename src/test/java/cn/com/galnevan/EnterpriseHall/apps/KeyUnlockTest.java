package cn.com.galnevan.EnterpriseHall.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ExtraSecKeySettingAct;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import net.meldatec.sdk.SDK;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;


/** Open a key-guarded app after the security key (TF card) has logged in with its PIN. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeyUnlockTest {

    @BeforeClass
    public static void server() throws Exception {
        AppsTestSupport.startServer();
    }

    @After
    public void keyRemoved() {
        System.clearProperty("meldatec.key.present");
    }

    @Test
    public void theKeyPinUnlocksTheApp() throws Exception {
        EHApplication app = EHApplication.getInstance();
        AppsTestSupport.login("ptr/zhangsan", "Zs#2026pass");
        AppsTestSupport.refreshApps();
        // the approval app is installed on the phone
        ComponentName main = new ComponentName("cn.com.galnevan.oa", "cn.com.galnevan.oa.Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        // Home makes the key SDK when it starts; the TF card is in
        app.secSdk = new SDK(app, null);
        System.setProperty("meldatec.key.present", "true");
        PreferenceUtils.put(app, "KeyType", "TF");

        Intent intent = new Intent(app, ExtraSecKeySettingAct.class).putExtra("MainBundleId", "cn.com.galnevan.oa");
        ExtraSecKeySettingAct screen = Robolectric.buildActivity(ExtraSecKeySettingAct.class, intent).setup().get();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("移动审批", ((TextView) screen.findViewById(R.id.tv_name_2)).getText().toString());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请插入TF卡密钥并输入PIN码", ((TextView) dialog.findViewById(R.id.tv_key_status)).getText().toString());

        ((EditText) dialog.findViewById(R.id.et_key_pin)).setText("87654321");
        dialog.findViewById(R.id.btn_key_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("PIN码不正确", ((TextView) dialog.findViewById(R.id.tv_key_error)).getText().toString());
        assertFalse(PreferenceUtils.getBoolean(app, "KeyHasLogin"));

        ((EditText) dialog.findViewById(R.id.et_key_pin)).setText(System.getProperty("meldatec.key.pin", "12345678"));
        dialog.findViewById(R.id.btn_key_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceUtils.getBoolean(app, "KeyHasLogin"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("cn.com.galnevan.oa", opened.getComponent().getPackageName());
        assertTrue(screen.isFinishing());
    }
}
