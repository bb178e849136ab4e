package cn.com.galnevan.EnterpriseHall.xmpp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group chat (a MUC room): its jid, names and the members by affiliation (bare jids).
 */
public class GroupInfo implements Serializable {

    private String id;
    private String name;
    private String title;
    private String description;
    private List<String> owners = new ArrayList<String>();
    private List<String> managers = new ArrayList<String>();
    private List<String> members = new ArrayList<String>();
    private List<String> guests = new ArrayList<String>();
    private int notifyFlag;

    public GroupInfo() {
    }

    public GroupInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public List<String> getOwners() { return owners; }
    public void setOwners(List<String> owners) { this.owners = owners; }
    public List<String> getManagers() { return managers; }
    public void setManagers(List<String> managers) { this.managers = managers; }
    public List<String> getMembers() { return members; }
    public void setMembers(List<String> members) { this.members = members; }
    public List<String> getGuests() { return guests; }
    public void setGuests(List<String> guests) { this.guests = guests; }
    public int getNotifyFlag() { return notifyFlag; }
    public void setNotifyFlag(int notifyFlag) { this.notifyFlag = notifyFlag; }

    /** User ids (the part before '@') of the given jids. */
    private static ArrayList<String> ids(List<String> jids) {
        ArrayList<String> ids = new ArrayList<String>();
        for (String jid : jids) {
            ids.add(jid.split("@")[0]);
        }
        return ids;
    }

    public List<String> getOwnerIds() { return ids(owners); }
    public List<String> getMemberIds() { return ids(members); }
}
