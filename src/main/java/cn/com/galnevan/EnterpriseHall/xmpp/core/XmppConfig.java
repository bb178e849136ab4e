package cn.com.galnevan.EnterpriseHall.xmpp.core;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.xmpp.core.manager.GroupManager;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.FriendDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.MessageDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.SessionDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One XMPP connection (smack) of XXService: register, login, roster, chat messages with
 * receipts, and group chats as members-only MUC rooms.
 */
public class XmppConfig {

    /** Log tag of the chat screens. */
    public static final String TAG = "XmppConfig";

    /** The chat domain accounts live in ({@code <ImLoginId>@pxh}). */
    public static final String DOMAIN = System.getProperty("eh.xmpp.domain", "pxh");
    /** The host and port the connection goes to. */
    public static final String HOST = System.getProperty("eh.xmpp.host", DOMAIN);
    public static final int PORT = Integer.getInteger("eh.xmpp.port", 5222);
    /** The MUC service of group chats. */
    public static final String CONFERENCE = System.getProperty("eh.xmpp.conference", "conference." + DOMAIN);
    public static final String RESOURCE = "EnterpriseHall";
    public static Roster.SubscriptionMode subscriptionMode = Roster.SubscriptionMode.manual;

    private static final String RECEIPT = "received";
    private static final String RECEIPT_NS = "urn:xmpp:receipts";

    private final XXService service;
    private final FriendDao friendDao;
    private final GroupDao groupDao;
    private final MessageDao messageDao;
    private final SessionDao sessionDao;
    private XMPPConnection connection;
    private ManualSubscribeListener statusListener;
    private AcceptAllListener packetListener;
    private final Map<String, MultiUserChat> rooms = new HashMap<String, MultiUserChat>();
    private String user;

    public XmppConfig(XXService service) {
        this.service = service;
        friendDao = new FriendDao(service);
        groupDao = new GroupDao(service);
        messageDao = new MessageDao(service);
        sessionDao = new SessionDao(service);
    }

    public void setStatusListener(ManualSubscribeListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setPacketListener(AcceptAllListener packetListener) {
        this.packetListener = packetListener;
    }

    private synchronized XMPPConnection connect() throws XMPPException {
        if (connection == null) {
            ConnectionConfiguration config = new ConnectionConfiguration(HOST, PORT, DOMAIN);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
            config.setSASLAuthenticationEnabled(true);
            config.setReconnectionAllowed(false);
            config.setSendPresence(false);
            config.setRosterLoadedAtLogin(true);
            connection = new XMPPConnection(config);
        }
        if (!connection.isConnected()) {
            connection.connect();
        }
        return connection;
    }

    /** The account's node: "zhangsan" for "zhangsan" or "zhangsan@pxh". */
    private static String node(String username) {
        return username.contains("@") ? StringUtils.parseName(username) : username;
    }

    /**
     * Creates the account on the server (in-band registration) and logs in with it; an account that
     * exists already is logged in with the password given.
     */
    public LoginResult register(String username, String password) throws XMPPException {
        XMPPConnection conn = connect();
        try {
            new AccountManager(conn).createAccount(node(username), password);
        } catch (XMPPException e) {
            XMPPError error = e.getXMPPError();
            if (error == null || (error.getCode() != 409 && !"conflict".equals(error.getCondition()))) {
                throw e;
            }
        }
        if (!login(username, password)) {
            return LoginResult.REGISTER_ERROR;
        }
        onLoggedIn();
        PreferenceUtils.putString(service, "account", username);
        PreferenceUtils.putString(service, "password", password);
        return LoginResult.SUCCESS;
    }

    public boolean login(String username, String password) throws XMPPException {
        XMPPConnection conn = connect();
        if (conn.isAuthenticated()) {
            return true;
        }
        try {
            conn.login(node(username), password, RESOURCE);
        } catch (XMPPException e) {
            // A refused login leaves the stream unusable; the next attempt connects afresh.
            disconnect();
            connection = null;
            throw e;
        }
        user = StringUtils.parseName(conn.getUser());
        conn.getRoster().setSubscriptionMode(subscriptionMode);
        conn.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                onMessage((Message) packet);
            }
        }, new PacketTypeFilter(Message.class));
        conn.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                onPresence((Presence) packet);
            }
        }, new PacketTypeFilter(Presence.class));
        MultiUserChat.addInvitationListener(conn, new InvitationListener() {
            @Override
            public void invitationReceived(org.jivesoftware.smack.Connection c, String room, String inviter,
                                           String reason, String password, Message message) {
                joinRoom(room, user);
                refreshRoomMembers(room);
                Intent intent = new Intent("ACTION_RECEIVE_GROUP_INVITATION");
                intent.putExtra("groupId", room);
                intent.putExtra("inviter", StringUtils.parseBareAddress(inviter));
                intent.putExtra("groupName", reason);
                service.sendBroadcast(intent);
            }
        });
        GroupManager.getInstance().setMemberSync(new Runnable() {
            @Override
            public void run() {
                refreshAllRooms();
            }
        });
        return conn.isAuthenticated();
    }

    /** After login: presence, the roster copied to the local store, and the groups joined. */
    public void onLoggedIn() {
        if (!isAuthenticated()) {
            return;
        }
        connection.sendPacket(new Presence(Presence.Type.available));
        syncRoster();
        getGroups();
    }

    public boolean isAuthenticated() {
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    public void logout() {
        disconnect();
    }

    public synchronized void disconnect() {
        if (connection != null && connection.isConnected()) {
            connection.disconnect(new Presence(Presence.Type.unavailable));
        }
        rooms.clear();
    }

    private String bare(String jid) {
        return jid.contains("@") ? jid : jid + "@" + DOMAIN;
    }

    /* ---- roster ---- */

    private void syncRoster() {
        Roster roster = connection.getRoster();
        friendDao.clear();
        for (RosterEntry entry : roster.getEntries()) {
            friendDao.saveFriend(entry.getUser(), entry.getName());
            Presence p = roster.getPresence(entry.getUser());
            friendDao.updatePresence(entry.getUser(), p.isAvailable()
                    ? ChatMessage.PresenceStatus.ONLINE.ordinal() : ChatMessage.PresenceStatus.OFFLINE.ordinal());
        }
    }

    /** Adds a roster entry (which also asks the contact for a subscription). */
    public void createGroup(String jid, String name, String[] groups) {
        try {
            connection.getRoster().createEntry(bare(jid), name, groups);
            friendDao.saveFriend(bare(jid), name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean removeUser(String jid) {
        try {
            Roster roster = connection.getRoster();
            RosterEntry entry = roster.getEntry(bare(jid));
            if (entry != null) {
                roster.removeEntry(entry);
            }
            friendDao.deleteFriend(bare(jid));
            // callers hear of the removal (XXService reports only a failure itself)
            service.sendBroadcast(new Intent("ACTION_REMOVE_USER"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void sendPresence(String to, Presence.Type type) {
        Presence presence = new Presence(type);
        presence.setTo(bare(to));
        connection.sendPacket(presence);
    }

    public void requestFriend(String jid) {
        sendPresence(jid, Presence.Type.subscribe);
    }

    public void acceptFriend(String jid) {
        sendPresence(jid, Presence.Type.subscribed);
        if (connection.getRoster().getEntry(bare(jid)) == null) {
            sendPresence(jid, Presence.Type.subscribe);
        }
    }

    public void rejectFriend(String jid) {
        sendPresence(jid, Presence.Type.unsubscribed);
    }

    public void sendSubscribe(String jid) {
        sendPresence(jid, Presence.Type.subscribe);
    }

    private void onPresence(Presence presence) {
        String from = StringUtils.parseBareAddress(presence.getFrom());
        if (from.endsWith("@" + CONFERENCE)) {
            return;
        }
        String status = presence.getStatus() == null ? "" : presence.getStatus();
        switch (presence.getType()) {
            case available:
                friendDao.updatePresence(from, ChatMessage.PresenceStatus.ONLINE.ordinal());
                break;
            case unavailable:
                friendDao.updatePresence(from, ChatMessage.PresenceStatus.OFFLINE.ordinal());
                break;
            case subscribe:
                if (subscriptionMode == Roster.SubscriptionMode.accept_all) {
                    if (packetListener != null) packetListener.onFriendRequestReceived(from, status);
                } else if (statusListener != null) {
                    statusListener.onRosterRequestReceived(from, status);
                }
                break;
            case subscribed:
                friendDao.saveFriend(from, null);
                if (subscriptionMode == Roster.SubscriptionMode.accept_all) {
                    if (packetListener != null) packetListener.onFriendRequestAccepted(from, status);
                } else if (statusListener != null) {
                    statusListener.onRosterRequestAccepted(from, status);
                }
                break;
            case unsubscribed:
                if (subscriptionMode == Roster.SubscriptionMode.accept_all) {
                    if (packetListener != null) packetListener.onFriendRequestRejected(from, status);
                } else if (statusListener != null) {
                    statusListener.onRosterRequestRejected(from, status);
                }
                break;
            case unsubscribe:
                friendDao.deleteFriend(from);
                if (subscriptionMode == Roster.SubscriptionMode.accept_all) {
                    if (packetListener != null) packetListener.onFriendDeleted(from, status);
                } else if (statusListener != null) {
                    statusListener.onRemovedFromRoster(from, status);
                }
                break;
            default:
                break;
        }
    }

    /** The name shown for a chat: the room name, the roster name or the user id. */
    public String getChatName(String jid) {
        GroupInfo group = groupDao.getGroup(jid);
        if (group != null) {
            return group.getName();
        }
        if (connection != null) {
            RosterEntry entry = connection.getRoster().getEntry(jid);
            if (entry != null && !TextUtils.isEmpty(entry.getName())) {
                return entry.getName();
            }
        }
        return jid.split("@")[0];
    }

    /* ---- messages ---- */

    /**
     * Sends a chat message given as ChatMessage JSON to a user or room jid and stores it. A file
     * message carries the file's bytes. Returns the stored message with its delivery state.
     */
    public ChatMessage sendMessage(String to, String json) {
        ChatMessage message = ChatMessage.fromJson(json);
        boolean group = to.endsWith("@" + CONFERENCE);
        Message packet = new Message(to, group ? Message.Type.groupchat : Message.Type.chat);
        String packetId = packet.getPacketID();
        if (!TextUtils.isEmpty(message.getResendId())) {
            packetId = message.getResendId();
        } else if (!TextUtils.isEmpty(message.getPacketId())) {
            // A message sent again from the chat (resend) keeps its id; a forward to another chat
            // gets a new one.
            ChatMessage stored = messageDao.getMessage(message.getPacketId());
            if (stored != null && to.equals(stored.getSessionId())) {
                packetId = message.getPacketId();
            }
        }
        packet.setPacketID(packetId);
        message.setPacketId(packetId);
        message.setSessionId(to);
        message.setFromWho(user);
        message.setDirection(ChatMessage.Direction.OUT.ordinal());
        message.setState(ChatMessage.DeliveryState.DS_SENDING.ordinal());
        boolean known = messageDao.exists(packetId);
        if (!known) {
            messageDao.insertMessage(message);
        }
        ChatMessage wire = ChatMessage.fromJson(json);
        wire.setPacketId(packetId);
        wire.setResendId(null);
        boolean readable = true;
        if (!TextUtils.isEmpty(message.getFilePath()) && message.getType() != ChatMessage.MessageType.NORMAL.ordinal()) {
            wire.setFileData(readFile(message.getFilePath()));
            readable = wire.getFileData() != null;
        }
        packet.setBody(ChatMessage.toJson(wire));
        int state = ChatMessage.DeliveryState.DS_FAILED.ordinal();
        try {
            if (isAuthenticated() && readable) {
                if (group) {
                    MultiUserChat room = room(to);
                    room.sendMessage(packet);
                } else {
                    connection.sendPacket(packet);
                }
                state = ChatMessage.DeliveryState.DS_SUCCESS.ordinal();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        messageDao.updateStatus(packetId, ChatMessage.Direction.OUT.ordinal(), state);
        message.setState(state);
        return message;
    }

    /** Tells the sender of {@code packetId} that the message has been read. */
    public void sendReceipt(String packetId, String to) {
        if (!isAuthenticated() || TextUtils.isEmpty(to) || to.contains("@" + CONFERENCE)) {
            return;
        }
        Message receipt = new Message(to, Message.Type.normal);
        DefaultPacketExtension ext = new DefaultPacketExtension(RECEIPT, RECEIPT_NS);
        ext.setValue("id", packetId);
        receipt.addExtension(ext);
        connection.sendPacket(receipt);
    }

    private void onMessage(Message packet) {
        String from = packet.getFrom();
        if (from == null) {
            return;
        }
        String sessionId = StringUtils.parseBareAddress(from);
        String resource = StringUtils.parseResource(from);
        PacketExtension ext = packet.getExtension(RECEIPT, RECEIPT_NS);
        if (ext instanceof DefaultPacketExtension) {
            String id = ((DefaultPacketExtension) ext).getValue("id");
            messageDao.updateStatus(id, ChatMessage.Direction.OUT.ordinal(), ChatMessage.DeliveryState.DS_READ.ordinal());
            messageDao.updateReceipt(id, sessionId);
            Intent intent = new Intent("ACTION_FILE_TRANSFER");
            intent.putExtra("sessionId", sessionId);
            service.sendBroadcast(intent);
            return;
        }
        if (packet.getBody() == null) {
            return;
        }
        boolean group = packet.getType() == Message.Type.groupchat;
        if (group && (TextUtils.isEmpty(resource) || resource.equals(user))) {
            return; // the room's echo of our own message, or a room message without a sender
        }
        if (packet.getType() == Message.Type.error) {
            return;
        }
        ChatMessage message = ChatMessage.fromJson(packet.getBody());
        String packetId = message.getPacketId() != null ? message.getPacketId() : packet.getPacketID();
        if (messageDao.exists(packetId)) {
            return;
        }
        message.setPacketId(packetId);
        message.setSessionId(sessionId);
        message.setResource(resource);
        message.setFromWho(group ? resource : StringUtils.parseName(from));
        message.setDirection(ChatMessage.Direction.IN.ordinal());
        message.setState(ChatMessage.DeliveryState.DS_SUCCESS.ordinal());
        if (message.getFileData() != null) {
            message.setFilePath(writeFile(packetId, message.getContent(), message.getFileData()));
            message.setFileData(null);
        }
        messageDao.insertMessage(message);
        sessionDao.increaseUnread(sessionId);
        Intent intent = new Intent("ACTION_MESSAGE_RECEIVED");
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("packetId", packetId);
        service.sendBroadcast(intent);
        service.onMessageReceived(sessionId, message, from);
    }

    private static String readFile(String path) {
        try {
            RandomAccessFile f = new RandomAccessFile(path, "r");
            try {
                byte[] data = new byte[(int) f.length()];
                f.readFully(data);
                return Base64.encodeToString(data, Base64.NO_WRAP);
            } finally {
                f.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private String writeFile(String packetId, String name, String data) {
        File dir = new File(service.getFilesDir(), "chat");
        dir.mkdirs();
        File file = new File(dir, new File(packetId + "_" + (name == null ? "" : new File(name).getName())).getName());
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(Base64.decode(data, Base64.NO_WRAP));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    /* ---- groups ---- */

    private synchronized MultiUserChat room(String roomJid) throws XMPPException {
        MultiUserChat room = rooms.get(roomJid);
        if (room == null) {
            room = new MultiUserChat(connection, roomJid);
            rooms.put(roomJid, room);
        }
        if (!room.isJoined()) {
            room.join(user);
        }
        return room;
    }

    /** Creates a members-only persistent room named {@code group.getName()} and stores it. */
    public boolean createRoom(GroupInfo group) {
        try {
            MultiUserChat room = new MultiUserChat(connection, group.getId());
            // Joining a room that does not exist makes it, locked until its owner sends the
            // configuration below (smack's create() misreads the server's several status codes).
            room.join(user);
            Form form = room.getConfigurationForm().createAnswerForm();
            setField(form, "muc#roomconfig_roomname", group.getName());
            setField(form, "muc#roomconfig_roomdesc", group.getDescription());
            setField(form, "muc#roomconfig_persistentroom", true);
            setField(form, "muc#roomconfig_membersonly", true);
            room.sendConfigurationForm(form);
            synchronized (this) {
                rooms.put(group.getId(), room);
            }
            group.getOwners().clear();
            group.getOwners().add(user + "@" + DOMAIN);
            groupDao.saveGroup(group);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void setField(Form form, String name, Object value) {
        if (form.getField(name) == null || value == null) {
            return;
        }
        if (value instanceof Boolean) {
            form.setAnswer(name, (Boolean) value);
        } else {
            form.setAnswer(name, value.toString());
        }
    }

    public void joinRoom(String roomJid, String nickName) {
        try {
            room(roomJid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Grants membership to the user and invites them. */
    public void inviteUser(String roomJid, String userJid, String roomName) {
        try {
            MultiUserChat room = room(roomJid);
            room.grantMembership(userJid);
            room.invite(userJid, roomName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void grantMembership(String roomJid, String userJid) {
        try {
            room(roomJid).grantMembership(bare(userJid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void revokeMembership(String roomJid, String userJid) {
        try {
            room(roomJid).revokeMembership(bare(userJid));
            refreshRoomMembers(roomJid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void transferOwnership(String roomJid, String userJid) {
        try {
            MultiUserChat room = room(roomJid);
            room.grantOwnership(userJid);
            room.revokeOwnership(user + "@" + DOMAIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateRoomMember(String roomJid, String userJid, String message) {
        try {
            room(roomJid).kickParticipant(StringUtils.parseName(userJid), message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateGroupInfo(GroupInfo group) {
        try {
            MultiUserChat room = room(group.getId());
            Form form = room.getConfigurationForm().createAnswerForm();
            setField(form, "muc#roomconfig_roomname", group.getName());
            setField(form, "muc#roomconfig_roomdesc", group.getDescription());
            room.sendConfigurationForm(form);
            groupDao.saveGroup(group);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Leaves the room and, for its owner, destroys it. */
    public void leaveRoom(String roomJid, boolean destroy) {
        try {
            MultiUserChat room = room(roomJid);
            if (destroy) {
                room.destroy("", null);
            } else {
                try {
                    room.revokeMembership(user + "@" + DOMAIN);
                } catch (XMPPException e) {
                    // members may not change affiliations; leaving the room is enough for them
                }
                room.leave();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (this) {
            rooms.remove(roomJid);
        }
        groupDao.deleteGroup(roomJid);
    }

    private static List<String> jids(Collection<Affiliate> affiliates) {
        List<String> list = new ArrayList<String>();
        for (Affiliate a : affiliates) {
            list.add(a.getJid());
        }
        return list;
    }

    /** Reads the room's name and affiliations into the local store. */
    public void refreshRoomMembers(String roomJid) {
        try {
            MultiUserChat room = room(roomJid);
            GroupInfo group = groupDao.getGroup(roomJid);
            if (group == null) {
                group = new GroupInfo(roomJid, roomJid.split("@")[0]);
            }
            try {
                RoomInfo info = MultiUserChat.getRoomInfo(connection, roomJid);
                if (!TextUtils.isEmpty(info.getDescription())) {
                    group.setDescription(info.getDescription());
                }
                if (!TextUtils.isEmpty(info.getSubject())) {
                    group.setTitle(info.getSubject());
                }
            } catch (XMPPException ignored) {
            }
            try {
                // the owner list comes back empty from this server (smack 3.2.1 asks in the old
                // owner namespace), so the owner stored when the room was made is kept
                List<String> owners = jids(room.getOwners());
                if (!owners.isEmpty()) {
                    group.setOwners(owners);
                }
                group.setManagers(jids(room.getAdmins()));
                group.setMembers(jids(room.getMembers()));
            } catch (XMPPException | ClassCastException e) {
                // Members who may not read the affiliation lists keep what was stored (smack
                // 3.2.1 reads the server's refusal as a plain IQ and fails the cast).
            }
            groupDao.saveGroup(group);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Finds the rooms this account belongs to (members-only rooms let only members in) and stores them. */
    public void getGroups() {
        try {
            List<String> mine = new ArrayList<String>();
            for (HostedRoom hosted : MultiUserChat.getHostedRooms(connection, CONFERENCE)) {
                String jid = hosted.getJid();
                try {
                    room(jid);
                } catch (XMPPException e) {
                    synchronized (this) {
                        rooms.remove(jid);
                    }
                    continue;
                }
                mine.add(jid);
                GroupInfo group = groupDao.getGroup(jid);
                if (group == null) {
                    groupDao.saveGroup(new GroupInfo(jid, hosted.getName()));
                } else if (!TextUtils.isEmpty(hosted.getName())) {
                    group.setName(hosted.getName());
                    groupDao.saveGroup(group);
                }
                refreshRoomMembers(jid);
            }
            for (GroupInfo g : groupDao.queryGroups()) {
                MultiUserChat joined = rooms.get(g.getId());
                if (!mine.contains(g.getId()) && (joined == null || !joined.isJoined())) {
                    groupDao.deleteGroup(g.getId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshAllRooms() {
        for (Iterator<String> it = new ArrayList<String>(rooms.keySet()).iterator(); it.hasNext(); ) {
            refreshRoomMembers(it.next());
        }
    }

    public void declineInvitation(String roomJid, String inviter, String reason) {
        MultiUserChat.decline(connection, roomJid, bare(inviter), reason);
        leaveRoom(roomJid, false);
    }
}
