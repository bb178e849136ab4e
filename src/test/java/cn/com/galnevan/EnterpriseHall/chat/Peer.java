package cn.com.galnevan.EnterpriseHall.chat;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

/**
 * The other account of a chat test: a plain smack client on the test's prosody, registered in band.
 */
public class Peer {

    public final XMPPConnection connection;
    public final PacketCollector messages;

    public Peer(String user, String password) throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
                Integer.getInteger("eh.xmpp.port"), "pxh");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        config.setReconnectionAllowed(false);
        connection = new XMPPConnection(config);
        connection.connect();
        try {
            new AccountManager(connection).createAccount(user, password);
        } catch (XMPPException exists) {
            // registered by an earlier test of this JVM
        }
        connection.login(user, password, "peer");
        messages = connection.createPacketCollector(new PacketTypeFilter(Message.class));
        connection.sendPacket(new Presence(Presence.Type.available));
    }

    /**
     * Whether the server kept the message while this account was away: an earlier test's, which
     * the server hands over at login.
     */
    private static boolean stored(Message m) {
        return m.getExtension("delay", "urn:xmpp:delay") != null;
    }

    /** The next chat message with a body sent while this peer is on line, or null after the timeout. */
    public Message nextChat(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Message m = (Message) messages.nextResult(100);
            if (m != null && m.getBody() != null && m.getType() == Message.Type.chat && !stored(m)) {
                return m;
            }
        }
        return null;
    }

    /** The next message from the jid (a room's invitation, say) sent while this peer is on line, or null after the timeout. */
    public Message nextFrom(String jid, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Message m = (Message) messages.nextResult(100);
            if (m != null && m.getFrom() != null && m.getFrom().startsWith(jid) && !stored(m)) {
                return m;
            }
        }
        return null;
    }

    public void send(String to, String body) {
        Message m = new Message(to, Message.Type.chat);
        m.setBody(body);
        connection.sendPacket(m);
    }

    public void close() {
        connection.disconnect();
    }
}
