package com.melletix.k9.orguser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person of the organisation picked as a mail recipient: id, name and e-mail address.
 */
public class OrgUser implements Parcelable {

    private String userId;
    private String userName;
    private String email;

    public OrgUser() {
    }

    protected OrgUser(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        email = in.readString();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(email);
    }

    public static final Creator<OrgUser> CREATOR = new Creator<OrgUser>() {
        @Override
        public OrgUser createFromParcel(Parcel in) {
            return new OrgUser(in);
        }

        @Override
        public OrgUser[] newArray(int size) {
            return new OrgUser[size];
        }
    };
}
