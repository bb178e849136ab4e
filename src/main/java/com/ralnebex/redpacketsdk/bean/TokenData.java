package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the red-packet server needs to issue a token: the user and the host app's sign.
 */
public class TokenData implements Parcelable {
    /** the user in the host app */
    public String appUserId;
    /** the host app's partner id */
    public String authPartner;
    /** when the sign was made */
    public String timestamp;
    /** the host app's sign of partner, user and time */
    public String authSign;
    /** AUTH_METHOD_SIGN, AUTH_METHOD_EASEMOB or AUTH_METHOD_YTX */
    public String authMethod;
    /** "1" opens a wallet for a new user */
    public String autoRegister;
    /** the IM organisation (EASEMOB) */
    public String orgName;
    /** the IM app (EASEMOB) */
    public String appName;
    /** the IM token (EASEMOB) */
    public String imToken;
    /** the IM user (YTX) */
    public String userName;

    public TokenData() {
    }

    protected TokenData(Parcel in) {
        appUserId = in.readString();
        authPartner = in.readString();
        timestamp = in.readString();
        authSign = in.readString();
        authMethod = in.readString();
        autoRegister = in.readString();
        orgName = in.readString();
        appName = in.readString();
        imToken = in.readString();
        userName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appUserId);
        dest.writeString(authPartner);
        dest.writeString(timestamp);
        dest.writeString(authSign);
        dest.writeString(authMethod);
        dest.writeString(autoRegister);
        dest.writeString(orgName);
        dest.writeString(appName);
        dest.writeString(imToken);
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
        return "TokenData{appUserId=" + appUserId + ", authPartner=" + authPartner + ", timestamp=" + timestamp
                + ", authMethod=" + authMethod + ", autoRegister=" + autoRegister + "}";
    }
}
