/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): the parcel creator ECConferenceUpdateNotification names. */
package com.yuntongxun.ecsdk.conference;

import android.os.Parcel;
import android.os.Parcelable;

class ECConferenceUpdateNotification$1 implements Parcelable.Creator<ECConferenceUpdateNotification> {
    @Override
    public ECConferenceUpdateNotification createFromParcel(Parcel in) {
        return new ECConferenceUpdateNotification(in);
    }

    @Override
    public ECConferenceUpdateNotification[] newArray(int size) {
        return new ECConferenceUpdateNotification[size];
    }
}
