package cn.com.galnevan.EnterpriseHall.home;

import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.chat.ChatServers;
import cn.com.galnevan.EnterpriseHall.chat.Peer;
import cn.com.galnevan.EnterpriseHall.login.LoginTestSupport;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.group.MessageDao2;
import cn.com.galnevan.EnterpriseHall.xmpp.info.ChatMessage2;

import com.google.gson.JsonObject;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.InvitationRejectionListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.EhHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home on the IM server (prosody): it signs in by itself, and answers friend requests and group
 * invitations for the notices screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeImTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatServers.startXmpp();
    }

    private static Home signedIn(String deviceSN) throws Exception {
        final Home home = HomeTestSupport.loginToHome(deviceSN, false, "zhangsan", "Zs#2026pass").get();
        LoginTestSupport.waitFor(() -> home.xmppState == 0 && home.xmppService.isAuthenticated());
        return home;
    }

    private static int sent(Home home, String action) {
        int count = 0;
        for (Intent intent : shadowOf(home.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    /** The peer's roster entry for zhangsan ("type/status"), as the IM server keeps it. */
    private static String entry(Peer peer) {
        RosterEntry e = peer.connection.getRoster().getEntry("zhangsan@pxh");
        return e == null ? null : e.getType() + "/" + e.getStatus();
    }

    /** The peer asks zhangsan to be friends; returns once Home stored the request as a notice. */
    private static void askFriendship(final Home home, final Peer peer, final String jid) throws Exception {
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo("zhangsan@pxh");
        peer.connection.sendPacket(subscribe);
        LoginTestSupport.waitFor(() -> {
            for (ChatMessage2 m : new MessageDao2(home).queryAll()) {
                if (m.getType() == ChatMessage2.MessageType.RECEIVED_SUBSCRIBE_USER.ordinal()
                        && m.getFrom().startsWith(jid)) {
                    return true;
                }
            }
            return false;
        });
        LoginTestSupport.waitFor(() -> "none/subscribe".equals(entry(peer)));
    }

    /** A members-only room of the peer, with zhangsan made a member and invited. */
    private static MultiUserChat inviteToRoom(Peer peer, String jid, String name) throws Exception {
        MultiUserChat room = new MultiUserChat(peer.connection, jid);
        room.join("owner");
        Form form = room.getConfigurationForm().createAnswerForm();
        form.setAnswer("muc#roomconfig_roomname", name);
        form.setAnswer("muc#roomconfig_persistentroom", true);
        form.setAnswer("muc#roomconfig_membersonly", true);
        form.setAnswer("muc#roomconfig_publicroom", true);
        room.sendConfigurationForm(form);
        room.grantMembership("zhangsan@pxh");
        room.invite("zhangsan@pxh", name);
        return room;
    }

    /**
     * Home signs in to IM (registering its IM account on first use), binds the IM account to
     * the user on the back end, and then fetches the pushes that waited for it.
     */
    @Test
    public void signsInBindsTheAccountAndFetchesPendingPushes() throws Exception {
        LoginTestSupport.startServer();
        EhHandler.userById("zhangsan").remove("ImAccount");
        JsonObject push = new JsonObject();
        push.addProperty("COMMAND_ID", "cmd-88");
        push.addProperty("COMMAND_TYPE", "Notification");
        push.addProperty("NOTIFICATION_TITLE", "Missed chat");
        push.addProperty("NOTIFICATION_MESSAGE", "Li Si: see you at ten");
        push.addProperty("NOTIFICATION_PARAMS", "");
        push.addProperty("NOTIFICATION_TYPE", "2");
        push.addProperty("CUSTOM_DATA", "");
        EhHandler.queuePush("EH-NEW-IM-1", push);

        final Home home = signedIn("EH-NEW-IM-1");
        assertEquals("zhangsan@pxh", PreferenceUtils.getString(home, "account"));
        LoginTestSupport.waitFor(() -> EhHandler.userById("zhangsan").has("ImAccount"));
        assertEquals("zhangsan@pxh", EhHandler.userById("zhangsan").get("ImAccount").getAsString());
        LoginTestSupport.waitFor(() -> {
            for (Intent sent : shadowOf(home.getApplication()).getBroadcastIntents()) {
                if ("cn.com.galnevan.EnterpriseHall.SHOW_NOTIFICATION".equals(sent.getAction())
                        && "Missed chat".equals(sent.getStringExtra("NOTIFICATION_TITLE"))) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * From the notices the user refuses or accepts a friend request, and refuses or agrees to a
     * group invitation: the other account is told, and the groups are brought up to date.
     */
    @Test
    public void answersFriendRequestsAndGroupInvitations() throws Exception {
        final Home home = signedIn("EH-NEW-IM-2");
        Peer zhaoliu = new Peer("zhaoliu", "im-zhaoliu");
        Peer sunqi = new Peer("sunqi", "im-sunqi");
        try {
            askFriendship(home, sunqi, "sunqi@pxh");
            home.sendBroadcast(new Intent("ACTION_SEND_UNSUBSCRIBED").putExtra("user", "sunqi@pxh").putExtra("name", "sunqi"));
            // the request is no longer pending (the entry stays without subscription, or goes)
            LoginTestSupport.waitFor(() -> entry(sunqi) == null || "none/null".equals(entry(sunqi)));

            askFriendship(home, zhaoliu, "zhaoliu@pxh");
            home.sendBroadcast(new Intent("ACTION_SEND_SUBSCRIBED").putExtra("user", "zhaoliu@pxh").putExtra("name", "zhaoliu"));
            LoginTestSupport.waitFor(() -> String.valueOf(entry(zhaoliu)).matches("(to|both)/null"));

            final GroupDao groups = new GroupDao(home);
            MultiUserChat refused = inviteToRoom(zhaoliu, "i8-trip@conference.pxh", "Trip");
            final List<String> declined = new CopyOnWriteArrayList<String>();
            refused.addInvitationRejectionListener(new InvitationRejectionListener() {
                @Override
                public void invitationDeclined(String invitee, String reason) {
                    declined.add(invitee);
                }
            });
            LoginTestSupport.waitFor(() -> groups.getGroup("i8-trip@conference.pxh") != null);
            home.sendBroadcast(new Intent("ACTION_REFUSE_JOIN_GROUP").putExtra("groupId", "i8-trip@conference.pxh")
                    .putExtra("inviter", "zhaoliu@pxh").putExtra("groupName", "Trip"));
            LoginTestSupport.waitFor(() -> !declined.isEmpty());
            assertTrue(declined.get(0).startsWith("zhangsan@pxh"));

            inviteToRoom(zhaoliu, "i8-audit@conference.pxh", "Audit");
            LoginTestSupport.waitFor(() -> groups.getGroup("i8-audit@conference.pxh") != null);
            final int syncs = sent(home, "ACTION_SYNC_GROUP");
            home.sendBroadcast(new Intent("ACTION_AGREE_JOIN_GROUP").putExtra("groupId", "i8-audit@conference.pxh")
                    .putExtra("inviter", "zhaoliu@pxh").putExtra("groupName", "Audit"));
            LoginTestSupport.waitFor(() -> sent(home, "ACTION_SYNC_GROUP") > syncs);
            assertEquals("Audit", groups.getGroup("i8-audit@conference.pxh").getName());
        } finally {
            zhaoliu.close();
            sunqi.close();
        }
    }
}
