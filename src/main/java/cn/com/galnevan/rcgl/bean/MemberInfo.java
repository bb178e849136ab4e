package cn.com.galnevan.rcgl.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A member of an event; isParticipant 1 takes part, other values are only notified.
 */
public class MemberInfo implements Parcelable {
    @SerializedName("UserName")
    private String userName;
    @SerializedName("IsParticipant")
    private int isParticipant;

    public MemberInfo() {
    }

    public MemberInfo(String userName, int isParticipant) {
        this.userName = userName;
        this.isParticipant = isParticipant;
    }

    protected MemberInfo(Parcel in) {
        userName = in.readString();
        isParticipant = in.readInt();
    }

    public String getUserName() {
        return userName;
    }

    public int getIsParticipant() {
        return isParticipant;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeInt(isParticipant);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MemberInfo> CREATOR = new Creator<MemberInfo>() {
        @Override
        public MemberInfo createFromParcel(Parcel in) {
            return new MemberInfo(in);
        }

        @Override
        public MemberInfo[] newArray(int size) {
            return new MemberInfo[size];
        }
    };
}
