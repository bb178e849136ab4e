/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a member of a group and his card in it. */
package com.yuntongxun.ecsdk.im;

import org.json.JSONException;
import org.json.JSONObject;

public class ECGroupMember {

    public enum Role { OWNER, MANAGER, MEMBER }

    private String belong;
    private String voipAccount;
    private String displayName;
    private String email;
    private String tel;
    private String remark;
    private int sex;
    private boolean ban;
    private Role memberRole = Role.MEMBER;

    public ECGroupMember() {
    }

    public String getBelong() { return belong; }
    public void setBelong(String belong) { this.belong = belong; }
    public String getVoipAccount() { return voipAccount; }
    public void setVoipAccount(String voipAccount) { this.voipAccount = voipAccount; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public boolean isBan() { return ban; }
    public void setBan(boolean ban) { this.ban = ban; }
    public Role getMemberRole() { return memberRole; }
    public void setRole(Role role) { this.memberRole = role; }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("belong", belong).put("voipAccount", voipAccount).put("displayName", displayName)
                    .put("email", email).put("tel", tel).put("remark", remark).put("sex", sex)
                    .put("ban", ban).put("role", memberRole.name());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    public static ECGroupMember fromJson(JSONObject o) {
        ECGroupMember m = new ECGroupMember();
        m.belong = o.optString("belong", null);
        m.voipAccount = o.optString("voipAccount", null);
        m.displayName = o.optString("displayName", null);
        m.email = o.optString("email", null);
        m.tel = o.optString("tel", null);
        m.remark = o.optString("remark", null);
        m.sex = o.optInt("sex");
        m.ban = o.optBoolean("ban");
        m.memberRole = Role.valueOf(o.optString("role", Role.MEMBER.name()));
        return m;
    }
}
