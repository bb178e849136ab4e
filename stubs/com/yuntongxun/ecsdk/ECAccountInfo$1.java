/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): the parcel creator ECAccountInfo names. */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

class ECAccountInfo$1 implements Parcelable.Creator<ECAccountInfo> {
    @Override
    public ECAccountInfo createFromParcel(Parcel in) {
        return new ECAccountInfo(in);
    }

    @Override
    public ECAccountInfo[] newArray(int size) {
        return new ECAccountInfo[size];
    }
}
