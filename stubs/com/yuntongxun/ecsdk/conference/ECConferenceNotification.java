/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): the base of the conference notifications: its fields come first in their parcels. */
package com.yuntongxun.ecsdk.conference;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ECConferenceNotification implements Parcelable {
    private String conferenceId;
    private String sender;

    public ECConferenceNotification() {
    }

    protected ECConferenceNotification(Parcel in) {
        conferenceId = in.readString();
        sender = in.readString();
    }

    public String getConferenceId() { return conferenceId; }
    public String getSender() { return sender; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conferenceId);
        dest.writeString(sender);
    }
}
