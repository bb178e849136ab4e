package com.yuntongxun.plugin.common.common.utils;

import android.os.Parcel;

/**
 * Writes and reads nullable values of a Parcel.
 */
public class ParcelUtils {

    public static void writeToParcel(Parcel dest, Object value) {
        dest.writeValue(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T readFromParcel(Parcel in) {
        return (T) in.readValue(ParcelUtils.class.getClassLoader());
    }
}
