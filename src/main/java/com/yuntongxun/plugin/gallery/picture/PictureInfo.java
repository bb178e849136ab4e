package com.yuntongxun.plugin.gallery.picture;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a picture pager: its url, its thumbnail url, its index, and who sent it
 * (account and name, for the default picture when there is no url).
 */
public class PictureInfo implements Parcelable {

    private String url;
    private String thumbUrl;
    private int position;
    private String fromAccount;
    private String nickName;

    public PictureInfo(String url, String thumbUrl, int position, String fromAccount, String nickName) {
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.position = position;
        this.fromAccount = fromAccount;
        this.nickName = nickName;
    }

    protected PictureInfo(Parcel in) {
        url = in.readString();
        thumbUrl = in.readString();
        position = in.readInt();
        fromAccount = in.readString();
        nickName = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getNickName() {
        return nickName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(thumbUrl);
        dest.writeInt(position);
        dest.writeString(fromAccount);
        dest.writeString(nickName);
    }

    public static final Creator<PictureInfo> CREATOR = new Creator<PictureInfo>() {
        @Override
        public PictureInfo createFromParcel(Parcel in) {
            return new PictureInfo(in);
        }

        @Override
        public PictureInfo[] newArray(int size) {
            return new PictureInfo[size];
        }
    };
}
