package cn.com.galnevan.ydpt.home.network.response;

/**
 * One row of the organisation tree: a unit (nodeType "ou") or a user (nodeType "user").
 */
public class OUUserByLevelCodeResponse {

    private String id;

    private String name;

    private String ouname;

    private String email;

    private String levelCode;

    private String nodeType;

    private String iconId;

    private boolean unUsed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOuname() {
        return ouname;
    }

    public void setOuname(String ouname) {
        this.ouname = ouname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLevelCode() {
        return levelCode;
    }

    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public boolean isUnUsed() {
        return unUsed;
    }

    public void setUnUsed(boolean unUsed) {
        this.unUsed = unUsed;
    }
}
