package cn.com.galnevan.EnterpriseHall.home;

import android.view.View;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.fragment.AppsFragment;
import cn.com.galnevan.EnterpriseHall.fragment.ContactsFragment;
import cn.com.galnevan.EnterpriseHall.fragment.MessageFragment;
import cn.com.galnevan.EnterpriseHall.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * After login Home opens on its tabs and switches between messages, contacts, apps and settings; the
 * contacts tab shows only for a user with IM rights.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    private static String title(Home home) {
        return ((TextView) home.findViewById(R.id.tv_center_title)).getText().toString();
    }

    @Test
    public void tabsSwitchAfterLogin() throws Exception {
        Home home = HomeTestSupport.loginToHome("EH-NEW-HOME-1", false, "zhangsan", "Zs#2026pass").get();
        assertTrue(home.currentFragment instanceof MessageFragment);
        assertEquals("Messages", title(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.line_communications).getVisibility());

        home.findViewById(R.id.line_communications).performClick();
        assertTrue(home.currentFragment instanceof ContactsFragment);
        home.findViewById(R.id.line_apps).performClick();
        assertTrue(home.currentFragment instanceof AppsFragment);
        home.findViewById(R.id.line_settings).performClick();
        assertTrue(home.currentFragment instanceof SettingsFragment);
        home.findViewById(R.id.line_msg).performClick();
        assertTrue(home.currentFragment instanceof MessageFragment);
        assertEquals("Messages", title(home));
    }

    @Test
    public void contactsTabHiddenWithoutImRights() throws Exception {
        Home home = HomeTestSupport.loginToHome("EH-NEW-HOME-2", false, "wangwu", "Ww!2026pass").get();
        assertEquals(View.GONE, home.findViewById(R.id.line_communications).getVisibility());
    }
}
