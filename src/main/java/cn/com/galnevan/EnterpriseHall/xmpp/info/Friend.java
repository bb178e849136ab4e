package cn.com.galnevan.EnterpriseHall.xmpp.info;

import java.io.Serializable;

/**
 * A roster entry: the friend's bare jid, user id (the part before '@'), name and presence.
 */
public class Friend implements Serializable {

    private String jid;
    private String name;
    private int presence;
    private int focus;

    public Friend() {
    }

    public Friend(String jid, String name, int presence) {
        this.jid = jid;
        this.name = name;
        this.presence = presence;
    }

    public String getJid() { return jid; }
    public void setJid(String jid) { this.jid = jid; }
    public String getUserId() { return jid == null ? null : jid.split("@")[0]; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getPresence() { return presence; }
    public void setPresence(int presence) { this.presence = presence; }
    /** The presence ordinal (ChatMessage.PresenceStatus). */
    public int getStatus() { return presence; }
    public void setStatus(int status) { this.presence = status; }
    public int getFocus() { return focus; }
    public void setFocus(int focus) { this.focus = focus; }
}
