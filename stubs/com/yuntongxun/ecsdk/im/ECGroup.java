/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a group or discussion as the server keeps it. */
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ECGroup implements Parcelable {

    public enum Scope { NONE, TEMP, NORMAL, NORMAL_SENIOR, VIP }

    public enum Permission { NONE, AUTO_JOIN, NEED_AUTH, PRIVATE }

    private String groupId;
    private String name;
    private String province;
    private String city;
    private String declare;
    private Integer groupType;
    private Scope scope = Scope.NONE;
    private Permission permission = Permission.NONE;
    private int count;
    private String dateCreated;
    private String owner;
    private boolean isNotice = true;
    private boolean isDismiss;
    private boolean isDiscuss;
    private String groupDomain;
    private boolean anonymity;

    public ECGroup() {
    }

    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDeclare() { return declare; }
    public void setDeclare(String declare) { this.declare = declare; }
    public Integer getGroupType() { return groupType; }
    public void setGroupType(Integer groupType) { this.groupType = groupType; }
    public Scope getScope() { return scope; }
    public void setScope(Scope scope) { this.scope = scope; }
    public Permission getPermission() { return permission; }
    public void setPermission(Permission permission) { this.permission = permission; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public String getDateCreated() { return dateCreated; }
    public void setDateCreated(String dateCreated) { this.dateCreated = dateCreated; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public boolean isNotice() { return isNotice; }
    public void setIsNotice(boolean isNotice) { this.isNotice = isNotice; }
    public boolean isDismiss() { return isDismiss; }
    public void setIsDismiss(boolean isDismiss) { this.isDismiss = isDismiss; }
    public boolean isDiscuss() { return isDiscuss; }
    public void setIsDiscuss(boolean isDiscuss) { this.isDiscuss = isDiscuss; }
    public String getGroupDomain() { return groupDomain; }
    public void setGroupDomain(String groupDomain) { this.groupDomain = groupDomain; }
    public boolean isAnonymity() { return anonymity; }
    public void setAnonymity(boolean anonymity) { this.anonymity = anonymity; }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("groupId", groupId).put("name", name).put("province", province).put("city", city)
                    .put("declare", declare).put("groupType", groupType).put("scope", scope.name())
                    .put("permission", permission.name()).put("count", count)
                    .put("dateCreated", dateCreated).put("owner", owner).put("isNotice", isNotice)
                    .put("isDismiss", isDismiss).put("isDiscuss", isDiscuss)
                    .put("groupDomain", groupDomain).put("anonymity", anonymity);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    public static ECGroup fromJson(JSONObject o) {
        ECGroup g = new ECGroup();
        g.groupId = o.optString("groupId", null);
        g.name = o.optString("name", null);
        g.province = o.optString("province", null);
        g.city = o.optString("city", null);
        g.declare = o.optString("declare", null);
        g.groupType = o.has("groupType") ? o.optInt("groupType") : null;
        g.scope = Scope.valueOf(o.optString("scope", Scope.NONE.name()));
        g.permission = Permission.valueOf(o.optString("permission", Permission.NONE.name()));
        g.count = o.optInt("count");
        g.dateCreated = o.optString("dateCreated", null);
        g.owner = o.optString("owner", null);
        g.isNotice = o.optBoolean("isNotice", true);
        g.isDismiss = o.optBoolean("isDismiss");
        g.isDiscuss = o.optBoolean("isDiscuss");
        g.groupDomain = o.optString("groupDomain", null);
        g.anonymity = o.optBoolean("anonymity");
        return g;
    }

    public static final Creator<ECGroup> CREATOR = new Creator<ECGroup>() {
        @Override
        public ECGroup createFromParcel(Parcel in) {
            try {
                return fromJson(new JSONObject(in.readString()));
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public ECGroup[] newArray(int size) {
            return new ECGroup[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }
}
