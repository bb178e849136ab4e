package cn.com.galnevan.rcgl.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A member's reply to a meeting notice.
 */
public class FeedbackInfo {
    @SerializedName("UserName")
    private String userName;
    @SerializedName("FeedBack")
    private String feedBack;
    @SerializedName("IsJoin")
    private int isJoin;

    public String getUserName() {
        return userName;
    }

    public String getFeedBack() {
        return feedBack;
    }

    public int getIsJoin() {
        return isJoin;
    }
}
