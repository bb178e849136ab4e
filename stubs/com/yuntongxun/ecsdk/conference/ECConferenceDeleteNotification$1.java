/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): the parcel creator ECConferenceDeleteNotification names. */
package com.yuntongxun.ecsdk.conference;

import android.os.Parcel;
import android.os.Parcelable;

class ECConferenceDeleteNotification$1 implements Parcelable.Creator<ECConferenceDeleteNotification> {
    @Override
    public ECConferenceDeleteNotification createFromParcel(Parcel in) {
        return new ECConferenceDeleteNotification(in);
    }

    @Override
    public ECConferenceDeleteNotification[] newArray(int size) {
        return new ECConferenceDeleteNotification[size];
    }
}
