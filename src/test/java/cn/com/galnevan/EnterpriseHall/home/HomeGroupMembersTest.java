package cn.com.galnevan.EnterpriseHall.home;

import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.chat.ChatServers;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.login.LoginTestSupport;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Home fetches from the back end the names of group members it does not know yet.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGroupMembersTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatServers.startXmpp();
    }

    @Test
    public void unknownMembersAreFetched() throws Exception {
        final Home home = HomeTestSupport.loginToHome("EH-NEW-GROUP-1", false, "zhangsan", "Zs#2026pass").get();
        GroupInfo group = new GroupInfo("g-200@conference.pxh", "Finance");
        group.setMembers(Arrays.asList("zhangsan@pxh", "lisi@pxh"));
        // the group is made on the IM server (as the create-group screen does), so Home's own group
        // sync, once signed in, keeps it
        LoginTestSupport.waitFor(() -> home.xmppService.isAuthenticated());
        home.xmppService.createGroup(group);
        LoginTestSupport.waitFor(() -> new GroupDao(home).getGroup("g-200@conference.pxh") != null);
        assertNull(new UserDao(home).getUserById("lisi"));

        home.sendBroadcast(new Intent("ACTION_SYNC_GROUP_MEMBERS"));
        LoginTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new UserDao(home).getUserById("lisi") != null;
            }
        });
        assertEquals("Li Si", new UserDao(home).getUserById("lisi").getName());
    }
}
