package cn.com.galnevan.rcgl.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A node of the organisation tree: an organisation unit (nodeType "ou") or a user.
 */
public class OrgInfo {
    @SerializedName("NodeType")
    private String nodeType;
    @SerializedName("LevelCode")
    private String levelCode;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("Department")
    private String department;
    @SerializedName("MobilePhone")
    private String mobilePhone;
    @SerializedName("Position")
    private String position;
    @SerializedName("Email")
    private String email;
    @SerializedName("IsParticipant")
    private int isParticipant;

    public String getNodeType() {
        return nodeType;
    }

    public String getLevelCode() {
        return levelCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getIsParticipant() {
        return isParticipant;
    }
}
