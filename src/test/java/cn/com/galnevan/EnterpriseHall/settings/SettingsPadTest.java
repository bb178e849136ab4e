package cn.com.galnevan.EnterpriseHall.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.apps.AppsTestSupport;
import cn.com.galnevan.EnterpriseHall.fragment.ModifyPhoneNumberFragment;
import cn.com.galnevan.EnterpriseHall.fragment.SettingsPadFragment;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** On a pad the settings list and the chosen setting's screen are side by side. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-xlarge-land-mdpi")
public class SettingsPadTest {

    @BeforeClass
    public static void server() throws Exception {
        AppsTestSupport.startServer();
    }

    @Test
    public void aSettingOpensBesideTheList() throws Exception {
        assertTrue(EHApplication.getInstance().isTablet);
        AppsTestSupport.login("ptr/wangwu", "Ww!2026pass");
        PreferenceUtils.put(EHApplication.getInstance(), "PhoneNumber", "13900000003");
        AppsTestSupport.bindChatService();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        AppsTestSupport.instantPullToRefresh(home.getWindow().getDecorView());
        home.findViewById(R.id.line_settings).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup rows = (ViewGroup) home.findViewById(R.id.list_setting);
        rows.getChildAt(8).performClick();
        ShadowLooper.idleMainLooper();

        SettingsPadFragment pad = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsPadFragment) {
                pad = (SettingsPadFragment) f;
            }
        }
        assertNotNull(pad);
        Fragment detail = pad.getChildFragmentManager().findFragmentById(R.id.fl_base_container);
        assertTrue(detail instanceof ModifyPhoneNumberFragment);
        assertEquals("13900000003",
                ((EditText) detail.getView().findViewById(R.id.et_phone_number)).getText().toString());
    }
}
