/*
 * Returns the telephony device id when it is non-null and non-empty, otherwise the ANDROID_ID
 * secure setting.
 */
package net.meldatec.SM4SDK.tools;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * <br>Title:设备信息类</br>
 *
 */
public class DeviceTools {
	/**
	 * 获取本机设备唯一识别码 imei，若无则获取 ANDROID_ID（转为大写）
	 *
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Upper-casing applies only to the ANDROID_ID fallback and not to the telephony id.
		return tm.getDeviceId() != null && tm.getDeviceId().length() != 0 ? tm
				.getDeviceId() : Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID)
						.toUpperCase();
	}
}
