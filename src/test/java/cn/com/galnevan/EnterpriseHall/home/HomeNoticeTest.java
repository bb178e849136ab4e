package cn.com.galnevan.EnterpriseHall.home;

import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.login.LoginTestSupport;
import cn.com.galnevan.EnterpriseHall.xmpp.group.MessageDao2;
import cn.com.galnevan.EnterpriseHall.xmpp.info.ChatMessage2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Friend and group events reach Home over XMPP; each is stored as a notice (a friend request under
 * the requester's name, read from the back end) and announced with ACTION_IM_NOTICE_RECEIVED.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeNoticeTest {

    private static ChatMessage2 notice(Home home, int type) {
        for (ChatMessage2 m : new MessageDao2(home).queryAll()) {
            if (m.getType() == type) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void friendRequestAndGroupDeletionBecomeNotices() throws Exception {
        final Home home = HomeTestSupport.loginToHome("EH-NEW-NOTICE-1", false, "zhangsan", "Zs#2026pass").get();

        home.onFriendRequestReceived("lisi@pxh", "");
        LoginTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notice(home, ChatMessage2.MessageType.RECEIVED_SUBSCRIBE_USER.ordinal()) != null;
            }
        });
        assertTrue(notice(home, ChatMessage2.MessageType.RECEIVED_SUBSCRIBE_USER.ordinal()).getFrom().startsWith("lisi"));

        Intent deleted = new Intent("ACTION_GROUP_DELETE");
        deleted.putExtra("groupId", "g-100@conference.pxh");
        deleted.putExtra("groupName", "Project");
        home.sendBroadcast(deleted);
        LoginTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ChatMessage2 m = notice(home, ChatMessage2.MessageType.RECEIVED_DELETE_GROUP.ordinal());
                return m != null && "Project".equals(m.getGroupName());
            }
        });
    }
}
