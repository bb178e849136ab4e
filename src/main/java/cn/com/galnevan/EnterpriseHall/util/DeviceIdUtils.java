package cn.com.galnevan.EnterpriseHall.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device id the back end knows this device by: the Android id, or a generated one kept in the
 * settings. Pads get a "P" prefix.
 */
public class DeviceIdUtils {

    public static String getDeviceId(Context context, boolean isTablet) {
        String id = PreferenceUtils.getString(context, "GeneratedDeviceId");
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            }
            PreferenceUtils.put(context, "GeneratedDeviceId", id);
        }
        return isTablet ? "P" + id : id;
    }
}
