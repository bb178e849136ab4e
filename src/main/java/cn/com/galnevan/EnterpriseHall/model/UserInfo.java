package cn.com.galnevan.EnterpriseHall.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A person's card as the server gives it: ids, name, unit, phones, e-mail and avatar.
 */
public class UserInfo implements Serializable {

    private String userId;
    private String account;
    private String name;
    private String imLoginId;
    private String voipAccount;
    private String avatarId;
    private String gender;
    private String mobilephone;
    private String officephone;
    private String email;
    private String ouName;
    private String areaOuid;
    private int status;

    public UserInfo() {
    }

    public UserInfo(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImLoginId() { return imLoginId; }
    public void setImLoginId(String imLoginId) { this.imLoginId = imLoginId; }
    /** The chat account: the IM login id at the chat domain. */
    public String getImAccount() { return imLoginId == null ? null : imLoginId + "@pxh"; }
    public String getVoipAccount() { return voipAccount; }
    public void setVoipAccount(String voipAccount) { this.voipAccount = voipAccount; }
    public String getAvatarId() { return avatarId; }
    public void setAvatarId(String avatarId) { this.avatarId = avatarId; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getMobilephone() { return mobilephone; }
    public void setMobilephone(String mobilephone) { this.mobilephone = mobilephone; }
    public String getOfficephone() { return officephone; }
    public void setOfficephone(String officephone) { this.officephone = officephone; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getOuName() { return ouName; }
    public void setOuName(String ouName) { this.ouName = ouName; }
    public String getAreaOuid() { return areaOuid; }
    public void setAreaOuid(String areaOuid) { this.areaOuid = areaOuid; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    /** Reads one user object of the server's answers. */
    public static UserInfo fromJson(JSONObject o) {
        UserInfo u = new UserInfo();
        u.userId = o.optString("UserId", null);
        u.account = o.optString("Account", null);
        u.name = o.optString("Name", null);
        u.imLoginId = o.optString("ImLoginId", null);
        u.voipAccount = o.optString("VoipAccount", null);
        u.avatarId = o.optString("AvatarId", null);
        u.gender = o.optString("Gender", null);
        u.mobilephone = o.optString("Mobilephone", null);
        u.officephone = o.optString("Officephone", null);
        u.email = o.optString("Email", null);
        u.ouName = o.optString("OuName", null);
        u.areaOuid = o.optString("AreaOuid", null);
        return u;
    }
}
