package cn.com.galnevan.EnterpriseHall.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the organisation tree: a unit (parent node) or a person (child node).
 */
public class Contact implements Serializable {

    public enum NodeType {
        PARENT_NODE("0"), USER_NODE("1");

        private final String type;

        NodeType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    private String id;
    private String parentId;
    private String name;
    private String nodeType = NodeType.USER_NODE.getType();
    private String imLoginId;
    private String iconId;
    private int status;
    private int focus;

    public Contact() {
    }

    public Contact(String id, String name, String nodeType) {
        this.id = id;
        this.name = name;
        this.nodeType = nodeType;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNodeType() { return nodeType; }
    public void setNodeType(String nodeType) { this.nodeType = nodeType; }
    public String getImLoginId() { return imLoginId; }
    public void setImLoginId(String imLoginId) { this.imLoginId = imLoginId; }
    /** The chat account of a person: the IM login id at the chat domain. */
    public String getImAccount() { return imLoginId == null ? null : imLoginId + "@pxh"; }
    public String getIconId() { return iconId; }
    public void setIconId(String iconId) { this.iconId = iconId; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getFocus() { return focus; }
    public void setFocus(int focus) { this.focus = focus; }

    /**
     * Reads the children of a unit as the server sends them: units with "Type":"OU" and people with
     * "Type":"User".
     */
    public static List<Contact> parseOUWithUser(JSONArray array, String parentId) throws JSONException {
        List<Contact> list = new ArrayList<Contact>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Contact c = new Contact();
            c.id = o.getString("Id");
            c.name = o.optString("Name");
            c.parentId = parentId;
            c.nodeType = "OU".equalsIgnoreCase(o.optString("Type")) ? NodeType.PARENT_NODE.getType()
                    : NodeType.USER_NODE.getType();
            c.imLoginId = o.optString("ImLoginId", null);
            c.iconId = o.optString("IconId", null);
            list.add(c);
        }
        return list;
    }

    /** Reads the special-attention users: people with "UserId", "Name", "ImLoginId", "IconId". */
    public static List<Contact> parseFocusUserData(JSONArray array) throws JSONException {
        List<Contact> list = new ArrayList<Contact>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Contact c = new Contact();
            c.id = o.getString("UserId");
            c.name = o.optString("Name");
            c.imLoginId = o.optString("ImLoginId", null);
            c.iconId = o.optString("IconId", null);
            c.focus = 1;
            list.add(c);
        }
        return list;
    }
}
