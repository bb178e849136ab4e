package cn.com.galnevan.EnterpriseHall.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.BraceletConfigurationAct;
import cn.com.galnevan.EnterpriseHall.action.BraceletStatusAct;
import cn.com.galnevan.EnterpriseHall.action.ConfigNewBraceletAct;
import cn.com.galnevan.EnterpriseHall.action.SearchBraceletAct;
import cn.com.galnevan.EnterpriseHall.action.UnPairingBraceletAct;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import com.smartteam.ble.bluetooth.LeController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


/** The bracelet key — pair a new one, read its state, make it ring, unpair it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BraceletTest {

    @After
    public void inReachAgain() {
        System.clearProperty("ble.bracelet.present");
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void pairReadRingAndUnpair() {
        EHApplication app = EHApplication.getInstance();
        BraceletConfigurationAct settings = Robolectric.buildActivity(BraceletConfigurationAct.class).setup().get();
        idle();
        ListView menu = (ListView) settings.findViewById(R.id.listView);
        assertEquals(4, menu.getAdapter().getCount());

        ConfigNewBraceletAct config = Robolectric.buildActivity(ConfigNewBraceletAct.class).setup().get();
        config.findViewById(R.id.btn_config).performClick();
        idle();
        assertEquals("手环配置成功", ((TextView) config.findViewById(R.id.tv_config_bracelet_description)).getText().toString());
        assertTrue(PreferenceUtils.getBoolean(app, "BOUND_STATUS"));
        assertEquals("BLUETOOTH", PreferenceUtils.getString(app, "KeyType"));

        BraceletStatusAct status = Robolectric.buildActivity(BraceletStatusAct.class).setup().get();
        idle();
        assertEquals("100%", ((TextView) status.findViewById(R.id.tv_remaining_capacity)).getText().toString());
        assertEquals("V1.0.8", ((TextView) status.findViewById(R.id.tv_current_firmware_version)).getText().toString());

        SearchBraceletAct find = Robolectric.buildActivity(SearchBraceletAct.class).setup().get();
        find.findViewById(R.id.btn_find).performClick();
        idle();
        assertEquals(null, alert());
        status.findViewById(R.id.btn_get_status).performClick();
        idle();
        // ringing costs the bracelet some battery
        assertEquals("99%", ((TextView) status.findViewById(R.id.tv_remaining_capacity)).getText().toString());

        UnPairingBraceletAct unpair = Robolectric.buildActivity(UnPairingBraceletAct.class).setup().get();
        unpair.findViewById(R.id.btn_ensure).performClick();
        idle();
        assertEquals("已解除配对", alert());
        // the answer came, so the 15 s unpair timeout reports nothing afterwards
        ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("已解除配对", alert());
        assertFalse(PreferenceUtils.getBoolean(app, "BOUND_STATUS"));
        assertFalse(LeController.INSTANCE.connectState);
        assertEquals("", PreferenceUtils.getString(app, "KeyType"));
    }

    @Test
    public void aBraceletOutOfReachIsNotFoundAndCannotBeAsked() {
        System.setProperty("ble.bracelet.present", "false");
        ConfigNewBraceletAct config = Robolectric.buildActivity(ConfigNewBraceletAct.class).setup().get();
        config.findViewById(R.id.btn_config).performClick();
        idle();
        assertEquals("没有找到新手环，是否重新搜索？", alert());
        assertEquals("请将手环靠近手机，点击“配置”开始配对",
                ((TextView) config.findViewById(R.id.tv_config_bracelet_description)).getText().toString());

        BraceletStatusAct status = Robolectric.buildActivity(BraceletStatusAct.class).setup().get();
        idle();
        assertEquals("手环未连接，请检查手环", alert());
        assertEquals("", ((TextView) status.findViewById(R.id.tv_remaining_capacity)).getText().toString());
    }
}
