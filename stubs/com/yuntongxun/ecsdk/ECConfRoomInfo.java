/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a conference room's number and name. */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class ECConfRoomInfo implements Parcelable {
    private String confRoomId;
    private String roomName;

    public static final Creator<ECConfRoomInfo> CREATOR = new Creator<ECConfRoomInfo>() {
        @Override
        public ECConfRoomInfo createFromParcel(Parcel in) {
            ECConfRoomInfo info = new ECConfRoomInfo();
            info.confRoomId = in.readString();
            info.roomName = in.readString();
            return info;
        }

        @Override
        public ECConfRoomInfo[] newArray(int size) {
            return new ECConfRoomInfo[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(confRoomId);
        dest.writeString(roomName);
    }
}
