package com.yuntongxun.plugin.im.ui.chatting;

import com.yuntongxun.plugin.greendao3.dao.contactdao.DBRXEmployeeTools;
import com.yuntongxun.plugin.greendao3.helper.RXContactHelper;
import com.yuntongxun.plugin.greendao3.helper.RXEmployee;
import com.yuntongxun.plugin.im.manager.IMPluginManager;

import org.json.JSONArray;
import org.robolectric.android.controller.ActivityController;

/**
 * The chat tests' support, opened to the red-packet tests of com.ralnebex: the platform home
 * signed in to IM, the peer account, and chats opened as the host opens them.
 */
public final class RedPacketChats {

    public static final String ME = ChatTestSupport.ME;
    public static final String PEER = ChatTestSupport.PEER;

    private static ImPeer peer;

    private RedPacketChats() {
    }

    /** Starts the home, signs in to the hall and IM; both accounts as the contacts sync stores them. */
    public static void startAndLogin() throws Exception {
        peer = ChatTestSupport.startAndLogin();
        employee(ME, "13800000001", "张三");
        employee(PEER, "13800000002", "李四");
    }

    private static void employee(String account, String mtel, String name) {
        RXEmployee employee = new RXEmployee();
        employee.setAccount(account);
        employee.setUid(mtel);
        employee.setMtel(mtel);
        employee.setUnm(name);
        DBRXEmployeeTools.getInstance().insert(employee, true);
        RXContactHelper.getInstance().saveRXEmployee(account, employee);
    }

    /** Another hall user signs in on this phone: the home's logout, then its login, which signs in to IM. */
    public static void signIn(String account, String password, final String imAccount) throws Exception {
        cn.com.galnevan.ydpt.home.MPApplication.getApplication().getHomePackage().methodModule.logout();
        cn.com.galnevan.ydpt.home.HomeTestSupport.login(account, password);
        waitFor(() -> imAccount.equals(com.yuntongxun.plugin.common.AppMgr.getUserId())
                && com.yuntongxun.plugin.common.SDKCoreHelper.isConnected());
    }

    public static ActivityController<ChattingActivity> openChat(String recipient) {
        return ChatTestSupport.openChat(recipient);
    }

    /** Makes a group with the members, as the host does (IMPluginManager.startGroupChat); answers its id. */
    public static String createGroup(java.util.List<String> members) throws Exception {
        final String[] id = new String[1];
        IMPluginManager.getManager().startGroupChat(ChatTestSupport.home, members, false, new com.yuntongxun.plugin.im.manager.OnCreateGroupStateListener() {
            public void onStart() {
            }

            public void onCompleted(String groupId) {
                id[0] = groupId;
            }

            public void onFailed(int errorCode) {
                id[0] = "failed " + errorCode;
            }
        });
        waitFor(() -> id[0] != null);
        return id[0];
    }

    /** The peer sends a text with user data to the account. */
    public static void peerSends(String to, String text, String userData) throws Exception {
        peer.sendText(to, text, userData);
    }

    /** What reached the peer since it last looked. */
    public static JSONArray peerPoll() throws Exception {
        return peer.poll();
    }

    /** The rows the chat shows. */
    public static android.widget.ListView rows(ActivityController<ChattingActivity> chat) {
        return ChatTestSupport.fragment(chat).getListView();
    }

    public static long countMessages(String session) {
        return ChatTestSupport.countMessages(session);
    }

    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        ChatTestSupport.waitFor(condition);
    }

    /** Drops the chats and the IM sign-in. */
    public static void logout() {
        ChatTestSupport.logout();
    }
}
