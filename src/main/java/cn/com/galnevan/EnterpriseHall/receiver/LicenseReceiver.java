/*
 * Turns Knox and enterprise license-status broadcasts into calls on the LicenseCallback held by
 * KnoxManager. A standard license status passes its error code, defaulting to 0, to
 * onKnoxContainerCreated. A Knox license status is forwarded to onEnterpriseLicenseResult only
 * when its result type is 800. Any exception is reported to onLicenseStatusChanged with the action
 * and the message.
 */
package cn.com.galnevan.EnterpriseHall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.galnevan.EnterpriseHall.knox.KnoxManager;
import cn.com.galnevan.EnterpriseHall.knox.LicenseCallback;

public class LicenseReceiver extends BroadcastReceiver {
	public static final String TAG = LicenseReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();

		in.srain.cube.util.CLog.d(TAG, "LicenseReceiver onReceive...  action = " + action);

		Bundle bundle = intent.getExtras();
		// Intents with no action or no extras are ignored before the callback is looked up.
		if (action == null || action.length() <= 0 || bundle == null) {
			return;
		}

		LicenseCallback licenseCallBack = KnoxManager.getInstance().getLicenseCallback();

		try {
			if (action.equals("edm.intent.action.license.status")) {
				int licenseError = intent.getIntExtra("edm.intent.extra.license.errorcode", 0);
				if (licenseCallBack != null) {
					licenseCallBack.onKnoxContainerCreated(licenseError);
				}
			}
			else if (action.equals("edm.intent.action.knox_license.status")) {
				// Bundle.getInt gives 0 for a missing key, and a result type of 0 is not
				// forwarded.
				int resultType = bundle.getInt("edm.intent.extra.knox_license.result_type");
				int errorCode = bundle.getInt("edm.intent.extra.knox_license.errorcode");
				if (resultType == 800) {
					if (licenseCallBack != null) {
						licenseCallBack.onEnterpriseLicenseResult(errorCode);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

			// With no callback registered, a failure is printed and goes nowhere else.
			if (licenseCallBack != null) {
				licenseCallBack.onLicenseStatusChanged(action, e.getLocalizedMessage());
			}
		}
	}

}
