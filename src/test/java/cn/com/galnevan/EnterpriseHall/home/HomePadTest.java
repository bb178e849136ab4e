package cn.com.galnevan.EnterpriseHall.home;

import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.fragment.EmptyFragment;
import cn.com.galnevan.EnterpriseHall.fragment.MessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * On a pad Home shows the messages list with its detail pane beside it, empty until a
 * conversation is chosen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class HomePadTest {

    @Test
    public void padShowsTheDetailPaneBesideTheList() throws Exception {
        Home home = HomeTestSupport.loginToHome("EH-NEW-PAD-1", false, "zhangsan", "Zs#2026pass").get();
        assertTrue(home.application.isTablet);
        MessageFragment messages = (MessageFragment) home.currentFragment;
        assertTrue(messages.currentFragment instanceof EmptyFragment);
    }
}
