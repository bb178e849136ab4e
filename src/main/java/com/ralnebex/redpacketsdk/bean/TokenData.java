package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the red-packet server needs to sign the user in: the app's user id and the signature
 * the app's server made for it.
 */
public class TokenData implements Parcelable {
    public String appUserId;
    public String authPartner;
    public String authSign;
    public String timestamp;
    public String authMethod;
    public String autoRegister;
    public String imToken;
    public String appName;
    public String orgName;
    public String userName;

    public TokenData() {
    }

    protected TokenData(Parcel in) {
        appUserId = in.readString();
        authPartner = in.readString();
        authSign = in.readString();
        timestamp = in.readString();
        authMethod = in.readString();
        autoRegister = in.readString();
        imToken = in.readString();
        appName = in.readString();
        orgName = in.readString();
        userName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appUserId);
        dest.writeString(authPartner);
        dest.writeString(authSign);
        dest.writeString(timestamp);
        dest.writeString(authMethod);
        dest.writeString(autoRegister);
        dest.writeString(imToken);
        dest.writeString(appName);
        dest.writeString(orgName);
        dest.writeString(userName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TokenData> CREATOR = new Creator<TokenData>() {
        @Override
        public TokenData createFromParcel(Parcel in) {
            return new TokenData(in);
        }

        @Override
        public TokenData[] newArray(int size) {
            return new TokenData[size];
        }
    };

    @Override
    public String toString() {
        return "TokenData{appUserId=" + appUserId + ", authPartner=" + authPartner
                + ", timestamp=" + timestamp + ", authMethod=" + authMethod
                + ", autoRegister=" + autoRegister + ", userName=" + userName + "}";
    }
}
