package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * A group member in the exclusive-packet pick, sorted by the first letter of the name.
 */
public class RPUserBean implements Parcelable, Comparator<RPUserBean> {
    /** member id; "-1" means anyone */
    public String userId;
    /** name shown */
    public String userNickname;
    /** avatar URL, "none" for none */
    public String userAvatar;
    /** A-Z, # for other names, $ first */
    public String sortLetters;

    public RPUserBean() {
    }

    protected RPUserBean(Parcel in) {
        userId = in.readString();
        userNickname = in.readString();
        userAvatar = in.readString();
        sortLetters = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userNickname);
        dest.writeString(userAvatar);
        dest.writeString(sortLetters);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RPUserBean> CREATOR = new Creator<RPUserBean>() {
        @Override
        public RPUserBean createFromParcel(Parcel in) {
            return new RPUserBean(in);
        }

        @Override
        public RPUserBean[] newArray(int size) {
            return new RPUserBean[size];
        }
    };

    /** "$" first, "#" last, letters in order. */
    @Override
    public int compare(RPUserBean a, RPUserBean b) {
        return rank(a.sortLetters).compareTo(rank(b.sortLetters));
    }

    private static String rank(String letters) {
        if ("$".equals(letters)) return "0";
        if (letters == null || "#".equals(letters)) return "2";
        return "1" + letters;
    }
}
