package cn.com.galnevan.rcgl.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user and the role the calendar gives them.
 */
public class UserInfo {
    @SerializedName("UserName")
    private String userName;
    @SerializedName("RoleName")
    private String roleName;

    public String getUserName() {
        return userName;
    }

    public String getRoleName() {
        return roleName;
    }
}
